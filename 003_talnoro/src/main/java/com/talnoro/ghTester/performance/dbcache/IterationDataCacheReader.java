/*
 * Replays an iteration cache file: process reads records one after another through
 * IterationDataCacheRecordReader, resolves tokenized strings with the token file's reader, and
 * hands each record to ResultsWriter.saveDistributedTestData until the data stream ends. close
 * shuts only the data stream, while delete removes both the data file and the token file.
 */
package com.talnoro.ghTester.performance.dbcache;

import com.talnoro.ghTester.performance.db.TransactionDetail;
import com.talnoro.ghTester.results.model.ResultsWriter;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IterationDataCacheReader implements CacheReader {
    
    private final File m_dataFile;
    private final File m_tokenFile;
    private final TokenCacheReader<Byte, String> m_stringTokens;
    private final DataInputStream m_dis;
    
    private long m_iterationsRead = 0;
    
    /**
     * Builds the token lookup first and then opens the data stream; either step can throw
     * IOException, in which case no reader is made.
     */
    private IterationDataCacheReader(File tokenFile, File dataFile) throws IOException {
        m_tokenFile = tokenFile;
        m_dataFile = dataFile;
        
        m_stringTokens = TokenCacheReader.createByteToString(tokenFile);
        
        m_dis = FileUtils.createInputStream(dataFile);
    }
    
    /**
     * Takes the token file first and the data file second, the order in which
     * IterationDataCacheWriter.createCacheReader passes them.
     */
    public static IterationDataCacheReader create(File tokenCache, File iterationCache) throws IOException {
        return new IterationDataCacheReader(tokenCache, iterationCache);
    }
    
    @Override
    public long getProcessedCount() {
        return m_iterationsRead;
    }

    @Override
    public void close() {
        try {
            m_dis.close();
        } catch (IOException ioe) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to close iteration data cache stream", ioe);
        }
    }
    
    @Override
    public void delete() {
        // The return values of both deletes are ignored, so a file that could not be removed goes
        // unreported.
        m_dataFile.delete();
        m_tokenFile.delete();
    }

    @Override
    public void process(final ResultsWriter resultsWriter) throws IOException {
        IterationDataCacheRecordReader.IterationDataHandler handler = new IterationDataCacheRecordReader.IterationDataHandler() {
            @Override
            public void processIterationData(long dtfk,
                    long iterNum,
                    long tdRow,
                    long start,
                    long finish,
                    long duration,
                    int iterResult,
                    List<TransactionDetail> transactions) {
                
                resultsWriter.saveDistributedTestData(dtfk, iterNum, tdRow, start, finish, duration, iterResult, transactions);
            }
        };
        
        // The stream holds no record count, so reading stops at the EOFException; one thrown
        // partway through a record also ends the loop, and that partial record is neither passed
        // on nor counted.
        try {
            while (true) {
                IterationDataCacheRecordReader.readIterationData(handler, m_dis, m_stringTokens);
                ++m_iterationsRead;
            }

        } catch (EOFException eofe) {
            // we are done
        }
    }

}
