/*
 * Launches an external results viewer for one stored result when this Swing action fires.
 * actionPerformed wraps the launch in an Eclipse Job that builds a command line and starts the
 * process without waiting for it. The command line is made from a directory read from a system
 * property, the fixed executable name, and the connection and result IDs kept since construction.
 * The job is handed to a ProgressDialog with cancel disabled. A missing directory or a failed
 * start becomes an ERROR status rather than an escaping exception.
 */
package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class TestDrive7ResultsAction extends AbstractAction {

    /**
     * File name joined onto the configured directory to form the executable path; it is formatted
     * with %s, so its toString value is what reaches the command line.
     */
    protected static final Object ORIGINAL_TEST_DRIVE_EXE = "OriginalSoftware.TestDrive.TestDrive.exe";
    private final String connectionId;
    private final String resultId;
    private final IWorkbenchWindow window;

    /**
     * The IDs go straight into command-line switches, so they are stored as given; window only
     * supplies the parent frame for the progress dialog.
     */
    public TestDrive7ResultsAction(String connectionId, String resultId, IWorkbenchWindow window) {
        putValue(Action.NAME, GHMessages.TestDrive7ResultsAction_viewTestDrive);

        this.connectionId = connectionId;
        this.resultId = resultId;
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        Job launchJob = new Job(GHMessages.TestDrive7ResultsAction_openingTestDriveV7) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // The install directory has no default: when the property is unset the job
                    // fails with a localized message instead of guessing a path.
                    String testDrive7Path = System.getProperty("greenhat.testdrive7.path");
                    if (testDrive7Path == null) {
                        throw new Exception(GHMessages.TestDrive7ResultsAction_theOriginalSW);
                    }

                    // Trimming removes stray spaces around the configured directory, which would
                    // otherwise become part of the executable path.
                    testDrive7Path = testDrive7Path.trim();

                    // For a directory of C:\Tools on Windows this gives C:\Tools\ followed by the
                    // executable name; File.separatorChar keeps the separator correct for the
                    // platform.
                    String executable = String.format("%s%c%s", testDrive7Path, File.separatorChar, ORIGINAL_TEST_DRIVE_EXE);
                    List<String> command = new ArrayList<>();
                    command.add(executable);
                    command.add("/Result");
                    command.add("/Connection:" + connectionId);
                    command.add("/ResultId:" + resultId);
                    // Each argument is its own list element, so ProcessBuilder passes the skin
                    // name, spaces included, as a single argument without extra quoting.
                    command.add("/SkinName:Office 2010 Blue");
                    command.add("/Editable");

                    ProcessBuilder pb = new ProcessBuilder(command);
                    // The process is started but not waited on, so the job reports success once
                    // the launch succeeds, not when the viewer exits.
                    pb.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    return new Status(IStatus.ERROR, TestDrive7ResultsAction.class.getName(), e.getMessage(), e);
                }

                return Status.OK_STATUS;
            }
        };

        ProgressDialog dialog = new ProgressDialog(window.getFrame(),
                                   new JobInfo(GHMessages.TestDrive7ResultsAction_openingResult,
                                               GHMessages.TestDrive7ResultsAction_launchingTestDriveV7,
                                               GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));

        // Cancel is turned off because run never checks the monitor, so it could not stop the
        // launch anyway.
        dialog.disableCancel();
        dialog.setDelay(250L, 2000L);
        dialog.invokeAndWait(launchJob);
    }
}
