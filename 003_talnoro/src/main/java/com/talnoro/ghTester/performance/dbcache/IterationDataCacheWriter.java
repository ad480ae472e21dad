/*
 * Caches iteration results in a temporary file instead of the database. Each
 * saveDistributedTestData call captures its arguments in a task, and the single background thread
 * of CacheWriter writes that task through IterationDataCacheRecordWriter, with names coded by a
 * token cache kept in a sibling file. close, inherited from CacheWriter, drains the queue before
 * closeStreams runs, and createCacheReader opens a reader over the same two files.
 */
package com.talnoro.ghTester.performance.dbcache;

import com.talnoro.ghTester.performance.db.TransactionDetail;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;

public class IterationDataCacheWriter extends CacheWriter {

    private final TokenCacheWriter<Byte, String> m_stringTokens;
    private final IterationDataCacheRecordWriter m_iterationDataWriter;

    private final File m_cacheFile;
    private final File m_tokenFile;

    private IterationDataCacheWriter(File cacheFile, File tokenFile) throws IOException {
        m_cacheFile = cacheFile;
        m_tokenFile = tokenFile;
        
        m_stringTokens = TokenCacheWriter.createByteToStringCache(tokenFile);
        m_iterationDataWriter = new IterationDataCacheRecordWriter(new DataOutputStream(new FileOutputStream(cacheFile)), m_stringTokens);
    }
    
    public static IterationDataCacheWriter create() throws IOException {
        File iterationData = File.createTempFile("iterationCache", ".idc");
        // The token file keeps the temp file's path with .stc in place of .idc, so
        // iterationCache123.idc pairs with iterationCache123.stc.
        File tokenCache = FileUtils.replaceExtension(iterationData, "idc", "stc");

        // If either stream fails to open, both files are removed before the exception is rethrown.
        try {
            return new IterationDataCacheWriter(iterationData, tokenCache);
        }  catch (IOException ioe) {
            if(iterationData != null) {
                iterationData.delete();
            }
            if(tokenCache != null) {
                tokenCache.delete();
            }
            throw ioe;
        }
    }
    
    public File getCacheFile() {
        return m_cacheFile;
    }
    
    public File getTokenFile() {
        return m_tokenFile;
    }

    public void saveDistributedTestData(Long dtFK,
            final long iterNum,
            final long tdRow,
            final long iterStart,
            final long iterEnd,
            final long iterDuration,
            final int iterResult,
            final Collection<TransactionDetail> transactions) {

        IterationDataWriteTask job = new IterationDataWriteTask();
        // Unboxing dtFK here throws NullPointerException on the caller's thread when it is null.
        job.dtFK = dtFK;
        job.iterNum = iterNum;
        job.tdRow = tdRow;
        job.iterStart = iterStart;
        job.iterEnd = iterEnd;
        job.iterDuration = iterDuration;
        job.iterResult = iterResult;
        // The collection is stored, not copied, and is written later on the background thread, so
        // the caller must not change it after this call.
        job.transactions = transactions;

        // Throws RejectedExecutionException once close has shut the executor down.
        submit(job);
    }

    @Override
    protected void closeStreams() {
        // Each close is tried separately, so a failure closing the token cache still lets the data
        // stream close.
        try {
            m_stringTokens.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        try {
            m_iterationDataWriter.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public CacheReader createCacheReader() throws IOException {
        return IterationDataCacheReader.create(m_tokenFile, m_cacheFile);
    }

    private class IterationDataWriteTask extends CacheWriteTask {
        long dtFK;
        long iterNum;
        long tdRow;
        long iterStart;
        long iterEnd;
        long iterDuration;
        int iterResult;
        Collection<TransactionDetail> transactions;

        @Override
        protected void doWrite() throws IOException {
            m_iterationDataWriter.cacheIterationData(dtFK, iterNum, tdRow, iterStart, iterEnd, iterDuration, iterResult, transactions);
        }
    }

}
