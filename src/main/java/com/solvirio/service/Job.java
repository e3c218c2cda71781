package com.solvirio.service;

/**
 * A unit of work for an {@link Actor}, which keeps its jobs in their natural order.
 */
public interface Job extends Comparable<Job> {
}
