package com.talnoro.ghTester.project.customreports;

/**
 * Registry listener called on change of contents of the registry
 */
public interface CustomReportRegistryListener {

    /**
     * Report added event
     * @param report
     */
    void reportAdded(CustomReportSettings report);

    /**
     * Report removed event
     * @param report
     */
    void reportRemoved(CustomReportSettings report);

    /**
     * Report changed event
     *
     * @param report
     */
    void reportChanged(CustomReportSettings report);
}
