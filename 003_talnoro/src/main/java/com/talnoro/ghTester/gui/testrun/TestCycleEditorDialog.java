package com.talnoro.ghTester.gui.testrun;

import com.talnoro.ghTester.gui.resultpublisher.DialogMode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testrun.TestCycleDefinition;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Window;

import javax.swing.JComponent;

/**
 * A dialog for editing test run details. 
 *
 */
@SuppressWarnings("serial")
public class TestCycleEditorDialog extends GHGenericDialog {
	/** Icon for dialog banner */
	public static final String ICON_PATH = "com/talnoro/ghTester/images/TestRun32.png"; //$NON-NLS-1$
	
	private final DialogMode m_mode;
	private TestCycleEditorPanel m_editor;
	
	/**
	 * Creates the dialog in the given mode using the parent window as the dialog's parent.
	 * 
	 * @param parent
	 * 		Parent window.
	 * @param mode
	 * 		Whether a test cycle is added or edited.
	 * @param def
	 * 		Context for dialog.
	 * @throws HeadlessException
	 */
	public TestCycleEditorDialog(Window parent, DialogMode mode, TestCycleDefinition def) throws HeadlessException{
		// Any mode other than Add gets the edit title.
		super(parent, mode == DialogMode.Add ? GHMessages.TestCycleEditorDialog_addCycle : GHMessages.TestCycleEditorDialog_editCycle, 
				  OK_CANCEL, 
				  true);
		m_mode = mode;
		X_initUI(def);
		// The fixed 400 by 480 starting size also becomes the minimum size.
		setSize(new Dimension(400, 480));
		setMinimumSize(getSize());
		setLocationRelativeTo(parent);
	}

	private void X_initUI(TestCycleDefinition def) {
		add(X_buildBannerPanel(), BorderLayout.NORTH);
		add(X_createCenterPanel(def), BorderLayout.CENTER);		
	}
	
	private Component X_buildBannerPanel() {
		return createBannerPannel();
	}

	static JComponent createBannerPannel() {
		BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
		builder.text(GHMessages.TestCycleEditorDialog_configureTestCycle);
		builder.iconPath(ICON_PATH);
		return builder.build();
	}

	private Component X_createCenterPanel(TestCycleDefinition def) {
		m_editor = new TestCycleEditorPanel(def, m_mode, true);
		return m_editor.getComponent();
	}

	@Override
	public void setVisible(boolean b) {
		// Focus is requested before showing. If the dialog is modal, super.setVisible(true) blocks
		// until it closes, so anything after it would run too late.
		m_editor.requestFocusInWindow();
		super.setVisible(b);
	}
	
	@Override
	protected void onOK() {
		// While the name is blank the dialog stays open. validateUI has already shown the error.
		if(m_editor.validateUI()) {
			super.onOK();
		}
	}

	public TestCycleDefinition getTestRunDefinition() {
		return m_editor.getTestRunDefinition();
	}
	
	public boolean isJoinCurrentProject() {
		return m_editor.isJoinCurrentProject();
	}
}
