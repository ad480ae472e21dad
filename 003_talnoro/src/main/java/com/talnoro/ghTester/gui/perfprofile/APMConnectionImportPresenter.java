package com.talnoro.ghTester.gui.perfprofile;

import com.talnoro.ghTester.applicationperformancemanagement.APMImportException;
import com.talnoro.ghTester.resources.perfprofile.APMExtractor;

/**
 * Import-side presenter for one APM connection. Callers must see hasNext return true before making
 * the blocking getCSVData call.
 */
public interface APMConnectionImportPresenter {
    /**
     * Fetches the data from APM with the parameters provided.
     * It returns that as a CSVData, with header and rows.
     *
     * It is a blocking call: so a progress bar needs to be wrapped around it.
     * You cannot call that function if the wizard has not been validated.
     *
     * @return the parsed data.
     */
    APMExtractor.CSVData getCSVData() throws APMImportException;


    /**If the wizard panel contains enough information to import, it returns true.    */
    boolean hasNext();
}
