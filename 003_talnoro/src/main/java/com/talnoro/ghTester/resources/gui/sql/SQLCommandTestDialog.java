/*
 * Modal dialog that runs one SQL command action and streams its console output into a read-only
 * text pane. The constructor lays out the output pane and close button, disables the button, and
 * starts the run. The run builds a test context from the supplied tag store and project, wraps the
 * properties in an SQLCommandAction using the connection pool registry of the project's current
 * environment, and executes it on its own thread. A task listener re-enables the close button when
 * the task reports completion.
 */
package com.talnoro.ghTester.resources.gui.sql;

import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.engine.TaskListener;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.DocumentConsole;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.sql.SQLCommandActionProperties;
import com.talnoro.ghTester.results.model.NullResultsWriter;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.BasicActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.SQLCommandAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;

/**
 * A dialog for testing an SQLCommandAction.
 */
public class SQLCommandTestDialog
extends
	JDialog {

	private final SQLCommandActionProperties m_properties;
	private final Project m_project;
	private final TagDataStore m_editStore;

	/**
	 * The console to display the output.
	 */
	private final DocumentConsole m_console = new DocumentConsole(new DefaultStyledDocument());

	/**
	 * Output window.
	 */
	private final JTextPane m_jtpOutput = new JTextPane();

	/**
	 * Close button.
	 */
	private final JButton m_jbClose = new JButton(GHMessages.SQLCommandTestDialog_close);

	/**
	 * Create one.
	 *
	 * @param props the properties used to configure the test
	 */
	public SQLCommandTestDialog(Component parent, SQLCommandActionProperties props, Project project, TagDataStore editStore) {
		super(GeneralGUIUtils.getWindowForParent(parent));
		m_editStore = editStore;
		m_project = project;
		m_properties = props;

		// The output pane shares the console's document, so every line written to the console
		// shows here.
		m_jtpOutput.setDocument(m_console.getDocument());
		m_jtpOutput.setEditable(false);

		X_layoutGUI();

		setTitle(GHMessages.SQLCommandTestDialog_sqlCommandTest1);
		setModal(true);
		// The size is fixed before centring, so the position is worked out from the final 300 by
		// 250 size.
		setSize(300, 250);
		GeneralGUIUtils.centreOnParent(this, GeneralGUIUtils.getWindowForParent(parent));
		// The window's own close control still disposes the dialog even while the close button is
		// disabled.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		m_jbClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		m_jbClose.setEnabled(false);
		// The run starts inside the constructor, before the caller shows the dialog. Because it
		// executes on its own thread, the constructor returns and output keeps arriving while the
		// modal dialog is open.
		X_runTest();
	}

	/**
	 * Layout the GUI components.
	 */
	private void X_layoutGUI() {
		JPanel main = new JPanel(new BorderLayout());

		main.add(new JScrollPane(m_jtpOutput), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(m_jbClose);

		main.add(buttonPanel, BorderLayout.SOUTH);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(main, BorderLayout.CENTER);
	}

	/**
	 * Run the test.
	 */
	private void X_runTest() {
        // Results go to a NullResultsWriter, and the tag values entered for the test come from
        // m_editStore.
        TestContext tc = new TestContext(new CompileContext(new NullResultsWriter(), false), m_editStore, m_project);
        // Each console event from the run is appended to the output as a new line.
        tc.addConsoleWriter(new ConsoleWriter() {
            @Override
            public void writeToConsole(ConsoleEvent event) {
            	m_console.writeln(event);
            }
        });

        TestTask testTask = TestTask.newInstance(
        		null,
        		tc,
        		new SQLCommandAction(
        				new BasicActionDefinitionDescriptor(GHMessages.SQLCommandTestDialog_sqlCommandTest2),
        				m_properties,
                        m_project.getDbConnectionPoolRegistry(m_project.getEnvironmentRegistry().getEnvironmentID()),
        				true, false, m_project),
        		m_project.getProjectDefinition().getSecurityToken());
        testTask.addTaskListener(new TaskListener() {
        	@Override
        	public void taskStatus(TaskEvent e) {
        		// enable the close button once the task has finished
        		if (e.getEventType() == TaskEvent.TASK_COMPLETE) {
        			m_jbClose.setEnabled(true);
        		}
        	}
        });

        testTask.executeInOwnThread();
	}
}
