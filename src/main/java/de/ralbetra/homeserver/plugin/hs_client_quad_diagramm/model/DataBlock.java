/*
 * Immutable per-block summary, set once in the constructor; getBlockSize returns the sample count
 * rather than a length in time, so a gap reads as 0.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model;

/**
 * One block of an archive: how many samples it holds (0 for a gap), their sum, minimum and
 * maximum.
 */
public class DataBlock {

    private final int count;

    private final double sum;

    private final double min;

    private final double max;

    public DataBlock(int count, double sum, double min, double max) {
        this.count = count;
        this.sum = sum;
        this.min = min;
        this.max = max;
    }

    public int getBlockSize() {
        return count;
    }

    public double getSum() {
        return sum;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }
}
