/*
 * Turns an axis offset in milliseconds into a label of days, hours, minutes and seconds, leaving
 * out leading units that are zero.
 */
package com.talnoro.ghTester.plotting.util;

/**
 * Generate a label for an offset on the axis.
 *
 */
public class OffsetLabelGenerator {
    private static final long MILLI_SEC_IN_SECONDS = 1000;
    private static final long MILLI_SEC_IN_MINUTES = MILLI_SEC_IN_SECONDS * 60;
    private static final long MILLI_SEC_IN_HOUR = MILLI_SEC_IN_MINUTES * 60;
    private static final long MILLI_SEC_IN_DAY = MILLI_SEC_IN_HOUR * 24;
    
    public static String computeLabel(double offset)
    {
        if (offset == 0) {
            return "0"; //$NON-NLS-1$
        }
        // The cast drops any fractional milliseconds, and each division then takes the largest
        // unit and leaves the rest for the next; 90061001 splits into 1 day, 1 h, 1 m, 1 s and 1
        // ms.
        long remainder = (long)offset;
        boolean have = false;
        
        long days = remainder / MILLI_SEC_IN_DAY;
        remainder = remainder % MILLI_SEC_IN_DAY;
        long hours = remainder / MILLI_SEC_IN_HOUR;
        remainder = remainder % MILLI_SEC_IN_HOUR;
        long minutes = remainder / MILLI_SEC_IN_MINUTES;
        remainder = remainder % MILLI_SEC_IN_MINUTES;
        long seconds = remainder / MILLI_SEC_IN_SECONDS;
        remainder = remainder % MILLI_SEC_IN_SECONDS;
        long millis = remainder;
        String label = "";
        // TODO I18N
        if (days > 0) {
            label += days + "d "; //$NON-NLS-1$
            have = true;
        }
        // Once a larger unit is printed, every smaller one follows even when zero, so 86400000
        // reads "1d 0h 0m 0.000s".
        if (have || hours > 0) {
            label += hours + "h "; //$NON-NLS-1$
            have = true;
        }
        if (have || minutes > 0) {
            label += minutes + "m "; //$NON-NLS-1$
            have = true;
        }
        if (have || seconds > 0) {
            // Milliseconds are padded to three digits, so 1005 reads "1.005s" and not "1.5s".
            label += seconds + "." + String.format("%03d", millis) + "s"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            have = true;
        }
        return label;
    }
}
