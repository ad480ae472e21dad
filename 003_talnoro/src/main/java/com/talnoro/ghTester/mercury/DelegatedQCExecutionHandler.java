/*
 * Handles a Quality Center execution request inside the running tester GUI. process compares the
 * requested project file with the project loaded in the workspace. On a match it hands the request
 * to executeInCurrentProject. Otherwise it may ask the user first, then either restarts the
 * workbench with the request's argument string or records a user cancel. Execution can refresh the
 * project first, then runs CmdLineMercury.execute on a separate QCExecution thread and reports any
 * non-zero code through writeErrorStatusToOutputFile, which writes a single ||code||message line.
 */
package com.talnoro.ghTester.mercury;

import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class DelegatedQCExecutionHandler {
    /**
     * May be null, in which case the project check reports no match.
     */
    private final GHTesterWorkspace m_workspace;

    public DelegatedQCExecutionHandler(GHTesterWorkspace workspace) {
        m_workspace = workspace;
    }

    public void process(final QCExecutionArgs qcArgs) {
        QCLogger.log(Level.INFO, qcArgs.toString());
        // check project
        if (!X_projectCurrentlyOpenIsProjectReferenced(qcArgs.getProjectPath())) {
            QCLogger.log(Level.FINEST,
                "Project loaded does not match project required.");
            // With prompting off, choice stays 0, which equals JOptionPane.YES_OPTION, so a
            // mismatched project leads straight to a restart without asking.
            int choice = 0;
            if (qcArgs.isPromptOnLoad()) {
                StringBuilder sb = new StringBuilder();
                sb.append(MessageFormat.format(
                    GHMessages.GHTesterGUIApplication_theLinkYouwish,
                    qcArgs.getProjectFileName()));
                choice = GeneralGUIUtils.showConfirm(sb.toString(),
                    GHMessages.GHTesterGUIApplication_closeCurrentProject,
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                            .getFrame());
            }
            switch (choice) {
                case JOptionPane.YES_OPTION:
                    QCLogger.log(Level.INFO, "Restarting Tester using: "
                            + qcArgs.getArgString());
                    // The request is not run here; its argument string is passed to the restart
                    // instead.
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                            .restart(qcArgs.getArgString());
                    break;
                case JOptionPane.NO_OPTION:
                    QCLogger.log(Level.INFO,
                            "User chose not to load required project.");
                    // Records the cancel so the caller finds USER_CANCEL in the output file
                    // instead of no result.
                    writeErrorStatusToOutputFile(qcArgs.getOutputPath(),
                        MecuryErrorFlag.USER_CANCEL,
                        "The RIT user chose not to load required project.");
                default:
                    break;
            }
        } else {
            executeInCurrentProject(qcArgs);
        }
    }

    /**
     * Returns as soon as the thread starts. The caller only learns the outcome through the output
     * file, written either by execute's tear-down or by the error path below.
     */
    public void executeInCurrentProject(final QCExecutionArgs qcArgs) {
        QCLogger.log(Level.INFO, "Running test in current instance of Tester");

        // The refresh happens only for the first test of a batch that asked for one. It runs on
        // the calling thread and completes before the execution thread is created.
        if (qcArgs.isRefreshProject() && qcArgs.isFirstTest()) {
            X_refreshProject();
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                QCLogger.log(Level.FINEST, "Now in spawned thread (QCExecution).");
                CmdLineMercury qc = new CmdLineMercury();
                QCLogger.log(Level.INFO, "Executing test using CmdLineMercury.");
                // Runs on the spawned thread, so the caller of executeInCurrentProject is not held
                // up by the test run.
                int retVal = qc.execute(m_workspace.getProject(),
                    qcArgs.getRunId(), qcArgs.getEnvironment(),
                    qcArgs.getOutputPath(), qcArgs.getTestSetName(),
                    qcArgs.getTestName());
                // Codes without a case here, for example INVALID_PARAMETER_VALUE for blank
                // parameters, are still written, with an empty message.
                if (retVal != 0) {
                    String message = "";

                    // Cases match exact values only, so a code with several bits set, such as two
                    // flags combined with OR, also falls to default.
                    switch (retVal) {
                    case MecuryErrorFlag.INVALID_TEST_RESOURCE:
                        message = "The RIT resource id was not found in the project: ["
                                + qcArgs.getRunId() + "]";
                        break;
                    case MecuryErrorFlag.INVALID_ENVIRONMENT:
                        message = "The specified environment is invalid: ["
                                + qcArgs.getEnvironment() + "]";
                        break;
                    case MecuryErrorFlag.INVALID_PROJECT:
                        message = "The specified project is invalid or does not exist.";
                        break;
                    case MecuryErrorFlag.NOT_PERMITTED:
                        message = "User does not have RIT permissions to execute the resource.";
                        break;
                    default:
                        break;
                    }
                    QCLogger.log(Level.INFO, message + " [" + retVal + "]");
                    // Deletes the output file and writes it anew, so this replaces whatever the
                    // file already held, including anything written during execute.
                    writeErrorStatusToOutputFile(qcArgs.getOutputPath(),
                        retVal, message);
                } else {
                    QCLogger.log(Level.INFO,
                            "Test execution completed with success status.");
                }
            }
        }, "QCExecution");

        QCLogger.log(Level.FINEST, "Spawning thread (QCExecution) to execute test.");
        thread.start();
        QCLogger.log(Level.FINEST, "Thread (QCExecution) started.");

    }

    /**
     * Refreshes the whole project tree from disk to unlimited depth and blocks until the job ends,
     * with a progress dialog shown while it runs.
     */
    private void X_refreshProject() {
        QCLogger.log(Level.INFO, "Refreshing the project.");
        JobInfo jobInfo = new JobInfo("Refresh Project QC",
            "Please wait while the project is refreshed...",
            ImageRegistry.getImage(SharedImages.REFRESH));

        ProgressDialogBuilder builder = new ProgressDialogBuilder(jobInfo);
        builder.delays(500, 1000);

        builder.build().invokeAndWait(new Job("Refresh Project QC") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    m_workspace.getProject().getRoot()
                            .refreshLocal(IFolder.DEPTH_INFINITE, monitor);
                } catch (CoreException e) {
                    // A CoreException is rethrown unchecked instead of being returned as an error
                    // status.
                    throw new RuntimeException(e);
                }
                return Status.OK_STATUS;
            }
        });
        QCLogger.log(Level.INFO, "Project refresh complete.");
    }

    /**
     * Checks whether the project file path coming in refers to the project
     * currently loaded in the workspace. Returns false if there is no
     * workspace.
     */
    private boolean X_projectCurrentlyOpenIsProjectReferenced(
            String projectFilePath) {
        if (m_workspace == null) {
            return false;
        }
        // File.equals compares abstract paths, not canonical ones, so the same project reached
        // through a different relative path does not match.
        File referencedProjectFile = new File(projectFilePath);
        File currentWorkingProjectFile = new File(m_workspace.getProject().getProjectFilePath());
        return referencedProjectFile.equals(currentWorkingProjectFile);
    }

    /**
     * Used when the request arguments could not be parsed; without an output path, the failure can
     * only be logged.
     */
    public static void writeErrorStatusToOutputFile(QCExecutionArgs.ParseException exception) {
        if (exception.getOutputPath() == null) {
            QCLogger.log(
                Level.SEVERE,
                "The 'output' parameter could not be parsed for the Quality Center execution request.");
        } else {
            writeErrorStatusToOutputFile(exception.getOutputPath(),
                exception.getReturnCode(), exception.getMessage());
        }
    }

    /**
     * Writes one line of the form ||code||message with the code in decimal. For example,
     * USER_CANCEL (0x400) with its message becomes "||1024||The RIT user chose not to load
     * required project.".
     */
    public static void writeErrorStatusToOutputFile(String outputFilePath,
            int retVal, String message) {

        QCLogger.log(Level.FINEST, "Writing error to output file ("
                + retVal + "): " + message);
        PrintWriter pw = null;
        try {
            File outFile = new File(outputFilePath);
            if (outFile.exists()) {
                outFile.delete();
            }
            pw = new PrintWriter(new FileOutputStream(outFile));
            pw.format("||%d||%s\n", retVal, message);
        } catch (FileNotFoundException e) {
            QCLogger.log(Level.SEVERE,
                "Failed to write to output file during Quality Center execution request.",
                e);
        } finally {
            if (pw != null) {
                pw.flush();
                pw.close();
            }
        }
    }
}
