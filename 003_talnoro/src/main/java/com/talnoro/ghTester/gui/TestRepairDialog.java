/*
 * Builds a modal Swing dialog that lists quick-fix actions for error events from test runs, plus a
 * toolbar button that collects those events and opens the dialog. When the button is pressed, its
 * action calls the supplied callable to get launches. For each test task job, it scans the job's
 * console events and keeps the error-category test action events that offer at least one enabled
 * fix. The ordered event-to-fixes map then goes to X_show, which finds the application model
 * through the active page and opens the dialog. The dialog itself puts a banner at the top, the
 * wizard table in the centre and a close button at the bottom.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.eclipse.swt.widgets.Button;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.console.model.ConsoleCache;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.ui.actions.AbstractConsoleAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class TestRepairDialog extends JDialog {
	private static final String ICON_PATH = "com/talnoro/ghTester/images/repairwiz.gif";
	
	public TestRepairDialog(Frame owner, IApplicationModel am, Map<TestActionConsoleEvent, List<AbstractConsoleAction>> actions) {
		// The final true makes the dialog modal, so setVisible in X_show blocks until the dialog
		// is closed.
		super(owner, GHMessages.TestRepairDialog_testRepair, true);
		
		getContentPane().setLayout(new BorderLayout());

		JComponent banner = X_createBanner();
		getContentPane().add(banner, BorderLayout.NORTH);
		
		TestRepairWizardTable wizTable = new TestRepairWizardTable(am, actions);
		JTable table = wizTable.createAndPopulateTable();
		Dimension tableSize = table.getPreferredSize();
		
		JComponent scroll = new JScrollPane(table);
		// The width is the scroll pane's preferred width times the factor, and the height is the
		// larger of the table's height and the scaled banner height; e.g. a 60px banner and a 40px
		// table give a height of max(40, (int) 97.08) = 97.
		scroll.setPreferredSize(new Dimension(
				(int) (scroll.getPreferredSize().width * 1.6180339887), 
				Math.max(tableSize.height, (int) (banner.getPreferredSize().height * 1.6180339887))));
		
		add(scroll, BorderLayout.CENTER);
		add(X_createButtons(), BorderLayout.SOUTH);
		// pack must run before setLocationRelativeTo so the final size is known; a null argument
		// centres the dialog on the screen.
		pack();
		setLocationRelativeTo(null);
		
		// The first row is selected and given focus only when the table has rows, since an empty
		// table has no row 0 to select.
		if (table.getModel().getRowCount() > 0) {
			table.getSelectionModel().setSelectionInterval(0, 0);
			table.requestFocusInWindow();
		}
	}
	
	private JComponent X_createBanner() {
		BannerPanel bp = new BannerPanel();
		bp.setTitle(GHMessages.TestRepairDialog_testRepairTool);
		bp.setSubtitle(GHMessages.TestRepairDialog_fixValidation);
		bp.setIcon(GeneralGUIUtils.getIcon(ICON_PATH));
		return bp;
	}
	
	private Component X_createButtons() {
		Component close = new JButton(new AbstractAction(GHMessages.TestRepairDialog_close) {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		
		JPanel pane = new JPanel();
		GroupLayout layout = new GroupLayout(pane);
		pane.setLayout(layout);
		
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(close)
				.addContainerGap());
		
		// The leading gap can stretch up to Short.MAX_VALUE, so it takes up the spare width and
		// pushes the close button to the right edge.
		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addContainerGap(-1, Short.MAX_VALUE)
				.addComponent(close)
				.addContainerGap());
		
		return pane;
	}

	private static AbstractAction s_createLaunchTestRepairWizardAction(final IWorkbenchWindow workbenchWindow, final GHTesterWorkspace workspace, final Callable<ILaunch[]> callable) {
		return new AbstractAction(null, GeneralGUIUtils.getIcon(ICON_PATH)) {
			@Override
			public void actionPerformed(ActionEvent e) {		
				// A LinkedHashMap keeps events in the order they were found: launch order first,
				// then each console's event order.
				Map<TestActionConsoleEvent, List<AbstractConsoleAction>> actions = new LinkedHashMap<TestActionConsoleEvent, List<AbstractConsoleAction>>();
				try {
					for (ILaunch job : callable.call()) {
						// Null launches, launches without data and launches that are not test task
						// jobs are skipped.
						if (job != null && job.getData() != null && job.getData().isTestTaskJob()) {
							DocumentConsole console = ConsoleCache.getInstance(workspace.getProject()).getConsole(job);
							
							// Get all fix actions for this launch
							for (ConsoleEvent ce : console.getContexts()) {
								if (ce.getCategory() == ConsoleCategory.ERROR && ce instanceof TestActionConsoleEvent) {
									Action[] fixActions = ce.getSupportedQuickFixActions(workbenchWindow, workspace);
									if (fixActions != null) {
										// Filter out by enablement, type and ensure at 
										// least one is enabled
										List<AbstractConsoleAction> enabledActions = new ArrayList<AbstractConsoleAction>();
										for (Action action : fixActions) {
											// Only enabled AbstractConsoleAction instances are
											// kept, because the map's value type holds nothing
											// else.
											if (action instanceof AbstractConsoleAction && action.isEnabled()) {
												enabledActions.add(((AbstractConsoleAction) action));
											}
										}
										
										// Events left with no usable fix are left out, so every
										// map entry has a non-empty list.
										if (enabledActions.size() > 0) {
											actions.put((TestActionConsoleEvent) ce, enabledActions);
										}
									}
								}
							}
						}
					}
				} catch (Exception ex) {
					// If the callable or the console lookup throws, the error is logged and the
					// dialog still opens with whatever was collected before the failure.
					Logger.getLogger(TestRepairDialog.class.getName()).log(Level.SEVERE, null, ex);
				}
				
				X_show(workbenchWindow, actions);
			}
        };
	}
	
	/**
	 * Static utility method to create a button to launch the wizard.
	 */
	public static Button createTestRepairWizardButton(IWorkbenchWindow workbenchWindow, GHTesterWorkspace workspace, Callable<ILaunch[]> callback) {
		Button b = new Button(s_createLaunchTestRepairWizardAction(workbenchWindow, workspace, callback));
		b.setToolTipText(GHMessages.TestRepairDialog_launchTestRepair);
		return b;
	}
	
	private static void X_show(final IWorkbenchWindow workbenchWindow, Map<TestActionConsoleEvent, List<AbstractConsoleAction>> actions) {
		// Open the test repair wizard dialog
		GHTesterWorkspace workspace = workbenchWindow.getActivePage().getInput().getAdapter(GHTesterWorkspace.class);
		IApplicationModel am = workspace.getProject().getApplicationModel();
		new TestRepairDialog(workbenchWindow.getFrame(), am, actions).setVisible(true);
	}
}
