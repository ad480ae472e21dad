/*
 * OK/Cancel dialog for picking suites and run instances, with a banner on top and a
 * SelectSuiteRunsPanel in the centre whose selection the caller reads as SuiteRunQuerySettings. OK
 * closes only when the panel's validateInput returns true, and both OK and Cancel call the panel's
 * cleanUp before the base class handles the close.
 */
package com.talnoro.ghTester.suite.archive.policies.ui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.suite.archive.policies.model.SuiteRunQuerySettings;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Presents a select suites/select runs dialog
 */
public class SelectSuiteRunsDialog extends GHGenericDialog {

	/**
	 * Banner icon; the window icon comes from SuiteRunArchivePolicyLabel instead.
	 */
	public static final String ICON_PATH = "com/talnoro/ghTester/images/sel_suiterun32.png";

	private SelectSuiteRunsPanel m_editor;

	public SelectSuiteRunsDialog(Window parent, Project project) throws HeadlessException {
		super(parent, GHMessages.SelectSuiteRunsDialog_selectSuiteRuns, OK_CANCEL, true);
		X_initUI(project);
		// Packed after the content is added so the size fits the banner and the panel.
		pack();
		setLocationRelativeTo(parent);
	}

	private void X_initUI(Project project) {
		final ImageIcon icon = GeneralGUIUtils.getIcon(SuiteRunArchivePolicyLabel.ICON_PATH_ON);
		// A null icon leaves the window icon unset.
		if (icon != null) {
			setIconImage(icon.getImage());
		}

		add(X_buildBannerPanel(), BorderLayout.NORTH);
		add(X_createCenterPanel(project), BorderLayout.CENTER);
	}

	private Component X_buildBannerPanel() {
		return createBannerPannel();
	}

	/**
	 * Static and package-visible, so it builds the banner without a dialog instance.
	 */
	static JComponent createBannerPannel() {
		BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
		b.title(GHMessages.SelectSuiteRunsDialog_selectSuiteRuns);
		b.text(GHMessages.SelectSuiteRunsDialog_chooseSuitesAndRunInstances);
		b.iconPath(ICON_PATH);
		return b.build();
	}

	private Component X_createCenterPanel(Project project) {
		m_editor = new SelectSuiteRunsPanel(project);
		return m_editor.getComponent();
	}

	public SuiteRunQuerySettings getSelection() {
		return m_editor.getSelection();
	}

	@Override
	protected void onCancel() {
		m_editor.cleanUp();
		super.onCancel();
	}

	@Override
	protected void onOK() {
		// When validation fails, the dialog stays open and cleanUp is not run.
		if (m_editor.validateInput()) {
			m_editor.cleanUp();
			super.onOK();
		}
	}
}
