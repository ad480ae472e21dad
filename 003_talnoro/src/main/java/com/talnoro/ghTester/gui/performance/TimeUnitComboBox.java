/*
 * Offers a drop-down of exactly three time units (seconds, minutes and hours), each wrapped in a
 * private item whose toString supplies the localized label the combo box shows. The constructor
 * creates the three items once and keeps references to them. Selecting by unit picks one of those
 * same instances, and reading the selection unwraps the item back to its unit. Labels are fixed as
 * singular or plural at construction.
 */
package com.talnoro.ghTester.gui.performance;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.TimeUnit;

import javax.swing.JComboBox;

/**
 * Allows a {@link TimeUnit} to be selected. Only Seconds,
 * Minutes and Hours are displayed.
 */
public class TimeUnitComboBox extends JComboBox {

    private TimeUnitItem m_secondsItem;

    private TimeUnitItem m_minutesItem;

    private TimeUnitItem m_hoursItem;

    /**
     * One flag sets singular or plural labels for all three items; the order of the addItem calls
     * is the display order.
     */
    public TimeUnitComboBox(boolean pluralUnits) {
        addItem(m_secondsItem = new TimeUnitItem(TimeUnit.SECONDS, pluralUnits));
        addItem(m_minutesItem = new TimeUnitItem(TimeUnit.MINUTES, pluralUnits));
        addItem(m_hoursItem = new TimeUnitItem(TimeUnit.HOURS, pluralUnits));
    }

    /**
     * The stored instances are passed so setSelectedItem finds them in the model; a unit other
     * than these three matches no check and leaves the selection unchanged.
     */
    public void setSelectedTimeUnit(final TimeUnit timeUnit) {
        if (timeUnit == TimeUnit.SECONDS)
            setSelectedItem(m_secondsItem);
        if (timeUnit == TimeUnit.HOURS)
            setSelectedItem(m_hoursItem);
        if (timeUnit == TimeUnit.MINUTES)
            setSelectedItem(m_minutesItem);
    }

    public TimeUnit getSelectedTimeUnit() {
        // The cast holds because only TimeUnitItem objects are ever added to this box.
        return ((TimeUnitItem) getSelectedItem()).getTimeUnit();
    }

    /**
     * Pairs a unit with its display label; JComboBox renders each entry through toString.
     */
    private static class TimeUnitItem {
        TimeUnit m_tu;
        String m_strLabel;

        public TimeUnitItem(TimeUnit timeUnit, boolean isPlural) {
            m_tu = timeUnit;
            m_strLabel = X_generateLabel(isPlural);
        }

        @Override
        public String toString() {
            return m_strLabel;
        }

        public TimeUnit getTimeUnit() {
            return m_tu;
        }

        /**
         * Chooses the message by unit, then by plurality; for example, MINUTES with isPlural true
         * yields the minutes message. Any other unit returns the initial empty string. It reads
         * m_tu, so the constructor assigns that field first.
         */
        private String X_generateLabel(boolean isPlural) {
            String ret = "";

            if (m_tu == TimeUnit.SECONDS) {
                if(isPlural) {
                    ret = GHMessages.TimeUnitComboBox_seconds;
                }
                else {
                    ret = GHMessages.TimeUnitComboBox_second;
                }
            }

            if (m_tu == TimeUnit.HOURS) {
                if(isPlural) {
                    ret = GHMessages.TimeUnitComboBox_hours;
                }
                else {
                    ret = GHMessages.TimeUnitComboBox_hour;
                }
            }

            if (m_tu == TimeUnit.MINUTES) {
                if(isPlural) {
                    ret = GHMessages.TimeUnitComboBox_minutes;
                }
                else {
                    ret = GHMessages.TimeUnitComboBox_minute;
                }
            }

            return ret;
        }
    }

}
