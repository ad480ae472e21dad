/*
 * Pairs a text field holding a file path with a browse button. Each button click hands the panel
 * to a FileChooserDisplayer, and any non-null path it returns is written back through setFilePath,
 * which fires a "filePath" property change on this panel. DefaultFileChooserDisplayer opens a
 * chooser preset to the current text, and subclasses customise it through its protected setup,
 * title and button-text hooks.
 */
package com.talnoro.ghTester.timeseries.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.filechooser.GHFileChooser;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel with a text field displaying the selected file path, along with a button that
 * opens a file chooser and displays the selected file path.
 */
final class FileSelectionPanel extends JPanel {

    /**
     * Strategy called on each browse click; it returns the chosen absolute path, or null to leave
     * the field unchanged.
     */
    public static interface FileChooserDisplayer {
        String display(FileSelectionPanel fsp);
	}

    public static class DefaultFileChooserDisplayer implements FileChooserDisplayer {

        /**
         * Final, so subclasses change behaviour only through the three protected hooks; cancelling
         * or closing the dialog returns null because only APPROVE_OPTION yields a path.
         */
        @Override
        public final String display(FileSelectionPanel fsp) {
			JFileChooser fc = setupJFileChooser(fsp);
			fc.setDialogTitle(getDialogTitle());

            if (fc.showDialog(fsp, getApproveButtonText()) == JFileChooser.APPROVE_OPTION) {
				return fc.getSelectedFile().getAbsolutePath();
			}
			return null;
		}

        protected JFileChooser setupJFileChooser(FileSelectionPanel fsp) {
            JFileChooser fc = new GHFileChooser();
			// Starts the chooser on the path already in the field, so browsing again opens where
			// the last choice was made.
			fc.setSelectedFile(new File(fsp.getFilePath()));
			fc.setAcceptAllFileFilterUsed(true);
			return fc;
		}

		protected String getApproveButtonText() {
            return GHMessages.LatencyImportPanel_ok;
		}

		protected String getDialogTitle() {
            return GHMessages.LatencyImportPanel_fileChooserDialogTitle;
		}

	}

	/**
	 * One row: the text field stretches in column 0, then a 5-pixel gap, then the button at its
	 * preferred width in column 2.
	 */
	private static final double[][] LAYOUT = new double[][] {
			{ TableLayout.FILL, 5, TableLayout.PREFERRED },
			{ TableLayout.PREFERRED } };

	private final JButton jbBrowse;
	private final JTextField jtfFilePath;
	private final FileChooserDisplayer displayer;

    public FileSelectionPanel(final JTextField jtfFilePath, final String browseButtonText, final FileChooserDisplayer displayer) {
		this.jbBrowse = new JButton(browseButtonText);
		this.jtfFilePath = jtfFilePath;
		this.displayer = displayer;
		setLayout(new TableLayout(LAYOUT));
		add(jtfFilePath, "0, 0");
		add(jbBrowse, "2, 0");

        jbBrowse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// A null result means the user cancelled, so the old text is kept and no property
				// change fires.
				String selectedFile = FileSelectionPanel.this.displayer.display(FileSelectionPanel.this);
                if (selectedFile != null) {
					setFilePath(selectedFile);
				}
			}
		});
	}

	public FileSelectionPanel() {
		this(new JTextField(30), GHMessages.LatencyImportPanel_browse, new DefaultFileChooserDisplayer());
	}

	public String getFilePath() {
		return jtfFilePath.getText();
	}

	public void setFilePath(final String filePath) {
        String oldPath = jtfFilePath.getText();
		jtfFilePath.setText(filePath);
        // Fired on this panel rather than on the text field, so listeners on the panel also see
        // browse-driven changes; Swing skips the event when the old and new text are equal.
        firePropertyChange("filePath", oldPath, filePath);
	}
}
