package com.talnoro.ghTester.resources.gui.sql;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.ghTester.resources.sql.SQLSelectDataModel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;

import org.apache.commons.lang.StringUtils;

public class SQLQueryPreviewPane {

	/**
	 * Return values of showPreview. NO_CHANGES is also returned when no dialog is shown.
	 */
	public static final int ACCEPT_CHANGES = 0;
	public static final int NO_CHANGES = 1;

	/**
	 * Opens the dialog if the query is not blank. The two models
	 * must not be <code>null</code>.
	 *
	 * @param coordinates - the component whose window is the parent of the dialog.
	 * @param expectedResultsModel - the original (un-modified) model.
	 * @param previewModel
	 * @param query
	 * @return int - choice made by the user.
	 */
	public int showPreview(final Component coordinates,
			final SQLSelectDataModel expectedResultsModel,
			final SQLSelectDataModel previewModel,
			final String query,
			final String testName,
			final TaggedFilePathUtils.BaseDirectory baseDirectory) {

		// Preconditions
		if (expectedResultsModel == null) throw new IllegalStateException("Expected model - @param expectedResultsModel cannot be null");
		if (previewModel == null) throw new IllegalStateException("Preview model - @param previewModel cannot be null");

		// A blank or null query never opens the dialog. The two models are still checked first, so
		// null models throw even then.
		if (StringUtils.isNotBlank(query)) {

			final PreviewDialog dialog = new PreviewDialog(GeneralGUIUtils.getWindowForParent(coordinates), expectedResultsModel, previewModel, testName, baseDirectory);
			dialog.setVisible(true);

			// The user's choice as reported by the dialog, expected to be one of the constants
			// above.
			return dialog.getOption();
		}

		return SQLQueryPreviewPane.NO_CHANGES;
	}
}
