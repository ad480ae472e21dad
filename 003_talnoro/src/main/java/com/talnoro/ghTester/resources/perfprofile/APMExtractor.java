package com.talnoro.ghTester.resources.perfprofile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Pulls collected data from an APM as a header plus rows.
 */
public interface APMExtractor {

    /**
     * Contains the collected information from an APM.
     */
    public static class CSVData {
        /**
         * Each row maps a header name to its value.
         */
        public List<String> header = new ArrayList<String>();
        public List<Map<String, String>> rows = new LinkedList<Map<String, String>>();
    }

    /**
     * This is the opaque interface the caller will pass around to identify the individual APM data they want to retrieve.
     */
    public interface DataIdentifier {
    }

    /**
     * Gets the data from the APM.
     * @param id identifies the APM data to retrieve
     */
    CSVData get(DataIdentifier id) throws IOException, HttpClientException, ProcessingException;
}
