/*
 * Runs once a project has been fetched from source control and the workspace should open it.
 * validateArguments checks that the first two arguments are a project name and an existing project
 * directory. execute trims them and hands them to an inner Runnable, which always runs on the
 * Swing event thread. That Runnable adds and opens the project in the WorkspaceChooser. Only if
 * that succeeds does it unregister the fetched-project command and tell the ToolsApplication
 * singleton to close the tools app.
 */
package com.talnoro.ghTester.tools;

import com.talnoro.ghTester.gui.workspace.WorkspaceChooser;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.tools.Command;
import com.talnoro.tools.MessageType;

import java.io.File;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

/**
 * Performs the necessary post processing once the project has been fetched from source control.
 */
public class PostProjectFetchedCommand implements Command {

    /**
     * Receives the fetched project; it is used only from the inner Runnable, so all workspace
     * changes happen on the Swing event thread.
     */
    private final WorkspaceChooser workspaceChooser;
    public PostProjectFetchedCommand(WorkspaceChooser workspaceChooser) {
        this.workspaceChooser = workspaceChooser;
    }

    @Override
    public void execute(String command, String[] arguments) throws Exception {
        // Indexes 0 and 1 are read without checks of their own, so at least two non-null entries
        // are required; surrounding whitespace is dropped here.
        String projectName = arguments[0].trim();
        String projectPath = arguments[1].trim();

        Runnable openProjectAndCloseToolsApplication = new OpenProjectAndCloseToolsApplicationRunnable(projectName, projectPath);
        // Runs at once when already on the event thread, otherwise queues the work; in both cases
        // the workspace change happens on the event thread.
        if(SwingUtilities.isEventDispatchThread()) {
            openProjectAndCloseToolsApplication.run();
        }else {
            SwingUtilities.invokeLater(openProjectAndCloseToolsApplication);
        }

   }

    @Override
    public void validateArguments(String[] arguments) throws IllegalArgumentException {
        // Shared by the three name and path messages so every error states the same expected
        // shape; entries beyond the second are accepted and ignored.
        final String expectation = "[projectName (String), projectPath (String)]";

        if(arguments.length < 2) {
            // Not enough parameters
            String exceptionMessage = new StringBuilder("Not enough arguments supplied, expected: ")
                                               .append(expectation)
                                               .append(", however received: ")
                                               .append(Arrays.toString(arguments))
                                               .toString();

            throw new IllegalArgumentException(exceptionMessage);
        }

        String projectNameArgument = arguments[0];
        // StringUtils.isEmpty counts only null and "" as empty, so a name made only of spaces
        // passes this check.
        if(StringUtils.isEmpty(projectNameArgument)) {
            String exceptionMessage = new StringBuilder("Null or empty project name supplied, expected: ")
                                               .append(expectation)
                                               .append(", however received: ")
                                               .append(Arrays.toString(arguments))
                                               .toString();
            throw new IllegalArgumentException(exceptionMessage);
        }

        String projectPathArgument = arguments[1];
        if(StringUtils.isEmpty(projectPathArgument)) {
            String exceptionMessage = new StringBuilder("Null or empty project path supplied, expected: ")
                                              .append(expectation)
                                              .append(", however received: ")
                                              .append(Arrays.toString(arguments))
                                              .toString();
            throw new IllegalArgumentException(exceptionMessage);
        }

        // The path is checked untrimmed, so it must name an existing entry exactly as supplied.
        File suppliedProjectRoot = new File(projectPathArgument);
        if(!suppliedProjectRoot.exists()) {
            throw new IllegalArgumentException(new StringBuilder("Supplied project root: ").append(projectPathArgument).append(" could not be found").toString());
        }

        // A path that exists but is a plain file is rejected, e.g. "/tmp/a.txt" fails here after
        // passing the exists check above.
        if(!suppliedProjectRoot.isDirectory()) {
            throw new IllegalArgumentException(new StringBuilder("Supplied project root: ").append(projectPathArgument).append(" was not a directory").toString());
        }
    }

    private final class OpenProjectAndCloseToolsApplicationRunnable implements Runnable {

        private final String projectPath;
        /**
         * Only the path is kept; the name argument is accepted but not stored.
         */
        private OpenProjectAndCloseToolsApplicationRunnable(String projectName, String projectPath) {
            this.projectPath = projectPath;
        }

        @Override
        public void run() {
            // If addSelectAndOpenProject throws ProjectException, the command removal and closeApp
            // below are skipped, so the tools app stays open and the command stays registered.
            try{
                // First Open the Project
                workspaceChooser.addSelectAndOpenProject(new File(projectPath));

                // Finally close the Eclipse App, THIS MUST BE THE LAST THING WE DO!
                ToolsApplication.getInstance().removeCommand(MessageType.FETCHED_PROJECT.getCommand());
                ToolsApplication.getInstance().closeApp();

            }catch(ProjectException e) {
                // TODO: work out what to do in this case
                e.printStackTrace();
            }
        }
    }
}
