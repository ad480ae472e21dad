/*
 * Holds an immutable distribution with a minimum and a maximum in milliseconds, compared by value.
 */
package com.talnoro.ghTester.ant.vie.stubs;

/**
 * The response time a stub is started with: a distribution and its minimum and maximum, in
 * milliseconds.
 */
public class ResponseTimeConfiguration {
    public final ResponseTimeDistribution distribution;
    public final long min;
    public final long max;

    public ResponseTimeConfiguration(ResponseTimeDistribution distribution, long min, long max) {
        this.distribution = distribution;
        this.min = min;
        this.max = max;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null distribution adds 0. The hash starts at 1 and folds in each field as
        // 31*result+hash, so with a null distribution and min and max both 0 it goes 31, then 961,
        // then 29791.
        result = prime * result + ((distribution == null) ? 0 : distribution.hashCode());
        result = prime * result + Long.hashCode(min);
        result = prime * result + Long.hashCode(max);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        ResponseTimeConfiguration other = (ResponseTimeConfiguration) obj;
        // The distribution is an enum, so == compares it correctly, null included.
        return distribution == other.distribution && min == other.min && max == other.max;
    }

    @Override
    public String toString() {
        return "ResponseTimeConfiguration [distribution=" + distribution + ", min=" + min + ", max=" + max + "]";
    }
}
