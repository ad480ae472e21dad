/*
 * Contract for replaying a cached file into a ResultsWriter, then closing it and deleting its
 * files.
 */
package com.talnoro.ghTester.performance.dbcache;

import com.talnoro.ghTester.results.model.ResultsWriter;

import java.io.IOException;

public interface CacheReader {

    void process(ResultsWriter resultsWriter) throws IOException;

    long getProcessedCount();

    void close();

    void delete();

}
