/*
 * Assigns a token to each value the first time it is seen, and appends each new token/value pair
 * to a stream so TokenCacheReader can rebuild the table. getToken is the only entry point. Lookups
 * of known values take no lock. Creating and writing a new token happens under a lock, so a value
 * gets one token and its pair is written whole. Once the token handler runs out, the cache is
 * marked full and getToken returns null for values it has not seen.
 */
package com.talnoro.ghTester.performance.dbcache;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class TokenCacheWriter<T, V>
{
    public static interface TokenHandler<T>
    {
        T generateToken();
        void writeToken(DataOutputStream dos, T token) throws IOException;
    }

    public static interface ValueHandler<V>
    {
        void writeValue(DataOutputStream dos, V value) throws IOException;
    }

    private final ConcurrentHashMap<V, T> m_valueToToken = new ConcurrentHashMap<>();
    private final TokenHandler<T> m_tokenHandler;
    private final ValueHandler<V> m_valueHandler;
    private final DataOutputStream m_dos;

    /**
     * volatile, so a full flag set inside the lock is seen by threads that test it outside the
     * lock.
     */
    private volatile boolean m_cacheFull = false;

    public T getToken(V value) throws IOException
    {
        // ConcurrentHashMap rejects null keys, so a null value throws NullPointerException here.
        T ret = m_valueToToken.get(value);
        if(ret == null)
        {
            if(!m_cacheFull)
            {
                // cache is not full, but don't already have this token so write one
                // whilst synchronized
                synchronized(m_valueToToken)
                {
                    // check again for race condition between not found & sync
                    ret = m_valueToToken.get(value);
                    if(ret == null)
                    {
                        ret = m_tokenHandler.generateToken();
                        // A null token from the handler means its supply is exhausted; the flag
                        // stops later callers from taking the lock.
                        if(ret != null)
                        {
                            m_tokenHandler.writeToken(m_dos, ret);
                            m_valueHandler.writeValue(m_dos, value);

                            // The mapping is stored only after the pair has been written, so if
                            // writing throws, no mapping exists, although the generated token is
                            // already used up.
                            m_valueToToken.put(value, ret);
                        }
                        else
                        {
                            // we have a full cache
                            m_cacheFull = true;
                        }
                    }
                }
            }
        }
        return ret;
    }

    public void close() throws IOException
    {
        m_dos.close();
    }

    public TokenCacheWriter(TokenHandler<T> tokenHandler, ValueHandler<V> valueHandler, DataOutputStream dos)
    {
        m_tokenHandler = tokenHandler;
        m_valueHandler = valueHandler;
        m_dos = dos;
    }

    public static TokenCacheWriter<Byte, String> createByteToStringCache(DataOutputStream dos)
    {
        final TokenHandler<Byte> tHandler = new TokenHandler<Byte>(){
            // Starts at 0; the mask makes byte -1 compare as 0xFF, so tokens 0x00 through 0xFE are
            // handed out, 255 in all, and every later call returns null.
            byte m_byte = 0x00;

            @Override
            public Byte generateToken()
            {
                // hand out the next byte value, or null once 0xFF is reached
                if((m_byte & 0xFF) != 0xFF)
                {
                    return m_byte++;
                }
                else
                {
                    return null;
                }
            }

            @Override
            public void writeToken(DataOutputStream dos, Byte token) throws IOException
            {
                // Each token takes exactly one byte, which TokenCacheReader's byte handler reads
                // back with readByte.
                dos.writeByte(token);
            }
        };

        final ValueHandler<String> vHandler = new ValueHandler<String>(){
            @Override
            public void writeValue(DataOutputStream dos, String value) throws IOException
            {
                // Written with writeUTF so the reader's string handler can read it back with
                // readUTF.
                dos.writeUTF(value);
            }
        };

        return new TokenCacheWriter<>(tHandler, vHandler, dos);
    }

    public static TokenCacheWriter<Byte, String> createByteToStringCache(File cacheFile) throws IOException
    {
        return createByteToStringCache(FileUtils.createOutputStream(cacheFile));
    }
}
