/*
 * Mutable holder for a sleep step's minimum, maximum and edit-time distribution type. Min and max
 * are kept as strings so they can carry tags until run time. saveState and restoreState round-trip
 * the three fields under fixed Config keys. getDescription and toString render summaries, and
 * clone, equals and hashCode all cover the same three fields.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.nls.GHMessages;

import java.text.MessageFormat;

/**
 * Defines  the properties of the sleep action.
 */
public final class SleepActionProperties implements Cloneable {
    private static final String CONFIG_MIN = "minDelay";
    private static final String CONFIG_MAX = "maxDelay";
    private static final String CONFIG_DIST_TYPE = "distributionType";

    /**
     * These defaults mean a new instance describes a fixed delay of zero.
     */
    private String m_min = "0";
    private String m_max = "0";
    private int m_distType = SleepActionConstants.EDIT_TIME_FIXED;

    public int getEditTimeDistType() {
        return m_distType;
    }

    public String getMax() {
        return m_max;
    }

    public String getMin() {
        return m_min;
    }

    public void setDistType(int distType) {
        m_distType = distType;
    }

    public void setMax(String max) {
        m_max = max;
    }

    public void setMin(String min) {
        m_min = min;
    }

    public void saveState(Config config) {
        // The keys here must match the ones read in restoreState, or saved projects reload with
        // defaults.
        config.set(CONFIG_DIST_TYPE, this.getEditTimeDistType());
        config.set(CONFIG_MIN, this.getMin());
        config.set(CONFIG_MAX, this.getMax());
    }

    public void restoreState(Config config) {
        // Missing keys restore to type 0 and "0" for both bounds.
        this.setDistType(config.getInt(CONFIG_DIST_TYPE, 0));
        this.setMin(config.getString(CONFIG_MIN, "0"));
        this.setMax(config.getString(CONFIG_MAX, "0"));
    }


    /**
     * The no-delay text is chosen only when min is exactly "0"; "00" or a tag falls through to the
     * minimum-time message. Any type other than fixed or Gaussian is described as uniform.
     */
    public String getDescription(){
        if (m_distType == SleepActionConstants.EDIT_TIME_FIXED){
            if (m_min.equals("0")){
                return GHMessages.SleepActionProperties_No_delay;
            } else {
                return MessageFormat.format(GHMessages.SleepActionProperties_minimum_response_time, m_min);
            }
        } else if (m_distType == SleepActionConstants.EDIT_TIME_GAUSSIAN){
            return MessageFormat.format(GHMessages.SleepActionProperties_Gaussian_between, m_min, m_max);
        } else {
            return MessageFormat.format(GHMessages.SleepActionProperties_uniform_between, m_min, m_max);
        }
    }

    @Override
    public String toString() {
        // For example, min "100", max "300" with the uniform type gives "( 100, 300 ) Uniform";
        // the fixed label carries an extra leading space.
        return new StringBuilder("( ")
            .append(m_min)
            .append(", ")
            .append(m_max)
            .append(" ) ")
            .append(m_distType == SleepActionConstants.EDIT_TIME_FIXED ? " Fixed" : ((m_distType == SleepActionConstants.EDIT_TIME_GAUSSIAN ? "Gaussian"  : "Uniform")))
            .toString();
    }

    @Override
    public SleepActionProperties clone() {
        try {
            // A field copy is enough here because the fields are an int and immutable strings, so
            // the clone changes independently.
            return (SleepActionProperties)super.clone();
        }
        catch (final CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals compares, handling null strings the same way, so
        // equal objects hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + m_distType;
        result = prime * result + (m_max == null ? 0 : m_max.hashCode());
        result = prime * result + (m_min == null ? 0 : m_min.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SleepActionProperties other = (SleepActionProperties)obj;
        if (m_distType != other.m_distType) {
            return false;
        }
        if (m_max == null) {
            if (other.m_max != null) {
                return false;
            }
        } else if (!m_max.equals(other.m_max)) {
            return false;
        }
        if (m_min == null) {
            if (other.m_min != null) {
                return false;
            }
        } else if (!m_min.equals(other.m_min)) {
            return false;
        }
        return true;
    }
}
