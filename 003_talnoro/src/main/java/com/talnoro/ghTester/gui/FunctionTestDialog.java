package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.SynchroniseAction;
import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.engine.TaskListener;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.NullResultsWriter;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.BasicActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.function.FunctionAction;
import com.talnoro.ghTester.runtime.actions.function.FunctionProperties;
import com.talnoro.ghTester.runtime.actions.iterateaction.IterateAction;
import com.talnoro.ghTester.runtime.actions.iterateaction.OnceIterator;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.edittime.EditTimeStoreProvider;
import com.talnoro.tags.edittime.UIProperties;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.mozilla.javascript.Undefined;

/**
 * This is the dialog which is used to get the output of a function when the
 * user performs a test. It is a TestDialog that allow interaction and breaking
 * the test.
 */
public class FunctionTestDialog extends GenericTestDialog {

    /** The test that we are running. */
    private TestTask      m_testTask             ;
    /** This is used to display the output. */
    private JTextArea     m_stdOutTextArea       ;
    /**
     * Receives the function's output during the run. The task listener reads it once an iteration
     * ends.
     */
    private final TestFieldActionGroup m_testFieldActionGroup = new TestFieldActionGroup();

    /**
     * Constructor
     *
     * @param parent
     *            the parent window
     * @param functionName
     *            the name of the function
     * @param project
     *            the project
     * @param editStore
     *            the edit time datastore
     * @param command
     *            the command to be Run
     * @param evalType
     *            the scripting language to evaluate the command
     */
    public FunctionTestDialog(Window parent, String functionName, Project project,
            TagDataStore editStore, String command, String evalType) {

        super(parent, MessageFormat.format(
                GHMessages.FunctionTestDialog_testOutput, functionName),
                CLOSE_ONLY);

        X_setupDialog();

        // The test starts here, before the caller packs and shows the dialog. Results reach the
        // text area later through the task listener.
        x_runTest(project, command, functionName, editStore, evalType);
    }

    /**
     * Setup the dialog.
     */
    private void X_setupDialog() {
        final double sizeMP[][] = { { 5, TableLayout.FILL,
                        5 }, // Columns
                        { 5, TableLayout.FILL, 5,
                                        TableLayout.PREFERRED, 5,
                                        TableLayout.PREFERRED,
                                        5 }// Rows
                };

        final Container cp = getContentPane();
        final JPanel mainPanel = new JPanel(new TableLayout(sizeMP));

        JScrollPane scrollPaneOut;
        JScrollPane scrollPaneExp;
        JPanel stdOutPanel = new JPanel(new BorderLayout());
        stdOutPanel.setBorder(BorderFactory
                .createTitledBorder(GHMessages.FunctionTestDialog_output));

        m_stdOutTextArea = new JTextArea(10, 43);
        m_stdOutTextArea.setLineWrap(true);
        m_stdOutTextArea.setWrapStyleWord(true);
        m_stdOutTextArea.setEnabled(false);
        m_stdOutTextArea.setEditable(false);
        scrollPaneOut = new JScrollPane(m_stdOutTextArea);
        stdOutPanel.add(scrollPaneOut, BorderLayout.CENTER);

        JPanel expPanel = new JPanel(new BorderLayout());
        expPanel.setBorder(BorderFactory
                .createTitledBorder(GHMessages.FunctionTestDialog_exception));

        m_expTextArea = new JTextArea(5, 43);
        m_expTextArea.setLineWrap(true);
        m_expTextArea.setWrapStyleWord(true);
        m_expTextArea.setEnabled(false);
        m_expTextArea.setEditable(false);
        scrollPaneExp = new JScrollPane(m_expTextArea);
        expPanel.add(scrollPaneExp, BorderLayout.CENTER);

        mainPanel.add(stdOutPanel, "1,1");
        mainPanel.add(expPanel, "1,3");

        cp.add(mainPanel);
    }

    /**
     * Do Handle the OK button.
     */
    @Override
    protected void onOK() {
        // Set the test to terminate
        if (m_testTask.isRunning()) {
            // Stops a task still running in its own thread, so closing the dialog does not leave
            // the function executing.
            m_testTask.terminate();
        }

        super.onOK();
    }

