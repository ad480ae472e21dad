package com.talnoro.ghTester.filemonitor.engine;

import com.talnoro.ghTester.nls.GHMessages;

import java.text.MessageFormat;

/**
 * A single entry read from a monitored log file, with its timestamp and correlation id.
 */
public class LogEntry
{
    private final long timestamp;
    private final String correlation;
    private final String text;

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

    public String getText()
    {
        return this.text;
    }
}
