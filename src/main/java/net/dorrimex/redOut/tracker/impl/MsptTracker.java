/*
 * Reports the server's average milliseconds per tick as a metric whose upper bound is set at
 * construction and can be changed later with setMaxValue.
 */
package net.dorrimex.redOut.tracker.impl;

import net.dorrimex.redOut.tracker.MetricTracker;

import org.bukkit.Bukkit;

public class MsptTracker implements MetricTracker {

    private double maxValue;

    public MsptTracker(double maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public String getId() { return "mspt"; }

    @Override
    public String getDisplayName() { return "MSPT"; }

    @Override
    public double getMinValue() { return 0.0; }

    @Override
    public double getMaxValue() { return maxValue; }

    public void setMaxValue(double v) { this.maxValue = v; }

    @Override
    public double getValue() {
        long[] times = Bukkit.getServer().getTickTimes();
        if (times == null || times.length == 0) return 0.0;
        long sum = 0;
        for (long t : times) sum += t;
        // Averages the tick durations and divides by 1,000,000 to turn nanoseconds into
        // milliseconds; for example, a sum of 500,000,000 over 100 samples gives 5.0.
        return (double) sum / times.length / 1_000_000.0;
    }
}
