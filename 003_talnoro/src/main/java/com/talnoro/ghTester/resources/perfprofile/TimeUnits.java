/*
 * Lists the hours, minutes and seconds units, each displayed by its translated name, with minutes
 * as the default. It converts amounts in a unit to milliseconds and back.
 */
package com.talnoro.ghTester.resources.perfprofile;

import com.talnoro.ghTester.nls.GHMessages;

/**
 * Enum all the time units
 */
public enum TimeUnits {

    HOURS(GHMessages.TimeUnits_hours),
    MINUTES(GHMessages.TimeUnits_minutes),
    SECONDS(GHMessages.TimeUnits_seconds);

    private String translatedName;


    private TimeUnits(String name) {
        translatedName = name;
    }

    @Override
    public String toString() {
        return this.translatedName;
    }

    public static TimeUnits getDefault() {
        return MINUTES;
    }


    /**
     * The value is multiplied by the unit's size in milliseconds, so 2 HOURS gives 7,200,000.
     */
    public long translateToMS(long value) {
        switch (this) {
        case HOURS:
            return value * 60 * 60 * 1000;
        case MINUTES:
            return value * 60 * 1000;
        case SECONDS:
            return value * 1000;
        }
        return value;
    }


    /**
     * Integer division drops any remainder, so 90,000 ms in MINUTES gives 1.
     */
    public long translateFromMS(long value) {
        switch (this) {
        case HOURS:
            return value / (60 * 60 * 1000);
        case MINUTES:
            return value / (60 * 1000);
        case SECONDS:
            return value / 1000;
        }
        return value;
    }
}
