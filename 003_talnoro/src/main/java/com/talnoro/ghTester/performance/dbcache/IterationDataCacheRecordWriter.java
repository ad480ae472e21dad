/*
 * Writes one iteration record per call to a data stream and codes transaction names through the
 * shared token cache; its layout must stay in step with IterationDataCacheRecordReader.
 */
package com.talnoro.ghTester.performance.dbcache;

import com.talnoro.ghTester.performance.db.TransactionDetail;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;

public class IterationDataCacheRecordWriter {
    
    private final DataOutputStream m_dos;
    private final TokenCacheWriter<Byte, String> m_stringTokens;

    public IterationDataCacheRecordWriter(DataOutputStream dos, TokenCacheWriter<Byte, String> stringTokens) {
        m_dos = dos;
        m_stringTokens = stringTokens;
    }
        
    public void cacheIterationData(Long dtfk,
            long iterNum,
            long tdRow,
            long start,
            long finish,
            long duration,
            int iterResult,
            Collection<TransactionDetail> transactions) throws IOException {
        
        // dtfk is unboxed here, so a null value throws NullPointerException before any part of the
        // record is written.
        m_dos.writeLong(dtfk);
        m_dos.writeLong(iterNum);
        m_dos.writeLong(tdRow);
        m_dos.writeLong(start);
        m_dos.writeLong(finish);
        m_dos.writeLong(duration);
        m_dos.writeInt(iterResult);

        // The count takes one byte and the reader reads it back unsigned, so counts from 0 to 255
        // round-trip.
        m_dos.writeByte(transactions.size());
        for (TransactionDetail transaction : transactions) {
            X_writeTransaction(transaction);
        }
    }

    private void X_writeTransaction(TransactionDetail transaction) throws IOException {
        X_writeString(transaction.m_name);
        m_dos.writeLong(transaction.m_start);
        m_dos.writeLong(transaction.m_end);
        m_dos.writeLong(transaction.m_duration);
        m_dos.writeInt(transaction.m_result);
    }
    
    private void X_writeString(String str) throws IOException {
        ByteTokenUtils.writeString(m_dos, m_stringTokens, str);
    }
    
    /**
     * Closes the stream given to the constructor; the token cache is closed separately by
     * IterationDataCacheWriter.
     */
    public void close() throws IOException {
        m_dos.close();
    }

}
