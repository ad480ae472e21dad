/*
 * Workspace-level TestContext that sends console output to its own TestConsole and shows input
 * prompts as non-modal dialogs over the workbench window's frame. The registered console writer
 * reads m_console on every write, so once deleteConsole has run, output is dropped instead of
 * written. getInput picks a single-field panel, a multi-field panel or no panel, depending on how
 * many properties are given. Two static mappers convert the mode going into the pane and the
 * option coming back out. createGHTesterJobData records the last task it was given, and
 * getTestTask returns it.
 */
package com.talnoro.ghTester.gui.workspace;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.console.model.TestConsole;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.MultipleInputPanel;
import com.talnoro.ghTester.gui.SingleInputPanel;
import com.talnoro.ghTester.project.SystemIterationVariable;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.swing.ui.NonModalOptionPane;

import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * SubContext implementation for general tasks performed in the workspace.
 */
public class WorkspaceContext extends TestContext implements JobData.JobDataConsoleProvider {
	
	/**
	 * Maps 0 to 1 and every other value to 2; for example, 1 becomes 2.
	 */
	public static int convertToNonModalOptionPaneMode(int optionPaneMode) {
		int result;
		switch (optionPaneMode) {
			case 0:
				result = 1;
				break;
			case 2:
				result = 2;
				break;
			default:
				result = 2;
		}
		return result;
	}
	
	/**
	 * Maps 0 to 0, 1 to 1 and 3 to 2. Both 2 and any unlisted value, for example 7, become -1.
	 */
	public static int convertFromNonModalOptionPaneReturnOption(int returnOption) {
		int result;
		switch (returnOption) {
			case 0:
				result = 0;
				break;
			case 1:
				result = 1;
				break;
			case 2:
				result = -1;
				break;
			case 3:
				result = 2;
				break;
			default:
				result = -1;
		}
		return result;
	}
	
	/**
	 * Set to null only by deleteConsole, after which getConsole and getTestConsole return null.
	 */
	private TestConsole m_console = new TestConsole();
	
	/** the parent is the ghTester main window */
	private final IWorkbenchWindow m_workbenchWindow;

	private TestTask testTask;
	
	public WorkspaceContext(Context parentExecutionContext, CompileContext compileContext, Project projectNodeConfig, IWorkbenchWindow workbenchWindow) {
		super(parentExecutionContext, compileContext, projectNodeConfig);
		m_workbenchWindow = workbenchWindow;

		// The preference defaults to false, so debug-level console output is off unless it is set.
		if(WorkspacePreferences.getInstance().getPreference ("Workspace.consoleDebuggingEnabled", false)) {
			setConsoleWriterLevel(ConsoleWriter.Level.DEBUG);
		}

		addConsoleWriter(new ConsoleWriter() {

			@Override
			public void writeToConsole(ConsoleEvent event) {
				// Reads the field once so the null check and the write use the same reference,
				// even if deleteConsole runs in between.
				TestConsole console = m_console;
				if (console != null) {
					console.writeln(event);
				}
			}
			
		});
	}

	@Override
	public int getInput(Map<String,String> properties, int mode, String title, String message, long timeout) {
		NonModalOptionPane pane 	= new NonModalOptionPane();
		Icon icon 			= (Icon)UIManager.get("OptionPane.questionIcon"); //$NON-NLS-1$

		// ADDED TO MANAGE THE MESSAGE IF WE ARE IN A ALTERNATE ITERATION
		try{
			// When the iteration number is above zero it is added to the title; for example,
			// "Input" at iteration 3 becomes "Input - Iteration (3)". Any exception while reading
			// it is swallowed and the title is left unchanged.
			SystemIterationVariable siv = (SystemIterationVariable) getTagDataStore().getSystemVariable("TEST/ITERATION/NUMBER");
			if (siv.getIterationNumber() > 0) {
				title += new StringBuilder(" - Iteration (").append(siv.getIterationNumber()).append(")").toString();
			}
		} catch (Exception ignored) {
		}

		int option;
		// A null or empty map shows the dialog with no input panel.
		if(properties != null && properties.size() > 0) {
			if (properties.size() == 1) {
				String propName = X_getFirstPropertyName(properties);
				SingleInputPanel sip = new SingleInputPanel(propName, properties.get(propName));

				option = pane.showDialog(
						m_workbenchWindow.getFrame(), 
						sip, 
						icon, 
						title,
						message, 
						convertToNonModalOptionPaneMode(mode),
						timeout);
				// The panel's value is written back into the caller's map whatever option the
				// dialog returned.
				properties.put(propName, sip.getValue());

			} else {
				MultipleInputPanel inputPanel = new MultipleInputPanel(properties);
				// The panel listens to the pane only while the dialog is showing and is removed
				// right after it returns.
				pane.addNonModalOptionPaneListener(inputPanel);
				option = pane.showDialog(
						m_workbenchWindow.getFrame(), 
						inputPanel, 
						icon, 
						title,
						message,
						convertToNonModalOptionPaneMode(mode),
						timeout);			
				pane.removeNonModalOptionPaneListener(inputPanel);
			}
			
		} else {
			option = pane.showDialog(
					m_workbenchWindow.getFrame(), 
					null, 
					icon, 
					title,
					message, 
					convertToNonModalOptionPaneMode(mode),
					timeout);
		}
		return convertFromNonModalOptionPaneReturnOption(option);
	}
	
	public TestConsole getTestConsole () {
		return m_console;
	}
	
	/**
	 * Returns the first key in the map's iteration order, or null for an empty map. It is only
	 * called when the map has exactly one entry.
	 */
	private String X_getFirstPropertyName(Map<String,String> props) {
		for(Iterator<String> i=props.keySet().iterator(); i.hasNext(); ) {
			return i.next();
		}
		return null;
	}
	

	@Override
	public JobData createGHTesterJobData(TestTask tt) {
		// Each call replaces the stored task, so getTestTask returns the most recent one.
		testTask = tt;
		return new JobData(tt, this);
	}

	@Override
	public Console getConsole () {
		return m_console;
	}

	public void deleteConsole () {
		this.m_console = null; 
	}
	
	public TestTask getTestTask() {
		return testTask;
	}

  
}
