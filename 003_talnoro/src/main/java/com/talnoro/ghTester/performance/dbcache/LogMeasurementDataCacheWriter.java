/*
 * Records each measurement call as a task that appends a binary record to a temporary data file,
 * with strings replaced by one-byte tokens registered in a companion token file.
 * addMeasurementStats only submits the task to the base CacheWriter; doWrite later writes the
 * timestamp, execution ID, attributes and counters in the order LogMeasurementCacheReader reads
 * them. createCacheReader opens a reader over the same two files. closeStreams closes the data
 * stream, then the token stream.
 */
package com.talnoro.ghTester.performance.dbcache;

import com.talnoro.ghTester.performance.model.NameValuePair;
import com.talnoro.ghTester.performance.model.NameValueType;
import com.talnoro.ghTester.runtime.actions.LogMeasurementAction;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Cache data for Log Measurement Actions.
 *
 * It writes all parameters of addMeasurementStats in a binary stream and
 * then reads it back when data is to be provided.
 */
public class LogMeasurementDataCacheWriter extends CacheWriter implements LogMeasurementAction.LogMeasurementWriter
{
    private final DataOutputStream m_dos;
    private final TokenCacheWriter<Byte, String> m_stringTokens;

    private final File m_lmdFile;
    private final File m_stcFile;

    public static LogMeasurementDataCacheWriter create() throws IOException
    {
        // The token file shares the temp file's base name with the lmd extension swapped for stc,
        // so the two files stay paired.
        final File logMeasurementData = File.createTempFile("logMeasurement", ".lmd");
        final File stringTokens = FileUtils.replaceExtension(logMeasurementData, "lmd", "stc");
        return new LogMeasurementDataCacheWriter(logMeasurementData, stringTokens);
    }

    private LogMeasurementDataCacheWriter(File lmd, File stc) throws IOException
    {
        m_lmdFile = lmd;
        m_stcFile = stc;

        m_dos = FileUtils.createOutputStream(lmd);

        m_stringTokens = TokenCacheWriter.createByteToStringCache(stc);
    }

    @Override
    public void addMeasurementStats(long timestamp, long executionId, List<NameValuePair<String, String>> evalAttributes,
            List<NameValueType<String, Object>> evalCounters)
    {
        // The task keeps the lists as given without copying them, so changes the caller makes
        // before the task runs show up in the written record.
        submit(new AddMeasurementStatsTask(timestamp, executionId, evalAttributes, evalCounters));
    }

    @Override
    public CacheReader createCacheReader() throws IOException
    {
        // The reader loads the token file completely when it is constructed, so tokens registered
        // after this call are not visible to it.
        return LogMeasurementCacheReader.create(m_lmdFile, m_stcFile);
    }

    /**
     * Holds one call's arguments until the base class runs doWrite, which serialises them onto the
     * shared data stream.
     */
    private class AddMeasurementStatsTask extends CacheWriteTask
    {
        private final long m_timestamp;
        private final long m_executionId;
        private final List<NameValuePair<String, String>> m_evalAttributes;
        private final List<NameValueType<String, Object>> m_evalCounters;

        private AddMeasurementStatsTask(long timestamp, long executionId, List<NameValuePair<String, String>> evalAttributes,
                List<NameValueType<String, Object>> evalCounters)
        {
            m_timestamp = timestamp;
            m_executionId = executionId;

            m_evalAttributes = evalAttributes;
            m_evalCounters = evalCounters;
        }

        @Override
        protected void doWrite() throws IOException
        {
            m_dos.writeLong(m_timestamp);
            m_dos.writeLong(m_executionId);
            writeAttributes(m_evalAttributes);
            writeCounters(m_evalCounters);
        }

        private void writeAttributes(List<NameValuePair<String, String>> evalAttributes) throws IOException
        {
            // Only the low eight bits of the size are written; for example, three attributes write
            // 0x03, and the reader reads that byte back as signed.
            m_dos.writeByte(evalAttributes.size());
            for (NameValuePair<String, String> nvp : evalAttributes)
            {
                // Name before value, matching the order in which readAttributes reads each pair.
                ByteTokenUtils.writeString(m_dos, m_stringTokens, nvp.getName());
                ByteTokenUtils.writeString(m_dos, m_stringTokens, nvp.getValue());
            }
        }

        private void writeCounters(List<NameValueType<String, Object>> evalCounters) throws IOException
        {
            m_dos.writeByte(evalCounters.size());
            for (NameValueType<String, Object> nvt : evalCounters)
            {
                // The layout of each counter is delegated to NameValueTypeSerialisation, whose
                // deserialise must read it back the same way.
                NameValueTypeSerialisation.serialise(nvt, m_dos, m_stringTokens);
            }
        }
    }

    @Override
    protected void closeStreams()
    {
        try
        {
            // Each close has its own try block, so a failure on the data stream still lets the
            // token stream close.
            m_dos.close();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        try
        {
            m_stringTokens.close();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }
}
