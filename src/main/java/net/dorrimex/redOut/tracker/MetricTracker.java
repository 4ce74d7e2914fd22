package net.dorrimex.redOut.tracker;

/**
 * A single numeric metric that can be read on demand, bounded by a declared minimum and maximum.
 */
public interface MetricTracker {

    /**
     * A short, unique identifier, e.g. {@code "mspt"}.
     */
    String getId();

    /**
     * A human-readable display name, e.g. {@code "MSPT"}.
     */
    String getDisplayName();

    /**
     * Returns the current value of this metric.
     */
    double getValue();

    /**
     * The theoretical minimum value.
     */
    double getMinValue();

    /**
     * The theoretical maximum value.
     */
    double getMaxValue();
}