    /**
     * The main function that runs the test.
     *
     * @param project
     *            the project
     * @param command
     *            the command to be run
     * @param functionName
     *            the function identifier
     * @param editStore
     *            the tag store. This is used to get any tag values
     * @param evalType
     *            the scripting language to evaluate the command
     */
    private void x_runTest(final Project project, String command,
            String functionName, TagDataStore editStore, String evalType) {
        // Create a test context. Needed to run the function.
        TestContext tc = new TestContext(new CompileContext(
                new NullResultsWriter(),
                false),
                editStore,
                project);
        // Sends the function's console output to this dialog.
        tc.addConsoleWriter(getConsoleWriter());

        m_testTask = X_createTask(tc, new FunctionAction(
                new BasicActionDefinitionDescriptor(functionName),
                new FunctionProperties(
                    command,
                    evalType,
                    m_testFieldActionGroup)));

        // Listener on the task. This allows us to determine when we have
        // finished iterating and that the result can be displayed.
        m_testTask.addTaskListener(new TaskListener() {
            @Override
            public void taskStatus(TaskEvent e) {
                // Only show the result when an iteration finishes without failing.
                if (e.getEventType() == TaskEvent.TASK_COMPLETE
                        && m_testTask.getIterationStatus() != Status.FAILED) {
                        m_stdOutTextArea.setEnabled(true);
                        Object rval = m_testFieldActionGroup.getOutput();
                        // Undefined is the Rhino value for a script that yields no result. In that
                        // case a message is shown instead of appending text.
                        if (rval instanceof Undefined) {
                                JOptionPane
                                        .showMessageDialog(
                                                FunctionTestDialog.this,
                                                GHMessages
                                                        .FunctionTestDialog_theScript);
                        }
                        else {
                                 // A null output is shown as the text "null".
                                 m_stdOutTextArea.append(String.valueOf(rval));
                        }
                }
            }
        });

        // Now run it
        m_testTask.executeInOwnThread();
    }

    /**
     * This creates the task that we will run.
     *
     * @param context
     *            the test context
     * @param actions
     *            the actions or action nodes to run
     * @return a new task
     */
    @SuppressWarnings("unchecked")
    private TestTask X_createTask(TestContext context, Object... actions) {
        // The tree runs a Synchronise action, then one iteration holding the given actions, then a
        // final Synchronise action.
        Node<Action> root = new Node<Action>();

        // Synchronise action first
        root.addNode(new SynchroniseAction());

        // OnceIterator runs the children a single time.
        Node<Action> child = root.createNode(new IterateAction(new OnceIterator(), true) {
            // Logging is turned off for this single iteration.
            @Override
            protected boolean isLogging(TestTask testTask) {
                return false;
            }

        });
        for (Object action : actions) {
            if (action instanceof Node) {
                // A Node is added as a whole subtree. Anything that is neither a Node nor an
                // Action throws ClassCastException.
                child.addNode((Node) action);
            } else {
                child.addNode((Action) action);
            }
        }

        // Synchronise action last
        root.addNode(new SynchroniseAction());

        // Runs with the security token of the project definition the context belongs to.
        return new TestTask(ActionNodeProvider.class, root, context, null, context.getProject().
            getProjectDefinition().getSecurityToken());
    }


    /**
     * This is the method that we would call from outside. Basically this is
     * what launches the dialog and runs the test.
     *
     * @param project
     *            the project
     * @param component
     *            the component which called this
     * @param store
     *            the tag store
     * @param text
     *            the text of function
     * @param evalType
     *            the scripting language to evaluate the command
     */
    public static void doFunctionTest(Project project, Component component,
            TagDataStore store, String text, String evalType) {

        // Prompts for tag values over every name in the store before running. If the prompt is
        // dismissed, nothing is run.
        UIProperties ep = new UIProperties(component,
                FunctionDefinition.getTechnicalDescription(text, null),
                GHMessages.FunctionTestDialog_runTest,
                GHMessages.FunctionTestDialog_inputTagDialogDescription);
        TagDataStore editStore = EditTimeStoreProvider.showEditTimeStore(store,
                ep, store.getNames());

        // Get out if the dialog was dismissed
        if (editStore == null) {
            return;
        }

        X_runTest(project, component, editStore, text, evalType);
    }

    /**
     * Run and display the function test.
     *
     * @param project
     *            the project
     * @param component
     *            the component which called this
     * @param editStore
     *            the edit time store
     * @param text
     *            the text of the function
     * @param evalType
     *            the scripting language to evaluate the command
     */
    private static void X_runTest(final Project project, Component component,
        TagDataStore editStore, String text, String evalType) {
        // Get the main window. This is required to determine other
        // window positions
        final Window main = SwingUtilities.windowForComponent(component);

        // The dialog title and the action name both come from the function text's technical
        // description.
        final FunctionTestDialog testDialog = new FunctionTestDialog(main,
                FunctionDefinition.getTechnicalDescription(text, null),
                project, editStore, text, evalType);

        // Modal, so setVisible blocks the caller until the dialog closes, while the test keeps
        // running in its own thread. DISPOSE_ON_CLOSE releases the dialog when it is closed.
        testDialog.setModal(true);
        testDialog.pack();

        // Make sure its in a sensible place
        GeneralGUIUtils.centreOnParent(testDialog, main);

        // Dispose of the dialog when it is closed
        testDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // All done. Now show to the world
        testDialog.setVisible(true);
    }

}
