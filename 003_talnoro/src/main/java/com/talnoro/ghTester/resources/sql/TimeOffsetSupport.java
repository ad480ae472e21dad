package com.talnoro.ghTester.resources.sql;

import com.talnoro.config.Config;
import com.google.common.base.Function;
import com.google.common.base.Functions;

import java.sql.ResultSet;
import java.util.TimeZone;

/**
 * This holds a chosen zone offset in milliseconds and turns it into a shift for timestamps read
 * from a ResultSet.
 */
public class TimeOffsetSupport {

    private static final String TIME_OFFSET = "timeOffset";


    /**
     * The raw offset is in milliseconds and ignores daylight saving.
     */
    private static int getTimeZoneOffset() {
        return TimeZone.getDefault().getRawOffset();
    }

    private static Function<ResultSet, ResultSet> getResultSetMapper(final int adjustment) {
        // A zero adjustment returns the set itself, with no proxy.
        if (adjustment == 0) {
            return Functions.<ResultSet>identity();
        }
        return new TimestampAdjustingMapper(adjustment);
    }

    /**
     * The default is the local offset, so the adjustment is zero until the offset is changed.
     */
    public int m_timeOffset = getTimeZoneOffset();


    public void saveState(Config config) {
        config.set(TIME_OFFSET, m_timeOffset);
    }

    public void restoreState(Config config) {
        // A missing key falls back to the local offset, which gives a zero adjustment.
        m_timeOffset = config.getInt(TIME_OFFSET, getTimeZoneOffset());
    }

    /**
     * @return the adjustment that should be applied to all timestamp values in a {@link ResultSet}
     */
    public int getTimestampTimezoneAdjustment() {
        // For example, a stored 3600000 with a local offset of 0 adds 3600000 ms, one hour, to
        // each timestamp.
        return m_timeOffset - getTimeZoneOffset();
    }

    /**
     * Creates a {@link Function} that can wrap a {@link ResultSet} and will apply the timezone adjustment set by the user
     * to any timestamp fields retrieved from the ResultSet.
     *
     * @return a ResultSet mapper
     */
    public Function<ResultSet, ResultSet> getResultSetMapper() {
        return getResultSetMapper(getTimestampTimezoneAdjustment());
    }




}
