/*
 * Swing editor for the test folder setting. The constructor builds a one-row panel with a label, a
 * tag-aware text field and a browse button, copies the stored path into the field, and then hooks
 * the field's document so that each edit fires guiInteractionPanelChanged. The browse button opens
 * a directory chooser and checks the chosen folder for the expected test files, asking the user
 * before it accepts a folder that lacks them. applyChanges writes the trimmed field text back to
 * the properties; only the config panel is supplied, and the store and values panels are null.
 */
package com.talnoro.ghTester.resources.qtp;

import com.talnoro.a3.a3utils.configurator.gui.Configurator;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.guiinteraction.AbstractGUIIntegrationEditor;
import com.talnoro.ghTester.resources.guiinteraction.GUIInteractionActionDefinition;
import com.talnoro.ghTester.resources.guiinteraction.GUIInteractionActionProperties;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class QTPIntegrationEditor extends AbstractGUIIntegrationEditor {
  private final QTPActionProperties m_properties;
  private ScrollingTagAwareTextField m_testPath;

  private JPanel m_configPanel;

  protected QTPIntegrationEditor(final GUIInteractionActionDefinition definition, final GUIInteractionActionProperties properties) {
    super(definition);
    m_properties = (QTPActionProperties)properties;
    
    // Order matters: populating needs the m_testPath field that layout creates, and the document
    // listener is attached after populating, so the initial setText does not fire a change event.
    X_layoutGUI();
    X_populateGUI();
    X_setActions();
  }

  private void X_layoutGUI() {
    m_configPanel = X_createConfigPanel();
    createTabs();
  }

  private JPanel X_createConfigPanel() {
	// Columns are a preferred-width label, a 5-pixel gap, a field that fills the remaining width,
	// another 5-pixel gap and a preferred-width button, in one preferred-height row; constraint
	// strings such as "2,0" name column then row.
	double[][] size = new double[][] {
			{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED},
			{TableLayout.PREFERRED}};
    
    m_testPath = new ScrollingTagAwareTextField(getActionDefinition().getTagDataStore());
    JButton browse = new JButton(GHMessages.QTPIntegrationEditor_browse);
    browse.addActionListener(getBrowseActionListener());
    JPanel settingsPanel = new JPanel(new TableLayout(size));
    
    settingsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    settingsPanel.add(new JLabel(GHMessages.QTPIntegrationEditor_testFolder),"0,0");
    settingsPanel.add(m_testPath, "2,0");
    settingsPanel.add(browse,"4,0");

    return settingsPanel;
  }

  
  private ActionListener getBrowseActionListener() {
    return new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();

        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        
        String curPath = m_testPath.getText().trim(); 
        // The chooser opens in the folder currently typed if it is an existing directory, and
        // otherwise in the shared Configurator.s_currentDirectory.
        File initialFile = new File(curPath == null ? "" : curPath);
        if (initialFile.exists() && initialFile.isDirectory()) {
          chooser.setCurrentDirectory(initialFile);
        } else {
          chooser.setCurrentDirectory(Configurator.s_currentDirectory);
        }

        int option = chooser.showDialog(QTPIntegrationEditor.this, GHMessages.QTPIntegrationEditor_qtpTestFolder);
        if(option == JFileChooser.APPROVE_OPTION) {
          File file = chooser.getSelectedFile();

          // A rejected selection only shows an error dialog and leaves the field unchanged.
          if (file == null || !file.exists() || !file.isDirectory()) {
            JOptionPane.showMessageDialog(QTPIntegrationEditor.this, GHMessages.QTPIntegrationEditor_youMustSelectAnExistingFolder, GHMessages.QTPIntegrationEditor_err, JOptionPane.ERROR_MESSAGE);
          } else {
            // okay we have a folder...however let's check
            // that it's actually a QTP test.
            if (isQTPTestDir(file)) {
              m_testPath.setText(file.getAbsolutePath());
            }
          }
          // The last browsed directory goes back into the shared static, so later choosers open
          // there, even when the selection was rejected.
          Configurator.s_currentDirectory = chooser.getCurrentDirectory();
        }
      }
    }; 
  }
  
  
  /**
   * Returns true if default.cfg, default.usp and Test.tsp all exist, or if the user answers Yes to
   * the warning; No or closing the dialog returns false, and the caller then leaves the field
   * unchanged.
   */
  private boolean isQTPTestDir(File dir) {
    File cfg = new File( dir, "default.cfg");
    File usp = new File( dir, "default.usp");
    File tsp = new File( dir, "Test.tsp");
    
    if (!cfg.exists() || !usp.exists() || !tsp.exists() ) {
      int choice = JOptionPane.showConfirmDialog(
          this, 
          GHMessages.QTPIntegrationEditor_selectedFolderDoesNotAppear, 
          GHMessages.QTPIntegrationEditor_warning, 
          JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      
      if (choice != JOptionPane.YES_OPTION) {
        return false;
      }
    } 
    
    return true;
  }

  private void X_populateGUI(){
    // A null stored path leaves the field empty; any other path is shown trimmed.
    if(m_properties.getTestPath() == null) {
      return;
    }
    
    m_testPath.setText(m_properties.getTestPath().trim());
  }

  private void X_setActions() {
    m_testPath.getDocument().addDocumentListener(new DocumentListener() {
      // The old and new values always differ, so each insert, remove or attribute change fires an
      // event.
      public void changedUpdate(DocumentEvent e) { firePropertyChange("guiInteractionPanelChanged", false, true); }
      public void insertUpdate(DocumentEvent e) { firePropertyChange("guiInteractionPanelChanged", false, true); }
      public void removeUpdate(DocumentEvent e) { firePropertyChange("guiInteractionPanelChanged", false, true); }
    });
  }
  
  @Override
  public void applyChanges(GUIInteractionActionProperties properties ) {
    ((QTPActionProperties)properties).setTestPath(m_testPath.getText().trim());
  }

  @Override
  public Component getConfigPanel() {
    return m_configPanel;
  }

  @Override
  public Component getStorePanel() {
    return null;
  }

  @Override
  public Component getValuesPanel() {
    return null;
  }
}
