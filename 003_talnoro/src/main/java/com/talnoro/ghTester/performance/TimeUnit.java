/*
 * Maps three time units to a fixed integer id and a seconds-per-unit factor, converts an integer
 * period into seconds or milliseconds, and resolves an id back to its unit.
 */
package com.talnoro.ghTester.performance;

public enum TimeUnit {
    SECONDS(0, 1L), MINUTES(1, 60L), HOURS(2, 3600L);
    
    private int m_externalId;
    private long m_secondMultiplier;
    
    private TimeUnit( int externalId, long secondMultiplier) {
        m_externalId = externalId;
        m_secondMultiplier = secondMultiplier;
    }
    
    public long toSeconds( int timePeriod ) {
        // The int period is widened to long before multiplying, so for example
        // HOURS.toMilliseconds(1000) gives 3,600,000,000 without int overflow.
        return timePeriod * m_secondMultiplier;
    }
    
    public long toMilliseconds( int timePeriod ) {
        return 1000 * toSeconds(timePeriod);
    }

    public int getExternalId() {
        return m_externalId;
    }
    
    public static TimeUnit fromExternalId(int id) {
        if( id == SECONDS.m_externalId ) {
            return SECONDS;
        } else if( id == MINUTES.m_externalId ) {
            return MINUTES;
        } else if( id == HOURS.m_externalId ) {
            return HOURS;
        } else {
            // Ids other than 0, 1 and 2 yield null, so callers must check the result.
            return null;
        }
    }
}
