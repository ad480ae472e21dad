package com.talnoro.ghTester.gui.resultpublisher;

import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;
import com.talnoro.utils.throwable.GHException;

import javax.swing.JPanel;

/**
 * The panel of one kind of result publisher in the report settings dialog: it edits how that
 * publisher reports one suite or test.
 */
public abstract class ResultPublisherReportSettingsEditor extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * @throws GHException with a message for the user when what is entered can not be applied
	 */
	public abstract void validateInput() throws GHException;

	/**
	 * Writes what the panel shows into the given settings.
	 */
	public abstract void applyTo(ResultPublisherReportSettings reportSettings);

	/**
	 * Shows the given settings in the panel.
	 */
	public abstract void setValue(ResultPublisherReportSettings reportSettings);

	/**
	 * Called when the dialog closes; panels that hold listeners or resources release them here.
	 */
	public void dispose() {
	}
}
