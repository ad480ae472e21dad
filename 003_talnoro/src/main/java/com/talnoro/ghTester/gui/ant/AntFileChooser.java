package com.talnoro.ghTester.gui.ant;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.FileVersioner;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

public class AntFileChooser extends GHFileChooser {

	/**
	 * Displays the file exists dialog if the selected file already has versions,
	 * offering to save to a new versioned file instead. If there are no versions,
	 * JOptionPane.NO_OPTION is returned.
	 * 
	 * @param parent
	 *            the parent component
	 * @return the option chosen by the user in the confirmation dialog
	 */
	@Override
	protected int showFileExistsDialog(Component parent) {
		// Stays NO_OPTION when the file has no versions or the versioned file cannot be created.
		int res = JOptionPane.NO_OPTION;
		File selectedFile = getSelectedFile();
		FileVersioner versioner = new FileVersioner(selectedFile);
		int versions = versioner.getNumberOfVersions();
		if (versions > 0) {
			try {
				File newFile = versioner.getNewVersionedFile(versions);
				StringBuilder msg = new StringBuilder();
				if (versions == 1) {
					msg.append(GHMessages.AntFileChooser_thisFileAlreadyExist);
				} else {
					msg.append(GHMessages.AntFileChooser_moreThanOneVersion);
				}
				msg.append(MessageFormat.format(GHMessages.AntFileChooser_saveNewFile, newFile.getName()));

				res = JOptionPane.showConfirmDialog(parent, msg.toString(), GHMessages.AntFileChooser_confirm, JOptionPane.YES_NO_OPTION);
				if (res == JOptionPane.YES_OPTION) {
					// Only a YES answer switches the selection to the new versioned file. NO keeps
					// the original file selected.
					setSelectedFile(newFile);
				}
			} catch (IOException e) {
				// On failure no confirmation is shown, and NO_OPTION is returned.
				GeneralGUIUtils.showError(e.getMessage(), parent);
			}
		}

		return res;
	}
}
