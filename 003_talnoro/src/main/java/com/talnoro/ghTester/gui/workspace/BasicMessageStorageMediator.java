/*
 * Runs file chooser dialogs, centred on and owned by the parent component given at construction,
 * and turns the user's choice into streams or storage descriptors. Export goes through X_saveAs
 * and X_saveToNew, which create the chosen file if needed and open an output stream on it. Import
 * goes through X_open and opens an input stream. Save-as only describes the chosen location, and
 * getCanonicalPath turns such a descriptor back into a path. I/O failures are rethrown as
 * RuntimeException, and the caller must close any stream returned.
 */
package com.talnoro.ghTester.gui.workspace;

import com.talnoro.ghTester.gui.DialogTagSupport;
import com.talnoro.ghTester.gui.MessageStorageMediator;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;

/**
 * This class allows the user to save any messages they have created
 * through a simple save dialog.
 */
public class BasicMessageStorageMediator implements MessageStorageMediator {

	private final Component m_parent;

	public BasicMessageStorageMediator(Component parent) {
		m_parent = parent;
    }

	/**
	 * Returns null when the chooser ends with a result other than approve or cancel; a cancel
	 * throws from X_saveToNew instead.
	 */
	@Override
	public OutputStream doExport(String[][] optionFilters) {
		OutputStream os = X_saveAs(optionFilters, true);
		return os;
    }

	@Override
	public InputStream doImport(String[][] optionFilters) {
		// Returns null when the chooser is cancelled or has no selected file. A file that cannot be
		// opened is rethrown as an unchecked exception.
		File newFile = X_open(optionFilters, true);

		if (newFile != null) {
			try {
				return new FileInputStream(newFile);
            } catch (FileNotFoundException e) {
	            throw new RuntimeException(e);
            }
        }

		return null;
    }

	@Override
	public ResourceStorageDescriptor showSaveAsDialog(String[][] optionFilters, String[] suggestedNames, DialogTagSupport dts) {
	    ResourceStorageDescriptor ret = null;
		// optionFilters set the file type choices offered by the chooser, and the save-as message
		// labels the dialog.
		GHFileChooser chooser = new GHFileChooser();
		chooser.setTypeOptionFilters(optionFilters);
        GeneralGUIUtils.centreOnParent(chooser, m_parent);

        int choice = chooser.showDialog(m_parent, GHMessages.BasicMessageStorageMediator_saveAs);

        // Any result other than approve leaves ret null, so callers must treat null as no choice.
        if (choice == JFileChooser.APPROVE_OPTION) {
        	File file = chooser.getSelectedFile();
        	String fName = file.getName();
        	// Splits at the last dot; a name without a dot has an empty extension.
        	// For example, "order.xml" gives the name "order" and the extension "xml".
        	int dot = fName.lastIndexOf('.');
        	// A name that starts with a dot, such as ".config", gives an empty name and the
        	// extension "config"; a trailing dot, as in "notes.", gives "notes" and an empty
        	// extension.
        	ret = new ResourceStorageDescriptor(file.getParentFile(), dot >= 0 ? fName.substring(0, dot) : fName, dot >= 0 ? fName.substring(dot + 1) : "");
        }
	    
		return ret;
    }

	@Override
	public String getCanonicalPath(ResourceStorageDescriptor rsd) {
        try {
	        // Expects the descriptor's parent to be a File, as showSaveAsDialog builds it, and
	        // fails the cast with ClassCastException for any other type. The canonical form
	        // resolves parts such as ".." and may throw IOException, which is wrapped here.
	        return new File ((File) rsd.getParent(), rsd.getFullName()).getCanonicalPath();
        } catch (IOException e) {
	        throw new RuntimeException(e);
        }
    }

	/**
	 * isExport only chooses the dialog title. FileOutputStream truncates an existing file, so
	 * exporting to a file that already exists replaces its contents.
	 */
	private OutputStream X_saveAs(String[][] optionFilters, boolean isExport) {
        File file = null;
        if (isExport) {
            file = X_saveToNew(optionFilters, GHMessages.BasicMessageStorageMediator_export);
        } else {
        	file = X_saveToNew(optionFilters, GHMessages.BasicMessageStorageMediator_saveAs);
        }

        // A null file here means the chooser returned neither approve nor cancel.
        if (file != null) {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        return null;
    }

    /**
     * Returns the chooser's selected file if the dialog was approved, otherwise null.
     */
    private File X_open(String[][] optionFilters, boolean isImport) {
        GHFileChooser chooser = new GHFileChooser();
        chooser.setTypeOptionFilters(optionFilters);
        GeneralGUIUtils.centreOnParent( chooser, m_parent );

        int choice;
        // The flag only selects the title text of the dialog.
        if (isImport) {
            choice = chooser.showDialog(m_parent, GHMessages.BasicMessageStorageMediator_import);
        } else {
        	choice = chooser.showDialog(m_parent, GHMessages.BasicMessageStorageMediator_open);
        }

        // The selected-file check covers an approve result that has no file chosen.
        if (choice == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
            return chooser.getSelectedFile();
        }

        return null;
    }

    /**
     * On approve, a file that does not exist is created empty, so the returned file exists. Cancel
     * throws a RuntimeException carrying the cancelled-save message, and any other result returns
     * null.
     */
    private File X_saveToNew(String[][] optionFilters, String title) {
        GHFileChooser chooser = new GHFileChooser();
        chooser.setTypeOptionFilters(optionFilters);
        GeneralGUIUtils.centreOnParent( chooser, m_parent );
        int choice = chooser.showDialog(m_parent, title);

        if (choice == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();

            if (!file.exists()) {
                try {
                    // createNewFile returns false if the file exists by the time it runs; that
                    // case is reported as a failure that includes the file's path.
                    if (!file.createNewFile()) {
                        throw new RuntimeException(GHMessages.BasicMessageStorageMediator_couldNotCreateNewFile + file.getPath());
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            return file;
		} else if (choice == JFileChooser.CANCEL_OPTION) {
                throw new RuntimeException(GHMessages.BasicMessageStorageMediator_cancelledSave);
        }

        return null;
    }
}
