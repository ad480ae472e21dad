/*
 * Loads a token-to-value table from a stream of alternating token and value entries, read by
 * pluggable handlers, and then answers lookups from memory. createByteToString pairs a one-byte
 * token reader with a UTF string reader, matching the layout that TokenCacheWriter's
 * byte-to-string cache writes. The factory consumes and closes the whole stream before returning.
 */
package com.talnoro.ghTester.performance.dbcache;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TokenCacheReader<T, V>
{
    public static interface CacheDataHandler<X>
    {
        X readData(DataInputStream dis) throws EOFException, IOException;
    }

    private static final CacheDataHandler<String> s_stringHandler = new CacheDataHandler<String>(){
        @Override
        public String readData(DataInputStream dis) throws EOFException, IOException
        {
            return dis.readUTF();
        }
    };

    private static final CacheDataHandler<Byte> s_byteHandler = new CacheDataHandler<Byte>(){
        @Override
        public Byte readData(DataInputStream dis) throws EOFException, IOException
        {
            return dis.readByte();
        }
    };

    private final CacheDataHandler<T> m_tokenReader;
    private final CacheDataHandler<V> m_valueReader;

    private final Map<T, V> m_tokenToValue = new HashMap<>();

    /**
     * Returns null for any token that was not in the stream.
     */
    public V getValue(T token)
    {
        return m_tokenToValue.get(token);
    }

    public TokenCacheReader(CacheDataHandler<T> tokenHandler, CacheDataHandler<V> valueHandler)
    {
        m_tokenReader = tokenHandler;
        m_valueReader = valueHandler;
    }

    public static TokenCacheReader<Byte, String> createByteToString(DataInputStream dis) throws IOException
    {
        final TokenCacheReader<Byte, String> ret = new TokenCacheReader<>(s_byteHandler, s_stringHandler);
        ret.deserialise(dis);
        return ret;
    }

    public static TokenCacheReader<Byte, String> createByteToString(File file) throws IOException
    {
        return createByteToString(FileUtils.createInputStream(file));
    }

    private void deserialise(DataInputStream dis) throws IOException
    {
        try
        {
            for (;;)
            {
                // Java evaluates arguments left to right, so the token is read before its value. A
                // repeated token keeps the last value read, and an end of stream between a token
                // and its value drops that pair.
                m_tokenToValue.put(m_tokenReader.readData(dis), m_valueReader.readData(dis));
            }
        }
        catch (EOFException eofe)
        {
            // expected when the stream is exhausted
        }
        finally
        {
            // The stream is closed on every path; an IOException other than end of stream still
            // reaches the caller.
            dis.close();
        }
    }
}
