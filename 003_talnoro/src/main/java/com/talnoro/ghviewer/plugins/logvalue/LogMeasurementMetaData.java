package com.talnoro.ghviewer.plugins.logvalue;

/**
 * Holds three counts guarded by this instance's monitor, so a value set on one thread is visible
 * to readers on another. Each accessor locks on its own, so a reader may see one count updated
 * before the others.
 */
public class LogMeasurementMetaData {

    /**
     * All three counts read 0 until set, and the setters accept any int, including negatives.
     */
    private int m_dbSupportedCounters;

    private int m_dbSupportedStringCounters;

    private int m_dbSupportedAttributes;

    /**
     * @return the dbSupportedCounters
     */
    public synchronized int getDbSupportedCounters() {
        return m_dbSupportedCounters;
    }

    /**
     * @param dbSupportedCounters
     *            the dbSupportedCounters to set
     */
    public synchronized void setDbSupportedCounters(int dbSupportedCounters) {
        this.m_dbSupportedCounters = dbSupportedCounters;
    }

    /**
     * @return the dbSupportedAttributes
     */
    public synchronized int getDbSupportedAttributes() {
        return m_dbSupportedAttributes;
    }

    /**
     * @param dbSupportedAttributes
     *            the dbSupportedAttributes to set
     */
    public synchronized void setDbSupportedAttributes(int dbSupportedAttributes) {
        this.m_dbSupportedAttributes = dbSupportedAttributes;
    }

    /**
     * @return the dbSupportedStringCounters
     */
    public synchronized int getDbSupportedStringCounters() {
        return m_dbSupportedStringCounters;
    }

    /**
     * @param dbSupportedStringCounters
     *            the dbSupportedStringCounters to set
     */
    public synchronized void setDbSupportedStringCounters(int dbSupportedStringCounters) {
        this.m_dbSupportedStringCounters = dbSupportedStringCounters;
    }

}
