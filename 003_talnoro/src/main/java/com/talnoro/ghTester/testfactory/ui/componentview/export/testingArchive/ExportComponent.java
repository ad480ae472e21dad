/*
 * Builds the Swing form where the user enters the archive name and target directory for a testing
 * archive export. Both text fields are prefilled from user profile values, which the wizard panel
 * writes back after a successful export. The browse button opens a directory-only chooser and
 * copies the chosen absolute path into the location field. Callers read the entered values through
 * getLocation, getFileName and getExportPath.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.export.testingArchive;

import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.filechooser.GHFileChooser;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

class ExportComponent {
    
    private final JComponent m_component;
    private final JTextComponent m_nameTextField;
    private final JTextComponent m_locationTextField;
    private final AbstractButton m_browseButton;
    
    ExportComponent() {
        m_component = new JPanel();
        m_nameTextField = X_buildTextComponent(ExportTestingArchiveConstants.TESTING_ARCHIVE_EXPORT_NAME,
                "GH_TESTER_ARCHIVE");
        m_locationTextField = X_buildTextComponent(ExportTestingArchiveConstants.TESTING_ARCHIVE_EXPORT_LOCATION,
                "C:/");
        m_browseButton = X_createBrowseButton();
        
        X_build(m_component);
    }
    
    Component getComponent() {
        return m_component;
    }
    
    /**
     * Only the location is checked, and only for existence on disk. Any exception from building or
     * checking the File is treated as invalid.
     */
    boolean isValid() {
        try {
            return new File(getLocation()).exists();
        } catch(Exception e) {
            return false;
        }
    }
    
    String getExportPath() {
        return getLocation() + "/" + getFileName();
    }
    
    String getLocation() {
        return m_locationTextField.getText();
    }
    
    String getFileName() {
        return m_nameTextField.getText();
    }
    
    /**
     * Lays out m_component on a table grid with columns gap, label, gap, filling field, gap,
     * button, gap. Cells at odd indexes ("1,1", "3,3", "5,3") are the content cells between the
     * 5-pixel gaps.
     */
    private void X_build(JComponent component) {
        final double gap = 5.0;
        m_component.setLayout(new TableLayout(new double[][] {
                { gap, TableLayout.PREFERRED, gap, TableLayout.FILL, gap, TableLayout.PREFERRED, gap },
                { gap, TableLayout.PREFERRED, gap, TableLayout.PREFERRED, gap } }));
        
        m_component.add(new JLabel(GHMessages.ExportComponent_exportName), "1,1");
        m_component.add(m_nameTextField, "3,1");
        
        m_component.add(new JLabel(GHMessages.ExportComponent_exportLocation), "1,3");
        m_component.add(m_locationTextField, "3,3");
        m_component.add(m_browseButton, "5,3");
    }
    
    private AbstractButton X_createBrowseButton() {
        JButton button = new JButton(GHMessages.ExportComponent_browse);

        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final GHFileChooser chooser = new GHFileChooser();
                
                // Starting the chooser at the current field text opens it where the user last
                // pointed.
                chooser.setSelectedFile(new File(m_locationTextField.getText()));
                chooser.setFileFilter(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isDirectory();
                    }

                    @Override
                    public String getDescription() {
                        return "Directories"; //$NON-NLS-1$
                    }
                });
                
                // Removing the accept-all filter leaves the directories filter as the only choice
                // shown.
                chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                int option = chooser.showDialog(getComponent(), GHMessages.ExportComponent_selectDirectory);

                // A cancelled or closed dialog leaves the location field unchanged.
                if (option == JFileChooser.APPROVE_OPTION) {
                    m_locationTextField.setText(chooser.getSelectedFile().getAbsolutePath());
                }
            }
        });
        return button;
    }
    
    /**
     * Reads the stored profile value for configKey, or defaultValue when none is stored.
     */
    private JTextComponent X_buildTextComponent(String configKey, String defaultValue) {
    	String exportLocation = UserProfile.getInstance().getConfigurationValue(configKey,defaultValue);
        
        return new JTextField(exportLocation);
    }
    
}
