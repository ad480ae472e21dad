/*
 * Keeps the archive policy for upcoming suite runs in workspace preferences and tells registered
 * listeners when it is defined or cleared. One shared instance stores a period kind, an optional
 * expiry timestamp, a no-policy flag and, for timed kinds, the moment the choice stops applying.
 * The getters rebuild the live state from these keys on every call. Each setter writes the keys,
 * then notifies listeners, and for timed kinds arms a daemon timer that calls clearPolicyExpires
 * at that moment. Switching off the workspace prompt preference also clears everything.
 */
package com.talnoro.ghTester.suite.archive.policies.ui;

import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.preferences.WorkspacePreferencesEvent;
import com.talnoro.preferences.WorkspacePreferencesListener;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

//This class manages archive policy of next suite run.
public class ArchivePolicyUserSettings implements WorkspacePreferencesListener
{
    /**
     * Session lasts while m_sessionInProgress is true in this process, Today ends at 23:59:59.999
     * local time, and Minutes ends a chosen number of minutes after it is set.
     */
    public static enum PolicyPeriod
    {
        Session, Today, Minutes
    }

//------------------------------------------------------------------------------------------------------------------------
//  archive policy preferences
//------------------------------------------------------------------------------------------------------------------------
    private static final ArchivePolicyUserSettings s_instance = new ArchivePolicyUserSettings();
    /**
     * Preference keys: POLICY_PERIOD holds a PolicyPeriod constant name, and POLICY_EXPIRES and
     * POLICY_IN_EFFECT_DATE hold long millisecond values.
     */
    public static final String POLICY_PERIOD = "policy-period";
    public static final String POLICY_EXPIRES = "policy-expires";
    public static final String POLICY_IN_EFFECT_DATE = "policy-in-effect";
    //Indicates that no archive policy should be applied
    public static final String NO_POLICY = "no-policy";

    /**
     * Listeners are called synchronously in HashSet order, which is unspecified, and adding the
     * same listener twice keeps one entry.
     */
    private final Set<ArchivePolicyListener> m_listeners = new HashSet<ArchivePolicyListener>();
    /**
     * Holds at most one pending expiry; startTimer replaces it, and the task sets it back to null
     * after firing.
     */
    private Timer m_timer;
    //the next boolean contains info only for the current session.
    private boolean m_sessionInProgress = false;

//------------------------------------------------------------------------------------------------------------------------
//  ctors, singleton
//------------------------------------------------------------------------------------------------------------------------
    private ArchivePolicyUserSettings()
    {
        // automatically enable the timer, if anything is in the prefs
        Date date = getPolicyInEffectDate();
        // A stored Today or Minutes moment that has already passed, or the Session value of epoch
        // zero, lies in the past. java.util.Timer then runs the task at once, so a stale policy,
        // or any Session policy, is cleared right after startup.
        if (date != null)
        {
            startTimer(date);
        }

        // Lets preferencesChanged drop the policy when the prompt preference is switched off.
        WorkspacePreferences.getInstance().addWorkspacePreferencesListener(this);
    }

    public static ArchivePolicyUserSettings getInstance()
    {
        return s_instance;
    }

//------------------------------------------------------------------------------------------------------------------------
//  API for managing archive policies of the future suite run sessions.
//------------------------------------------------------------------------------------------------------------------------
    public Date getPolicyExpiresDate()
    {
        // Long.MIN_VALUE is the default that marks an absent timestamp, so a no-policy choice,
        // which stores no expiry, yields null here.
        String periodStr = WorkspacePreferences.getInstance().getPreference(POLICY_PERIOD, (String) null);
        long policyExpires = WorkspacePreferences.getInstance().getPreference(POLICY_EXPIRES, Long.MIN_VALUE);
        if (periodStr != null && policyExpires > Long.MIN_VALUE)
        {
            // valueOf throws IllegalArgumentException if the stored text is not one of the three
            // constant names.
            PolicyPeriod period = PolicyPeriod.valueOf(periodStr);
            switch (period)
            {
                case Session:
                    // A Session policy counts only in the process that set it, because
                    // m_sessionInProgress is not stored in the preferences.
                    if (m_sessionInProgress)
                    {
                        return new Date(policyExpires);
                    }
                    break;
                case Today:
                case Minutes:
                {
                    // The in-effect value is the end of the window. If the Minutes period is set
                    // at 10:00 for 30 minutes, 10:30 is stored, so a call at 10:29 returns the
                    // expiry and one at 10:31 returns null even if the timer has not run yet.
                    long expires = WorkspacePreferences.getInstance().getPreference(POLICY_IN_EFFECT_DATE, Long.MIN_VALUE);
                    if (expires > Long.MIN_VALUE)
                    {
                        long now = new Date().getTime();
                        if (now < expires)
                        {
                            return new Date(policyExpires);
                        }
                    }
                    break;
                }
            }
        }
        return null;
    }

