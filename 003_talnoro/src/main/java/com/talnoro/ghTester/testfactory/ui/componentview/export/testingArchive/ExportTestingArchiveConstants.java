/*
 * Shared constants for the testing archive export: the node types that can be exported and the
 * user profile keys for the remembered export name and location.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.export.testingArchive;

import java.util.HashSet;
import java.util.Set;

final class ExportTestingArchiveConstants {
    
    private ExportTestingArchiveConstants() {}
    
    /**
     * Filled once in the static block below with the two exportable types.
     */
    static final Set<String> SUPPORTED_TYPES = new HashSet<String>();
    
    static final String TESTING_ARCHIVE_EXPORT_NAME = "testing_archive_export_name"; //$NON-NLS-1$
    static final String TESTING_ARCHIVE_EXPORT_LOCATION = "testing_archive_export_location"; //$NON-NLS-1$
    
    static {
        SUPPORTED_TYPES.add("test_suite_resource"); //$NON-NLS-1$
        SUPPORTED_TYPES.add("performance_test_resource"); //$NON-NLS-1$
    }
    
}
