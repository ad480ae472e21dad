/*
 * Modal OK/Cancel dialog that hosts a TestCycleManagerPanel bound to the manager's current
 * test-run association. It remembers its size, position, divider location and column widths in the
 * UserProfile between openings. The constructor builds the panel before restoring state, because
 * restoring forwards to that panel; both OK and Cancel write the state back.
 */
package com.talnoro.ghTester.gui.testrun;

import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testrun.TestCycleManager;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.throwable.GHException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Window;

import org.apache.commons.lang.math.NumberUtils;

public class TestCycleManagerDialog extends GHGenericDialog {

	/**
	 * Key passed through to the panel, which stores the table column widths under it.
	 */
	private static final String TEST_RUN_COLUMN_WIDTHS = "TestRunTableColumnWidths"; //$NON-NLS-1$
	private static final String DIALOG_HEIGHT = "TestRunManagerHeight"; //$NON-NLS-1$
	private static final String DIALOG_WIDTH = "TestRunManagerWidth"; //$NON-NLS-1$
	private static final String DIALOG_X = "TestRunManagerX"; //$NON-NLS-1$
	private static final String DIALOG_Y = "TestRunManagerY"; //$NON-NLS-1$
	private TestCycleManagerPanel m_testRunManagerPanel;

	public TestCycleManagerDialog(Window parent) throws HeadlessException, GHException {
		super(parent, GHMessages.TestCycleManagerDialog_testCycleManager, OK_CANCEL, true);
		
		X_initUI();
		X_restoreWindowState(parent);
	}

	private void X_initUI() throws GHException {
		m_testRunManagerPanel = new TestCycleManagerPanel(this, TestCycleManager.getInstance().getTestRunAssociation());
		getContentPane().add(m_testRunManagerPanel.getComponent(), BorderLayout.CENTER);
	}
	
	/**
	 * Closes only when the panel accepts and persists the edits; on invalid input or a database
	 * failure the dialog stays open and no window state is saved.
	 */
	@Override
	protected void onOK() {
		if (!m_testRunManagerPanel.applyChanges(false)){
			return;
		}
		X_saveWindowState();
		super.onOK();
	}
	
	/**
	 * Discards the panel's edits but still records the window geometry.
	 */
	@Override
	protected void onCancel() {
		X_saveWindowState();
		super.onCancel();
	}

	private void X_restoreWindowState(Window parent) {
		double height = NumberUtils.toDouble(UserProfile.getInstance().getConfigurationValue(DIALOG_HEIGHT));
		double width = NumberUtils.toDouble(UserProfile.getInstance().getConfigurationValue(DIALOG_WIDTH));
		if (height > 0 && width > 0){
			setSize((int)width, (int)height);
		}else{
			setSize(800,600);
		}
		setMinimumSize(new Dimension(800,600));

		// Integer.MIN_VALUE acts as the "never saved" marker; if either coordinate has it, the
		// dialog is centred on the parent instead.
		int x = NumberUtils.toInt(UserProfile.getInstance().getConfigurationValue(DIALOG_X, String.valueOf(Integer.MIN_VALUE)));
		int y = NumberUtils.toInt(UserProfile.getInstance().getConfigurationValue(DIALOG_Y, String.valueOf(Integer.MIN_VALUE)));
		
		if (x != Integer.MIN_VALUE && y != Integer.MIN_VALUE){
			setLocation(x,y);
		}else{
			setLocationRelativeTo(parent);
		}
		
		m_testRunManagerPanel.restoreState(TEST_RUN_COLUMN_WIDTHS);
		
		
	}

	private void X_saveWindowState() {
		UserProfile.getInstance().setConfigurationValue(DIALOG_HEIGHT, String.valueOf(getSize().getHeight()));
		UserProfile.getInstance().setConfigurationValue(DIALOG_WIDTH, String.valueOf(getSize().getWidth()));
		UserProfile.getInstance().setConfigurationValue(DIALOG_X, String.valueOf(getX()));
		UserProfile.getInstance().setConfigurationValue(DIALOG_Y, String.valueOf(getY()));
		
		m_testRunManagerPanel.saveState(TEST_RUN_COLUMN_WIDTHS);
	}
}