    public boolean isNoPolicyInEffect()
    {
        return WorkspacePreferences.getInstance().getPreference( NO_POLICY, Boolean.FALSE.booleanValue());
    }

    /**
     * @return null when no policy is set.
     */
    public Date getPolicyInEffectDate()
    {
        // Runs the same checks as getPolicyExpiresDate but returns the moment the policy stops
        // applying. It also returns null when no expiry timestamp is stored, which includes
        // no-policy choices.
        String periodStr = WorkspacePreferences.getInstance().getPreference(POLICY_PERIOD, (String) null);
        long policyExpires = WorkspacePreferences.getInstance().getPreference(POLICY_EXPIRES, Long.MIN_VALUE);

        if (periodStr != null && policyExpires > Long.MIN_VALUE)
        {
            PolicyPeriod period = PolicyPeriod.valueOf(periodStr);
            switch (period)
            {
                case Session:
                    // Session has no end moment, so epoch zero is returned as a non-null marker,
                    // and the constructor's startTimer call treats it as already past.
                    return new Date(0);
                case Today:
                case Minutes:
                {
                    long inEffect = WorkspacePreferences.getInstance().getPreference(POLICY_IN_EFFECT_DATE, Long.MIN_VALUE);
                    if (inEffect > Long.MIN_VALUE)
                    {
                        return new Date(inEffect);
                    }
                    break;
                }
            }
        }
        return null;
    }

    public void setPolicyExpiresThisSession(Long policyDate)
    {
        // Clearing first resets every key and m_sessionInProgress, so listeners receive
        // policyCleared before policyDefined.
        clearPolicyExpires();
        WorkspacePreferences.getInstance().setPreference(POLICY_PERIOD, PolicyPeriod.Session.name());
        if (policyDate == null)
        {
            // A null date is the choice to run without a policy; the flag makes isNoPolicyInEffect
            // return true while no expiry is stored.
            WorkspacePreferences.getInstance().setPreference( NO_POLICY, true);
        }
        else
        {
            WorkspacePreferences.getInstance().setPreference(POLICY_EXPIRES, policyDate);
        }
        // Set after clearPolicyExpires, which resets it, so getPolicyExpiresDate can return the
        // stored expiry for the rest of this process.
        m_sessionInProgress = true;
        X_firePolicyDefined(policyDate, null);
    }

    public void setPolicyExpiresToday(Long policyDate)
    {
        clearPolicyExpires();
        WorkspacePreferences.getInstance().setPreference(POLICY_PERIOD, PolicyPeriod.Today.name());
        if (policyDate == null)
        {
            WorkspacePreferences.getInstance().setPreference( NO_POLICY, true);
        }
        else
        {
            WorkspacePreferences.getInstance().setPreference(POLICY_EXPIRES, policyDate);
        }
        // End of the current local day: a call at 14:05 gives 23:59:59.999 today, which is when
        // the timer clears the policy.
        Date inEffectDate = getEndOfDayOnDate(new Date());
        WorkspacePreferences.getInstance().setPreference(POLICY_IN_EFFECT_DATE, inEffectDate.getTime());

        X_firePolicyDefined(policyDate, inEffectDate.getTime());

        startTimer(inEffectDate);
    }

