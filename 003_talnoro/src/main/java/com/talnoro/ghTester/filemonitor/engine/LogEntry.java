package com.talnoro.ghTester.filemonitor.engine;

import com.talnoro.ghTester.nls.GHMessages;

import java.text.MessageFormat;

/**
 * A single entry read from a monitored log file, with its timestamp and correlation id.
 */
public class LogEntry
{
    private long timestamp;
    private String correlation;
    private String text;

    /**
     * An entry whose correlation id and text are set afterwards; its timestamp stays 0.
     */
    public LogEntry()
    {
    }

    public LogEntry(long timestamp, String correlation, String text)
    {
        this.timestamp = timestamp;
        this.correlation = correlation;
        this.text = text;
    }

    @Override
    public String toString()
    {
        // Arguments are passed as correlation, text, timestamp, which is indices 0 to 2 in the
        // message pattern. With a plain placeholder, the long is grouped, so 1234567 prints as
        // 1,234,567 in English locales.
        return MessageFormat.format(GHMessages.LogEntry_logEntry,
                                    this.correlation, this.text, this.timestamp);

    }

    public long getLogFileTimestamp()
    {
        return this.timestamp;
    }

    public String getCorrelationId()
    {
        return this.correlation;
    }

    public void setCorrelationId(String correlation)
    {
        this.correlation = correlation;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return this.text;
    }
}
