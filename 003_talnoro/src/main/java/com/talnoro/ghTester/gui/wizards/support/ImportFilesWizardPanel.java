/*
 * Wizard page where the user builds a list of files to import and chooses whether to include JVM
 * console output. getContentPanel binds the list view and its add and remove buttons to one shared
 * list model. next copies the model's files into a new list and stores that list and the checkbox
 * state in the wizard context. It then returns the alternate page when PATH equals ADVANCED_PATH
 * and the normal next page otherwise. The page cannot finish and always allows moving on.
 */
package com.talnoro.ghTester.gui.wizards.support;

import com.talnoro.ghTester.gui.wizards.WizardPanel;
import com.talnoro.ghTester.gui.wizards.picture.PictureWizardPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.GHFileChooser;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ImportFilesWizardPanel extends PictureWizardPanel {

    private final DefaultListModel m_listModel = new DefaultListModel();

    @SuppressWarnings("synthetic-access")
    private final JCheckBox m_jcbIncludeConsoleOutput = new JCheckBox(GHMessages.ImportFilesWizardPanel_includeJVMConsoleOutput);
    
            @Override
	public JPanel getContentPanel() {
                // Read when the content is built, so the chooser opens in the DIRECTORY value
                // current at that moment, not when the button is pressed.
                final String defaultDirectory = (String) getWizardContext().getAttribute("DIRECTORY");
		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.ImportFilesWizardPanel_importFile));

		JTextArea info = new JTextArea(GHMessages.ImportFilesWizardPanel_selectTheFile);
		info.setEditable(false);
		info.setLineWrap(true);
		info.setWrapStyleWord(true);
		info.setMargin(new Insets(3, 5, 3, 5));
		info.setFont(getFont());
		info.setBackground(getBackground());
		
		JPanel listPanel = new JPanel(new BorderLayout());
		
                // The view and next share m_listModel, so the files shown when the user moves on
                // are the ones stored.
                final JList fileList = new JList(m_listModel);
		JScrollPane pane = new JScrollPane(fileList);
		
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		JPanel buttonGrid = new JPanel(new GridLayout(3, 1));

                JButton addFile = new JButton(GHMessages.ImportFilesWizardPanel_addFile);
                addFile.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // get a list of the files that are required
                        GHFileChooser chooser = new GHFileChooser();
                        chooser.setMultiSelectionEnabled(true);
                        chooser.setCurrentDirectory(new File(defaultDirectory));

                        int reply = chooser.showOpenDialog(ImportFilesWizardPanel.this);

                        // A cancelled chooser leaves the list unchanged.
                        if (reply == GHFileChooser.APPROVE_OPTION) {
                            File[] projectFiles = chooser.getSelectedFiles();

                            for (int i = 0; i < projectFiles.length; i++) {
                                File file = projectFiles[i];

                                // if the list doesn't already contain a reference to this file
                                // then add it to the list
                                if (!m_listModel.contains(file)) {
                                    // File.equals compares path names, so the same path picked
                                    // twice is listed once, while two spellings of one file are
                                    // both kept.
                                    m_listModel.addElement(file);
                                }
                            }
                        }
                    }
                });

		JButton removeFile = new JButton(GHMessages.ImportFilesWizardPanel_remove);
                removeFile.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Only the first selected entry is removed; with nothing selected the
                        // index is -1 and the click does nothing.
                        int index = fileList.getSelectedIndex();
                        if (index != -1) {
                            m_listModel.remove(index);
                        }
                    }
                });

		buttonGrid.add(addFile);
		buttonGrid.add(removeFile);

		buttonPanel.add(buttonGrid, BorderLayout.NORTH);
		
		listPanel.add(pane, BorderLayout.CENTER);
		listPanel.add(buttonPanel, BorderLayout.EAST);
                
		contentPanel.add(info, BorderLayout.NORTH);
		contentPanel.add(listPanel, BorderLayout.CENTER);
                contentPanel.add(m_jcbIncludeConsoleOutput, BorderLayout.SOUTH);
                
                // Ticked by default, and ticked again each time the content is rebuilt, because
                // the box is a field that outlives each content panel.
                m_jcbIncludeConsoleOutput.setSelected(true);
                
		return contentPanel;
	}
	
	@Override
	public void display() {
	}

        @Override
	public boolean hasNext() {
		return true;
	}

        @Override
	public boolean validateNext(List list) {
		// Every state is accepted, including an empty file list.
		boolean valid = true;
		
		return valid;
	}

        	
			@Override
	public WizardPanel next() {
		String s = (String) getWizardContext().getAttribute("PATH");
                // A fresh list, so later edits to the model do not change what the context holds.
                final ArrayList list = new ArrayList();
                
                for (int i = 0; i < m_listModel.getSize(); ++i) {
                    File file = (File) m_listModel.get(i);
                    list.add(file);
                }

                // Both attributes are written before the branch, so whichever page follows sees
                // the same values.
                getWizardContext().setAttribute("FILE_LIST", list);
                getWizardContext().setAttribute("INCLUDE_CONSOLE_OUTPUT", new Boolean(m_jcbIncludeConsoleOutput.isSelected()));
                 
		// For example, a PATH of ADVANCED_PATH leads to the alternate page, and any other value
		// leads to the normal next page.
		if (s.equals("ADVANCED_PATH")) {
			return getAlternateWizard();
		} else {
			return getNextWizard();
		}
	}
	
        @Override
	public boolean canFinish() {
		return false;
	}

        @Override
	public boolean validateFinish(List list) {
		return false;
	}
	
        @Override
	public void finish() {
	}
}
