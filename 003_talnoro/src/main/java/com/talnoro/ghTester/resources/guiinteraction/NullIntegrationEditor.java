/*
 * Shows one centred message in place of a tool editor, offers no values or store panels, and
 * applyChanges writes nothing.
 */
package com.talnoro.ghTester.resources.guiinteraction;

import com.talnoro.ghTester.nls.GHMessages;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class NullIntegrationEditor extends AbstractGUIIntegrationEditor {
  private JLabel m_configPanelComponent;

  public NullIntegrationEditor(final GUIInteractionActionDefinition definition) {
    super(definition);
    initUI();
  }

  private void initUI() {
    // Wrapping the text in HTML lets the JLabel wrap long messages and centre each line.
    m_configPanelComponent = new JLabel(String.format("<html><center>%s</center></html>", getLabelText()));
    m_configPanelComponent.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
    m_configPanelComponent.setHorizontalAlignment(SwingConstants.CENTER);

    createTabs();
  }

  private String getLabelText() {
    String label;
    String os = System.getProperty("os.name");
    // A null os.name is treated like Windows. Example: on Linux the not-supported text is shown
    // whatever is configured; on Windows with exactly one configured integration the no-tool text
    // is shown, and with any other count the select text appears.
    if (os != null && !os.toLowerCase().startsWith("windows")) {
      label = GHMessages.NullIntegrationEditor_guiInteractionActionNotSupported;
    } else {
      final AbstractGUIIntegration[] integrations = GUIIntegrationFactory.getConfiguredIntegrations(m_definition.getProject());
      if (integrations.length == 1) {
        label = GHMessages.NullIntegrationEditor_noFunctionalTestingTool;
      } else {
        label = GHMessages.NullIntegrationEditor_selectAFunctionalTesting;
      }
    }
    return label;
  }

  @Override
  protected Component getConfigPanel() {
    return m_configPanelComponent;
  }

  @Override
  protected Component getValuesPanel() {
    return null;
  }

  @Override
  protected Component getStorePanel() {
    return null;
  }

  @Override
  public void applyChanges(GUIInteractionActionProperties properties) { /* no-op */ }
}
