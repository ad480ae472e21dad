/*
 * Runs a decision's expressions once, outside a real test, and shows which branch was taken. The
 * constructor lays out an output area and an exception area. It then builds a switch node holding
 * the decision action, with a stub action named true under the decision and one named false after
 * it under the switch. X_runTest registers the dialog's console writer and runs the tree on its
 * own thread. Each stub writes its name as a success event, so the output area reads true or
 * false, and closing the dialog terminates the task.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.BasicActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.DecisionAction;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.actions.SwitchAction;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleEventType;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DecisionTestDialog extends GenericTestDialog {

	private static final String TRUE_STRING = "true"; //$NON-NLS-1$
	private static final String FALSE_STRING = "false"; //$NON-NLS-1$
	
	private JTextArea m_stdOutTextArea;
	
	/**
	 * Set by X_runTest; it stays null if building the tree throws, so onOK only terminates a task
	 * that was started.
	 */
	private TestTask m_testTask;
	
	public DecisionTestDialog(final Window parent, final String actionName,  IApplicationItem item, TestContext tc, DecisionProperties properties) {
		super(parent, MessageFormat.format(GHMessages.DecisionTestDialog_testOutput, actionName), CLOSE_ONLY);
		X_setupDialog();
		try {
			
			BasicActionDefinitionDescriptor descriptor = new BasicActionDefinitionDescriptor(actionName);
			DecisionAction decisionAction = new DecisionAction(
					descriptor, properties, TaskControl.BREAK);

			Node<Action> switchNode = new Node<Action>(new SwitchAction(new BasicActionDefinitionDescriptor(actionName)));
			
			Node<Action> dadNode = switchNode.createNode(decisionAction);
			dadNode.addNode(new TestDecisionAction(new BasicActionDefinitionDescriptor(TRUE_STRING)));
			switchNode.addNode(new TestDecisionAction(new BasicActionDefinitionDescriptor(FALSE_STRING)));

			// Any exception while building or starting the test is shown in the exception area,
			// which is enabled to display it.
			X_runTest(item, tc, switchNode);
			
		} catch (Exception ex) {
			m_expTextArea.append(ex.toString());
			m_expTextArea.setEnabled(true);
		}
	}

	/**
	 * Configures the dialog.
	 */
	private void X_setupDialog() {
		
		Container cp = getContentPane();
		// TableLayout takes column sizes, then row sizes: one filling column between 5-pixel
		// margins, and a filling row followed by two preferred-height rows, all separated by
		// 5-pixel gaps.
		JPanel mainPanel = new JPanel(new TableLayout(new double[][] {
				 { 5, TableLayout.FILL, 5 },
                 { 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5}
		}));
	
		// add the output field
		final JPanel stdOutPanel = new JPanel(new BorderLayout());
		stdOutPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.DecisionTestDialog_output));
		m_stdOutTextArea = new JTextArea(10, 43);
		m_stdOutTextArea.setLineWrap(true);
		m_stdOutTextArea.setWrapStyleWord(true);
		// Both areas start disabled and are enabled only when text is appended to them.
		m_stdOutTextArea.setEnabled(false);
		m_stdOutTextArea.setEditable(false);
		JScrollPane scrollPaneOut = new JScrollPane(m_stdOutTextArea);
		stdOutPanel.add(scrollPaneOut, BorderLayout.CENTER);

		//add the exception field
		final JPanel expPanel = new JPanel(new BorderLayout());
		expPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.DecisionTestDialog_exception));
		m_expTextArea = new JTextArea(5, 43);
		m_expTextArea.setLineWrap(true);
		m_expTextArea.setWrapStyleWord(true);
		m_expTextArea.setEnabled(false);
		m_expTextArea.setEditable(false);
		JScrollPane scrollPaneExp = new JScrollPane(m_expTextArea);
		expPanel.add(scrollPaneExp, BorderLayout.CENTER);

		// Constraints are column,row: the output fills row 1 and the exception area sits in the
		// preferred-height row 3, while row 5 stays empty.
		mainPanel.add(stdOutPanel, "1,1");//$NON-NLS-1$
		mainPanel.add(expPanel, "1,3");//$NON-NLS-1$
		cp.add(mainPanel);
		
		
	}
	
	protected void onOK() {
		if(m_testTask != null){
			m_testTask.terminate();
		}
		super.onOK();
	}
	
	protected ConsoleWriter getConsoleWriter() {
		return new ConsoleWriter() {
			public void writeToConsole(final ConsoleEvent event) {
				// Only the first ERROR or SUCCESS event is shown; events of other categories are
				// skipped and do not use up that single slot. Errors go to the exception area and
				// successes to the output area.
				if(m_writtenMessage == false){
	                JTextArea writeTo = null;
	                if(event.getCategory()==ConsoleCategory.ERROR){
	                    writeTo = m_expTextArea;
	                }else if(event.getCategory()==ConsoleCategory.SUCCESS){
	                    writeTo = m_stdOutTextArea;
	                }
	           
	                if(writeTo!=null){
	                    writeTo.setEnabled(true);
	                    writeTo.append(event.getRenderedMessage());
	                    m_writtenMessage=true;
	                }
	            }
			}
		};
	}

    private void X_runTest(IApplicationItem item, TestContext tc, Node<Action> rootNode) {
		// The writer is added before the task is created so that events from the run reach this
		// dialog.
		tc.addConsoleWriter(getConsoleWriter());
        m_testTask = TestTask.newInstance(item, tc, rootNode, tc.getProject().getProjectDefinition().getSecurityToken());
		
		m_testTask.executeInOwnThread();
	}
 
    private class TestDecisionAction extends GHTesterAction {
        public TestDecisionAction(ActionDefinitionDescriptor descriptor) {
            super(descriptor);
        }
        /**
         * Reports the branch taken by writing this action's name (true or false) as a SUCCESS
         * console event, then passes the iteration and lets the run continue.
         */
        public TaskControl execute(TestTask task, Node<Action> subActions) {
            fireActionStarted();
            task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.newInstance(ConsoleEventType.SUCCESS, getName()));
            task.setIterationStatus(Status.PASS_NOW);
            return TaskControl.CONTINUE;
        }
    }

}
