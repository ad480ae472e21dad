/*
 * Replays cached measurement records from a binary data file, turning each one back into a call on
 * a ResultsWriter. The constructor opens the data stream and loads the whole token file into a
 * byte-to-string table. process then reads records until the stream ends; each record is two
 * longs, an attribute list and a counter list, with strings resolved through that table. The
 * record layout must match, field for field, what LogMeasurementDataCacheWriter writes. close
 * releases only the data stream, since the token stream was already closed while loading; delete
 * removes both files.
 */
package com.talnoro.ghTester.performance.dbcache;

import com.talnoro.ghTester.performance.model.NameValuePair;
import com.talnoro.ghTester.performance.model.NameValueType;
import com.talnoro.ghTester.results.model.ResultsWriter;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the data cached by LogMeasurementDataCacheWriter.
 */
public class LogMeasurementCacheReader implements CacheReader
{
    private final File m_dataFile;
    private final File m_tokenFile;
    private final DataInputStream m_dis;
    private final TokenCacheReader<Byte, String> m_stringTokens;

    /**
     * Incremented once per record that reaches the ResultsWriter; a record that ran out of bytes
     * partway through is not counted.
     */
    public long m_processedCount = 0;

    public static CacheReader create(File data, File tokens) throws IOException
    {
        return new LogMeasurementCacheReader(data, tokens);
    }

    private LogMeasurementCacheReader(File data, File tokens) throws IOException
    {
        m_dataFile = data;
        m_tokenFile = tokens;

        m_dis = FileUtils.createInputStream(data);

        m_stringTokens = TokenCacheReader.createByteToString(tokens);
    }

    @Override
    public void process(ResultsWriter resultsWriter) throws IOException
    {
        // The loop exits only on EOFException, whether it comes at a record boundary or inside a
        // truncated record; any other IOException propagates to the caller.
        for (;;)
        {
            try
            {
                // read timestamp
                final long timestamp = m_dis.readLong();

                // read execution ID
                final long executionId = m_dis.readLong();

                // and now the stats
                final List<NameValuePair<String, String>> evalAttributes = readAttributes();
                // Attributes must be read before counters because that is the order doWrite writes
                // them; swapping the two would misread every byte that follows.
                final List<NameValueType<String, Object>> evalCounters = readCounters();

                resultsWriter.addMeasurementStats(timestamp, executionId, evalAttributes, evalCounters);
                ++m_processedCount;
            }
            catch (EOFException eofe)
            {
                break;
            }
        }
    }

    @Override
    public long getProcessedCount()
    {
        return m_processedCount;
    }

    @Override
    public void close()
    {
        try
        {
            m_dis.close();
        }
        catch (IOException ioe)
        {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Failed to close log measurement data cache stream", ioe);
        }
    }

    @Override
    public void delete()
    {
        // Both the data file and its companion token file are removed, since neither is usable
        // without the other.
        m_dataFile.delete();
        m_tokenFile.delete();
    }

    private List<NameValuePair<String, String>> readAttributes() throws IOException
    {
        // The count is one byte read back as signed, the counterpart of the writer's writeByte of
        // the list size; a count of 0 gives an empty list.
        final int size = m_dis.readByte();
        final List<NameValuePair<String, String>> ret = new ArrayList<>(size);
        for (int i = 0; i < size; ++i)
        {
            final String name = ByteTokenUtils.readString(m_dis, m_stringTokens);
            final String value = ByteTokenUtils.readString(m_dis, m_stringTokens);
            ret.add(new NameValuePair<>(name, value));
        }
        return ret;
    }

    private List<NameValueType<String, Object>> readCounters() throws IOException
    {
        final int size = m_dis.readByte();
        final List<NameValueType<String, Object>> ret = new ArrayList<>(size);
        for (int i = 0; i < size; ++i)
        {
            // An entry with an unrecognised type code comes back null and is left out, so the
            // returned list can be shorter than the count read.
            final NameValueType<String, Object> nvt = NameValueTypeSerialisation.deserialise(m_dis, m_stringTokens);
            if (nvt != null)
            {
                ret.add(nvt);
            }
        }
        return ret;
    }
}
