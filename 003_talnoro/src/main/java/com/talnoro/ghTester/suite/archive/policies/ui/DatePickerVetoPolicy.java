/*
 * Veto rule for the date picker: any day earlier than today is restricted, and so is a null date.
 * Listeners are only stored in a set, and nothing here notifies them.
 */
package com.talnoro.ghTester.suite.archive.policies.ui;

import com.michaelbaranov.microba.calendar.VetoPolicy;
import com.michaelbaranov.microba.common.PolicyListener;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class DatePickerVetoPolicy implements VetoPolicy {

    /**
     * Created on the first add, so it stays null until then.
     */
    private Set<PolicyListener> m_listeners;

    @Override
    public void addVetoPolicyListener(PolicyListener listener) {
        if (m_listeners == null) {
            m_listeners = new HashSet<PolicyListener>();
        }
        m_listeners.add(listener);
    }

    @Override
    public void removeVetoPolicyListener(PolicyListener listener) {
        if (m_listeners != null && m_listeners.contains(listener)) {
            m_listeners.remove(listener);
        }
    }

    @Override
    public boolean isRestricted(Object source, Calendar calendar) {
        // days before today are restricted
        long today = ArchivePolicyUserSettings.getEndOfDayOnDate(new Date()).getTime();
        // Both values become the end of their day, so only the day counts: 09:00 today against
        // 15:00 now gives equal values and is allowed, while any time yesterday is smaller and
        // restricted.
        long date = ArchivePolicyUserSettings.getEndOfDayOnDate(calendar.getTime()).getTime();
        if (date < today) {
        	return true;
        }
        return false;
    }

    @Override
    public boolean isRestrictNull(Object source) {
        return true;
    }

}