    public void setPolicyExpiresNextMinutes(Long policyDate, int minutes)
    {
        // Zero or negative minutes leaves every key and listener untouched. Unlike the other
        // setters, this one overwrites the keys directly without first firing policyCleared.
        if (minutes > 0)
        {
            WorkspacePreferences.getInstance().setPreference(POLICY_PERIOD, PolicyPeriod.Minutes.name());
            if (policyDate == null)
            {
                WorkspacePreferences.getInstance().setPreference( NO_POLICY, true);
                WorkspacePreferences.getInstance().setPreference(POLICY_EXPIRES, (Long) null);
            }
            else
            {
                WorkspacePreferences.getInstance().setPreference( NO_POLICY, false);
                WorkspacePreferences.getInstance().setPreference(POLICY_EXPIRES, policyDate);
            }
            // DateUtils.addMinutes returns a new Date: a call at 10:00 with 30 minutes gives
            // 10:30.
            Date inEffectDate = DateUtils.addMinutes(new Date(), minutes);
            WorkspacePreferences.getInstance().setPreference(POLICY_IN_EFFECT_DATE, inEffectDate.getTime());

            X_firePolicyDefined(policyDate, inEffectDate.getTime());

            startTimer(inEffectDate);
        }
    }

    public void clearPolicyExpires()
    {
        // Also runs on the timer's thread when a window ends, so listeners may be called off the
        // Swing event thread.
        m_sessionInProgress = false;
        WorkspacePreferences.getInstance().setPreference( NO_POLICY, false);
        WorkspacePreferences.getInstance().setPreference(POLICY_PERIOD, (String) null);
        WorkspacePreferences.getInstance().setPreference(POLICY_EXPIRES, (Long) null);
        WorkspacePreferences.getInstance().setPreference(POLICY_IN_EFFECT_DATE, (Long) null);

        X_firePolicyCleared();
    }

    /**
     * Calendar.getInstance uses the default time zone and locale; the day of the given date is
     * kept and only the time of day moves to its last millisecond.
     */
    public static Date getEndOfDayOnDate(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTime();
    }
    
    public void addArchivePolicyListener(ArchivePolicyListener listener)
    {
        m_listeners.add(listener);
    }
    
    public void removeArchivePolicyListener(ArchivePolicyListener listener)
    {
        m_listeners.remove(listener);
    }

//------------------------------------------------------------------------------------------------------------------------
//  utilities
//------------------------------------------------------------------------------------------------------------------------
    private void X_firePolicyCleared()
    {
        for(ArchivePolicyListener listener : m_listeners)
        {
            listener.policyCleared();
        }
    }

    private void X_firePolicyDefined(Long policyDate, Long inEffectDate)
    {
        for(ArchivePolicyListener listener : m_listeners)
        {
            listener.policyDefined(policyDate, inEffectDate);
        }
    }
    
    private void startTimer(Date stopDate)
    {
        // Cancelling the previous timer first keeps an earlier window from clearing a newer
        // policy.
        if (m_timer != null)
        {
            stopTimer();
        }
        // A daemon thread does not keep the JVM alive just for a pending expiry.
        m_timer = new Timer(true); // daemon thread
        m_timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // The stopTimer call cancels this timer's own thread after clearing; Timer allows
                // cancel to be called from inside one of its tasks.
                clearPolicyExpires();
                stopTimer();
            }
        }, stopDate);
    }
    
    private void stopTimer()
    {
        m_timer.cancel();
        m_timer = null;
    }
    
//------------------------------------------------------------------------------------------------------------------------
//  other API
//------------------------------------------------------------------------------------------------------------------------
    @Override
    public void preferencesChanged(WorkspacePreferencesEvent event)
    {
        // Only the prompt preference matters here. Switching it off drops any stored policy, while
        // switching it on leaves the current state as is.
        if (StringUtils.equals("Workspace.promptSuiteRunArchivePolicy", event.getPreferenceName()))
        {
            if ( ! WorkspacePreferences.getInstance().getPreference("Workspace.promptSuiteRunArchivePolicy", false) )
            {
                clearPolicyExpires();
            }
        }
    }

}
