/*
 * Shows an OK/Cancel dialog for adding or editing a custom report segment, with a banner on top
 * and a CustomReportSegmentPanel in the center doing the editing. The public constructor turns the
 * mode into a title, and the panel is built before pack() so the dialog sizes to fit it. Callers
 * set or read the segment through the panel, and OK reaches the base dialog only when the panel's
 * validation passes.
 */
package com.talnoro.ghTester.gui.customreports;

import com.talnoro.ghTester.gui.resultpublisher.DialogMode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.customreports.CustomReportSegment;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.HeadlessException;
import java.util.List;

import javax.swing.SwingUtilities;

public class CustomReportSegmentDialog extends GHGenericDialog {

	private static final String ICON_PATH = "com/talnoro/ghTester/images/reportSegment32.png";

	private CustomReportSegmentPanel m_editor;

	private static String createTitle(DialogMode mode) {
		// Any mode other than Add, including Edit, gets the edit title.
		switch (mode) {
		case Add:
			return GHMessages.CustomReportSegmentDialog_addReportSegment;
		case Edit:
		default:
			return GHMessages.CustomReportSegmentDialog_editReportSegment;

		}
	}

	public CustomReportSegmentDialog(Component parent, DialogMode mode, Project project, TagDataStore tagDataStore, List<CustomReportSegment> currentSegments) throws HeadlessException {
		this(parent, createTitle(mode), project, tagDataStore, currentSegments);
	}

	private CustomReportSegmentDialog(Component parent, String title, Project project, TagDataStore tagDataStore, List<CustomReportSegment> currentSegments) throws HeadlessException {
		// The owner is the window that contains the given component, not the component itself.
		super(SwingUtilities.getWindowAncestor(parent), title, OK_CANCEL, true);

		X_initUI(project, tagDataStore, currentSegments);
		pack();
		// The packed size becomes the minimum size, so the dialog can't shrink below what its
		// content needs.
		setMinimumSize(getSize());
		setLocationRelativeTo(parent);
	}

	private void X_initUI(Project project, TagDataStore tagDataStore, List<CustomReportSegment> currentSegments) {
		this.add(X_buildBannerPanel(), BorderLayout.NORTH);
		this.add(X_createCenterPanel(project, tagDataStore, currentSegments), BorderLayout.CENTER);
	}

	private Component X_createCenterPanel(Project project, TagDataStore tagDataStore, List<CustomReportSegment> currentSegments) {
		m_editor = new CustomReportSegmentPanel(project, tagDataStore, currentSegments);
		return m_editor;
	}

	private BannerPanel X_buildBannerPanel() {
		return createBannerPannel();
	}

	/**
	 * Static, so the banner can be built without a dialog instance.
	 */
	static BannerPanel createBannerPannel() {
		final BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
		b.title(GHMessages.CustomReportSegmentDialog_customReport);
		b.text(GHMessages.CustomReportSegmentDialog_aCustomReport);

		b.iconPath(ICON_PATH);
		return b.build();
	}

	/**
	 * m_editor is set during construction, so this and setValue work on any constructed dialog.
	 */
	public CustomReportSegment getValue() {
		return m_editor.getValue();
	}

	public void setValue(CustomReportSegment value) {
		m_editor.setValue(value);
	}

	@Override
	protected void onOK() {
		// When validation fails, super.onOK() is skipped and the OK action does not go through.
		if (m_editor.validateInput()) {
			super.onOK();
		}
	}
}
