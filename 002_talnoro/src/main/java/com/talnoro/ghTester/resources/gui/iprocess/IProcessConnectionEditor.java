/*
 * Builds the editor for an iProcess connection resource: a name field plus configuration,
 * recording, probes and documentation pages declared in the constructor. getPageProviderFactory
 * builds the configuration and recording pages itself and hands every other page name to the
 * superclass. Both of its pages route applyChanges to one method, which writes the name and then
 * has the recording and settings panels write their own fields. Those two panels are created
 * lazily and kept, so each page built later shows the same panel instances, and applying changes
 * relies on both already existing.
 */
package com.talnoro.ghTester.resources.gui.iprocess;

import com.talnoro.ghTester.component.model.InputResourceSelectionModel;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ComponentPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.probe.ui.PhysicalResourceEditor;
import com.talnoro.ghTester.resources.iprocess.IProcessConnectionDefinition;
import com.talnoro.iprocess.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class IProcessConnectionEditor extends PhysicalResourceEditor<IProcessConnectionDefinition> {
  /**
   * The same localized string is passed to withPages and matched in getPageProviderFactory, so
   * both must refer to this constant.
   */
  private static final String RECORDING_TAB_NAME = GHMessages.IProcessConnectionEditor_recording;

  /**
   * Created at field initialization so the constructor can fill it before any page exists.
   */
  private final JTextField m_jtfName = new JTextField();

  private IProcessConnectionPanel m_settingsPanel;
  private IProcessRecordingPanel m_recordingPanel;

  public IProcessConnectionEditor(IProcessConnectionDefinition resource) {
    super(resource);
    m_jtfName.setText(resource.getProperties().getName());

    // Every edit to the name, whether insert, remove or attribute change, marks the editor dirty.
    m_jtfName.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void changedUpdate(final DocumentEvent e) {
        fireDirty();
      }

      @Override
      public void insertUpdate(final DocumentEvent e) {
        fireDirty();
      }

      @Override
      public void removeUpdate(final DocumentEvent e) {
        fireDirty();
      }
    });

    // Only the configuration and recording names are matched below; the probes and documentation
    // names fall through to the superclass factory.
    withPages(CONFIGURATION_TAB_NAME, RECORDING_TAB_NAME, PROBES_TAB_NAME, DocumentationPanel.TAB_NAME);
  }

  @Override
  protected PageProviderFactory getPageProviderFactory(String name) {
    if (CONFIGURATION_TAB_NAME.equals(name)) {
      return new AbstractPageProviderFactory(CONFIGURATION_TAB_NAME) {
        @Override
        public PageProvider newInstance(AbstractResourceViewer<?> viewer) {
          // The wrapper panel is rebuilt on each call, but the connection settings panel inside it
          // is cached in m_settingsPanel.
          return new ComponentPageProvider(getName(), X_getConfigPanel()) {
            @Override
            public void applyChanges() {
              IProcessConnectionEditor.this.X_applyChanges();
            }
          };
        }
      };

    }
    if (RECORDING_TAB_NAME.equals(name)) {
      return new AbstractPageProviderFactory(RECORDING_TAB_NAME) {
        @Override
        public PageProvider newInstance(AbstractResourceViewer<?> viewer) {
          return new ComponentPageProvider(getName(), X_getRecordingPanel()) {
            @Override
            public void applyChanges() {
              IProcessConnectionEditor.this.X_applyChanges();
            }
          };
        }
      };
    }
    return super.getPageProviderFactory(name);

  }

  /**
   * Copies the name, then the recording settings, then the connection settings into the resource;
   * both panels must have been created by their pages first.
   */
  private void X_applyChanges() {
    (this.getResource()).getProperties().setName(m_jtfName.getText());
    m_recordingPanel.applyChanges();
    m_settingsPanel.applyChanges();
  }


  /**
   * One row with label, 5px gap and a field that fills the rest; the empty border adds 5px above
   * and below.
   */
  private JPanel X_getNamePanel() {
    final JPanel ret = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL },
        { TableLayout.PREFERRED } }));

    ret.add(new JLabel(GHMessages.IProcessConnectionEditor_name), "0,0");
    ret.add(m_jtfName, "2,0");

    ret.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

    return ret;
  }

  /**
   * Name row on top and connection settings in the center, inside a borderless scroll pane so the
   * form scrolls when the page is smaller than its preferred size.
   */
  private JComponent X_getConfigPanel() {
    final JPanel m_jpMain = new JPanel(new BorderLayout());
    final JScrollPane scroll = new JScrollPane();
    scroll.setBorder(BorderFactory.createEmptyBorder());
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(X_getNamePanel(), BorderLayout.NORTH);
    panel.add(X_getConnectionPanel(), BorderLayout.CENTER);
    scroll.getViewport().add(panel);
    m_jpMain.add(scroll, BorderLayout.CENTER);
    return m_jpMain;
  }

  private JComponent X_getRecordingPanel() {
    // Created once; its selection model is built from this editor's input.
    if (m_recordingPanel == null) {
      m_recordingPanel = new IProcessRecordingPanel(IProcessConnectionEditor.this, new InputResourceSelectionModel(
                                                                                                                   this
                                                                                                                       .getInput()));
    }
    return m_recordingPanel;
  }

  private JComponent X_getConnectionPanel() {
    if (m_settingsPanel == null) {
      m_settingsPanel = new IProcessConnectionPanel(this);
    }
    return m_settingsPanel;
  }
}
