package com.talnoro.ghTester.gui.resultpublisher;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherSettings;

import javax.swing.JPanel;

/**
 * The panel of one kind of result publisher in the publisher editor dialog: it shows and edits
 * that publisher's project-wide settings.
 */
public abstract class ResultPublisherEditor extends JPanel {

	private static final long serialVersionUID = 1L;

	private final Project m_project;

	protected ResultPublisherEditor(Project project) {
		m_project = project;
	}

	protected Project getProject() {
		return m_project;
	}

	/**
	 * Shows the given settings in the panel.
	 */
	public abstract void loadSettings(ResultPublisherSettings pubSettings);

	/**
	 * Writes what the panel shows into the given settings.
	 */
	public abstract void saveSettings(ResultPublisherSettings pubSettings);

	/**
	 * @return true when everything entered can be saved
	 */
	public abstract boolean isValidInput();
}
