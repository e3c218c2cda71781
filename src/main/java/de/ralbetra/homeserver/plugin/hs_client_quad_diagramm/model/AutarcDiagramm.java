/*
 * Holds one diagram's lines and Y scales, and derives its time span from the block size and count
 * of its type. fillTheArchives fetches each line's data over HTTP for the span ending at the
 * current minute and records the start time. getXValueAt and getValueAtX use that start to map
 * pixels to times and interpolated values, and getYPosAt places a value on the line's scale. The
 * cancel flag may be set from another thread.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model;

import de.ralbetra.homeserver.connection.PluginConnection;
import de.ralbetra.homeserver.plugin.PluginEntry;
import de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.CQuadDiagrammObjectParser;
import de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.DiagramHttpRequest;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xml.sax.InputSource;

/**
 * One diagram of a period (type 100 hour, 101 day, 102 week, 103 month, 104 year): its lines,
 * their Y scales, and the archive data of the period up to now.
 */
public class AutarcDiagramm extends PluginEntry {

    /** Minutes per data block, by type 100 to 104. */
    private static final int[] BLOCK_MINUTES = { 1, 15, 60, 1440, 10080 };

    /** Data blocks per period, by type 100 to 104. */
    private static final int[] BLOCK_COUNTS = { 60, 96, 168, 30, 52 };

    public final ArrayList<TemperatureLine> lines = new ArrayList<TemperatureLine>();

    /**
     * Indexed by a line's axis minus one, so axis numbers start at 1.
     */
    public final ArrayList<YScale> scalesY = new ArrayList<YScale>();

    public int diagrammType;

    /**
     * Volatile so that a cancel from another thread is seen; it is read only between lines, so a
     * request already running completes.
     */
    public volatile boolean isCancelled;

    /** Minutes between two reloads of the archives. */
    public int refreshTime = 5;

    /** Epoch ms of the first block of the archives last fetched. */
    private long startTime;

    public AutarcDiagramm(int id, String name, int diagrammType) {
        super(id, name);
        this.diagrammType = diagrammType;
        // Until the first fetch, the start is one span before construction, so pixels map to times
        // at once.
        this.startTime = System.currentTimeMillis() - getSpan();
    }

    public int getBlockMinutes() {
        // A type outside 100 to 104 throws ArrayIndexOutOfBoundsException here.
        return BLOCK_MINUTES[diagrammType - 100];
    }

    public int getBlockCount() {
        return BLOCK_COUNTS[diagrammType - 100];
    }

    /** The period shown, in ms. */
    public long getSpan() {
        // The long factor keeps the product from overflowing int: type 104 gives 60000 × 10080 ×
        // 52 = 31,449,600,000 ms, and type 102 gives 604,800,000 ms, one week.
        return 60000L * getBlockMinutes() * getBlockCount();
    }

    /**
     * Fetches the archive of each line for the period up to now, unless cancelled.
     */
    public void fillTheArchives() {
        final long now = System.currentTimeMillis();
        // At 12:34:56 with type 100, the end is cut to 12:34:00 and the start becomes 11:34:00.
        startTime = now - now % 60000L - getSpan();
        // Formatted in the device's default time zone; Locale.US keeps the digits ASCII.
        final String start = new SimpleDateFormat("yyMMddHHmm", Locale.US).format(new Date(startTime));
        for (TemperatureLine line : lines) {
            if (isCancelled) {
                return;
            }
            final DiagramHttpRequest request = new DiagramHttpRequest();
            request.diagKey = line.id;
            request.startDatum = start;
            request.blockMinuteSize = getBlockMinutes();
            request.blockCount = getBlockCount();
            request.precision = scalesY.isEmpty() ? 0 : scalesY.get(line.axis - 1).prec;
            final String xml = new PluginConnection().sendGetRequest(request);
            // A null reply keeps the line's earlier data.
            if (xml != null) {
                line.data = new CQuadDiagrammObjectParser().parseForObject(new InputSource(new StringReader(xml)));
            }
        }
    }

    /** The time, epoch ms, at pixel x of a plot that is right pixels wide. */
    public long getXValueAt(double x, int right) {
        // Type 100, right 600 and x 300 give half of 3,600,000 ms, so 30 minutes after the start.
        return startTime + (long) (x / right * getSpan());
    }

    /**
     * The line's value at pixel x, between the two blocks around it; NaN where it has no data.
     */
    public double getValueAtX(double x, int right, TemperatureLine line) {
        if (line.data == null || line.data.getDataBlocksArray().isEmpty()) {
            return Double.NaN;
        }
        final List<DataBlock> blocks = line.data.getDataBlocksArray();
        final int last = Math.min(line.data.getModifiedSize(diagrammType), blocks.size()) - 1;
        // Maps x across indices 0 to last and clamps it. With right 600, last 59 and x 300,
        // position is 29.5, so block 29 is blended halfway with block 30.
        final double position = last <= 0 ? 0 : Math.max(0, Math.min(last, x / right * last));
        final int index = (int) Math.floor(position);
        final DataBlock from = blocks.get(index);
        // A block of size 0 holds no samples; returning NaN also keeps the average from dividing
        // by zero.
        if (from.getBlockSize() == 0) {
            return Double.NaN;
        }
        final double value = valueOf(from, line.calc);
        // No blending at the last block or before an empty one.
        if (index == last || blocks.get(index + 1).getBlockSize() == 0) {
            return value;
        }
        return value + (valueOf(blocks.get(index + 1), line.calc) - value) * (position - index);
    }

    /** The y pixel of the line's value at pixel x on its scale; NaN where it has no data. */
    public double getYPosAt(TemperatureLine line, double x, int right) {
        final double value = getValueAtX(x, right, line);
        if (Double.isNaN(value)) {
            return Double.NaN;
        }
        final YScale scale = scalesY.get(line.axis - 1);
        // Larger values sit higher: baseLine 400, degree 10 and value 21.5 give y 185.
        return scale.baseLine - scale.degree * value;
    }

    /** calc 1 is the block's minimum, 2 its maximum, anything else its average. */
    private static double valueOf(DataBlock block, int calc) {
        switch (calc) {
        case 1:
            return block.getMin();
        case 2:
            return block.getMax();
        default:
            return block.getSum() / block.getBlockSize();
        }
    }
}
