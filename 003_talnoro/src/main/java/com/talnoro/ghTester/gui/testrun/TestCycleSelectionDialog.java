/*
 * Lets the user choose a test cycle from a read-only TestCyclePanel placed under a banner, with a
 * checkbox that adds inactive cycles to the list. Double-clicking a selected row acts like OK.
 * Dialog size, position and column widths are read from the user profile when the dialog is built
 * and written back on OK or Cancel. The caller reads the chosen cycle through
 * getTestRunDefinition.
 */
package com.talnoro.ghTester.gui.testrun;

import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testrun.TestCycleAssociationDefinition;
import com.talnoro.ghTester.testrun.TestCycleDefinition;
import com.talnoro.ghTester.testrun.TestCycleManager;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.throwable.GHException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.lang.math.NumberUtils;

public class TestCycleSelectionDialog extends GHGenericDialog {
	public static final String ICON_PATH = "com/talnoro/ghTester/images/TestRun32.png";
	
    /**
     * User-profile keys for the stored dialog bounds and table column widths.
     */
    private static final String DIALOG_HEIGHT = "TestRunSelectorHeight";
    private static final String DIALOG_WIDTH = "TestRunSelectorWidth";
    private static final String DIALOG_X = "TestRunSelectorX";
    private static final String DIALOG_Y = "TestRunSelectorY";
    private static final String TABLE_COLUMN_KEY = "TestRunSelectorTableHeader";
	private TestCyclePanel m_testRunsPanel;
	private JCheckBox m_includeInactive;
	
	public TestCycleSelectionDialog(Window parent) throws HeadlessException, GHException {
		super(parent, GHMessages.TestCycleSelectionDialog_select, OK_CANCEL, true);
		X_initUI();
		
		// Must run after X_initUI, because it restores column widths on the panel that X_initUI
		// creates.
		X_restoreWindowState(parent);
	}


	public TestCycleDefinition getTestRunDefinition(){
		return m_testRunsPanel.getSelection();
	}
	
	private void X_initUI() throws GHException {
		add(X_buildBannerPanel(), BorderLayout.NORTH);
		add(X_createCenterPanel(), BorderLayout.CENTER);
	}
	
	
	private Component X_createCenterPanel() throws GHException {
		// Built non-editable with no preselected definition, so the first row is selected if there
		// is one. The highlighted row follows the association held by TestCycleManager.
		m_testRunsPanel = new TestCyclePanel(this, null, new TestCycleManagerPanel.TestCycleAssociationProvider(){
			public TestCycleAssociationDefinition getCurrentTestRunAssociation() {
				return TestCycleManager.getInstance().getTestRunAssociation();
			}
		}, X_createMouseListener(), false);
		m_includeInactive = new JCheckBox(GHMessages.TestCycleSelectionDialog_includeInactive);
		m_includeInactive.setBorder(BorderFactory.createEmptyBorder(5,7,5,0));
		// Connects the checkbox to the model so toggling it reloads the rows with or without
		// inactive cycles.
		m_includeInactive.addActionListener(m_testRunsPanel.getTestRunModel().getIncludeInactiveListener());
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(m_testRunsPanel.getComponent(), BorderLayout.CENTER);
		panel.add(m_includeInactive, BorderLayout.SOUTH);
		
		return panel;
	}


	private MouseListener X_createMouseListener() {
		return new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click on an empty table leaves no selection and is ignored, so OK is
				// never triggered without a cycle.
				if (e.getClickCount() == 2){
					TestCycleDefinition def = m_testRunsPanel.getSelection();
					if (def != null){
						onOK();
					}
				}
			}
		};
	}
	
	private Component X_buildBannerPanel() {
        return createBannerPannel();
	}
	
	/**
	 * Builds the banner with the selection title, the browse text and the test-run icon.
	 */
	static JComponent createBannerPannel() {
		BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
		b.title(GHMessages.TestCycleSelectionDialog_selectATest);
		b.text(GHMessages.TestCycleSelectionDialog_browseAvailable);
		b.iconPath(ICON_PATH);
		return b.build();
	}
	
	/**
	 * Saves the window state before the base class handles OK; onCancel does the same.
	 */
	@Override
	protected void onOK() {
		X_saveWindowState();
		super.onOK();
	}
	
	@Override
	protected void onCancel() {
		X_saveWindowState();
		super.onCancel();
	}
	
    private void X_restoreWindowState(Window parent) {
        // A missing or unparseable stored value becomes 0, which selects the 750 by 400 default
        // size.
        double height = NumberUtils.toDouble(UserProfile.getInstance().getConfigurationValue(DIALOG_HEIGHT));
        double width = NumberUtils.toDouble(UserProfile.getInstance().getConfigurationValue(DIALOG_WIDTH));
        if (height > 0 && width > 0) {
            setSize((int) width, (int) height);
        } else {
            setSize(750, 400);
        }
        this.setMinimumSize(new Dimension(750, 400));
        
        // Integer.MIN_VALUE is the default when a key is absent, so it marks a coordinate that was
        // never saved.
        int x = NumberUtils.toInt(UserProfile.getInstance().getConfigurationValue(DIALOG_X, String.valueOf(Integer.MIN_VALUE)));
        int y = NumberUtils.toInt(UserProfile.getInstance().getConfigurationValue(DIALOG_Y, String.valueOf(Integer.MIN_VALUE)));
        if (x != Integer.MIN_VALUE && y != Integer.MIN_VALUE) { //only valid if both are present
            setLocation(x, y);
        } else {
            setLocationRelativeTo(parent);
        }
        
        m_testRunsPanel.restoreState(TABLE_COLUMN_KEY);
    }

    private void X_saveWindowState() {
        UserProfile.getInstance().setConfigurationValue(DIALOG_HEIGHT, String.valueOf(getSize().getHeight()));
        UserProfile.getInstance().setConfigurationValue(DIALOG_WIDTH, String.valueOf(getSize().getWidth()));
        UserProfile.getInstance().setConfigurationValue(DIALOG_X, String.valueOf(getX()));
        UserProfile.getInstance().setConfigurationValue(DIALOG_Y, String.valueOf(getY()));
        
        m_testRunsPanel.saveState(TABLE_COLUMN_KEY);
    }
}
