/*
 * Keeps a running count, sum, minimum and maximum of long samples without storing the samples
 * themselves.
 */
package com.talnoro.ghTester.results.model;

/**
 * A simple class for calculating averages.
 */
public class Average {
    private long max = Long.MIN_VALUE;
    private long min = Long.MAX_VALUE;
    private int n = 0;
    private long sum = 0;

    void addSample(long value) {
        n++;
        sum += value;
        min = value < min ? value : min;
        max = value > max ? value : max;
    }
    
    long max() {
        return max;
    }

    /**
     * Integer division truncates, so a sum of 7 over 2 samples gives 3; with no samples it returns
     * 0.
     */
    long mean() {
        return n == 0 ? 0 : sum / n;
    }

    long min() {
        return min;
    }

    int samples() {
        return n;
    }

    long sum() {
        return sum;
    }
}
