package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.eclipse.ui.IWorkbench;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.File;

/**
 * Base DBSimulationDataEditor
 *
 */
public abstract class DBSimulationDataEditor {

    /** logging */
    private static final Logger logger = LoggerFactory.getLogger(DBSimulationDataEditor.class);

    /**
     * Starts an edit and returns its file.
     */
    public abstract File launchEdit();
    
    /**
     * Ends the edit and returns a report of the result.
     */
    public abstract JDBCReport completeEdit();
    
    /**
     * Find a workbench (for UI related operations). If no workbench is available, return null.
     *
     * @return The workbench (null if none found).
     */    
    protected IWorkbench findWorkbench() {
        // A failed workbench lookup is logged and turned into null, so callers must handle null
        // when no workbench is running.
        try {
            return PlatformUI.getWorkbench();
        }
        catch (Exception e1) {
            logger.log(Level.WARNING,"No workbench available"); //$NON-NLS-1$
            return null;
        }
    }
    
}
