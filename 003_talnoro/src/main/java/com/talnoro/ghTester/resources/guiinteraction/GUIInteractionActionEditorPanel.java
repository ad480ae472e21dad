/*
 * Builds a Swing editor that lets the user pick a GUI integration from a combo box of display
 * names and shows that integration's own editor below it. Selecting an entry swaps the lower
 * editor, and change events from whichever editor is shown are fired again from this panel as
 * "guiInteractionPanelChanged". The constructor's order matters: the combo is filled before any
 * listener exists, the initial selection reuses the definition's existing properties, and only
 * later selections raise the change event. applyChanges, dispose and canClose all read the editor
 * that is currently shown.
 */
package com.talnoro.ghTester.resources.guiinteraction;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagFrameProvider;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GUIInteractionActionEditorPanel extends JPanel {
  private final static String ROOT_PREFS_PATH = "com/talnoro/ghTester/resources/guiinteraction/GUIInteractionActionEditorPanel";
  private final static String VENDOR = "vendor";

  private JComboBox m_vendor;
  private AbstractGUIIntegrationEditor m_currentPanel;
  private final GUIInteractionActionProperties m_properties;
  private final GUIInteractionActionDefinition m_definition;
  private PropertyChangeListener m_propertyChangeListener;
  /**
   * Set only while populateUI runs, so the editor built for the initial selection edits the
   * definition's existing properties; at any other time setCurrentPanel asks the integration for
   * new properties.
   */
  private boolean m_useExistingProperties = false;
  private JPanel m_integrationPanel;
  private TagFrameProvider m_tagFrameProvider;

  public GUIInteractionActionEditorPanel(final GUIInteractionActionDefinition definition, TagFrameProvider tagFrameProvider) {
    super(new BorderLayout());
    m_definition = definition;
    this.m_properties = definition.getProperties();
    this.m_tagFrameProvider = tagFrameProvider;

    initUI();
    populateUI();
    setAction();
  }

  private void initUI() {

    // Passes on any change reported by the shown editor as this panel's own event; the old and new
    // values differ (false to true), so PropertyChangeSupport does not drop it as a non-change.
    m_propertyChangeListener =  new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        GUIInteractionActionEditorPanel.this.firePropertyChange("guiInteractionPanelChanged", false, true);
      }
    };

    m_vendor = new JComboBox();

    // The combo is filled before the action listener below is attached, so adding items here
    // builds no editor.
    populateVendors();

    JPanel vendorPanel = new JPanel(new BorderLayout());
    vendorPanel.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));

    vendorPanel.add(new JLabel(GHMessages.GUIInteractionActionEditorPanel_functionalTestingTool), BorderLayout.WEST);
    vendorPanel.add(m_vendor, BorderLayout.CENTER);

    add(vendorPanel, BorderLayout.NORTH);

    m_integrationPanel = new JPanel(new BorderLayout());

    add(m_integrationPanel, BorderLayout.CENTER);

    // Each selection, whether made by the user or by setSelectedVendor, rebuilds the lower editor
    // for the integration whose display name is selected.
    m_vendor.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        final AbstractGUIIntegration selectedIntegration = getSelectedVendor();
        setCurrentPanel(selectedIntegration);
      }
    });
  }

  private void populateUI() {
    // A stored integration that is available is reselected; otherwise, including when there are no
    // properties, the null integration's entry is selected. In both branches the editor receives
    // m_properties rather than new ones.
    if(m_properties != null && m_properties.getIntegration() != null && m_properties.getIntegration().isAvailable()) {
      m_useExistingProperties = true;
      // The finally resets the flag even if building the editor throws, so later selections go
      // back to creating new properties.
      try {
        setSelectedVendor(m_properties.getIntegration());
      } finally {
        m_useExistingProperties = false;
      }
    } else {
      m_useExistingProperties = true;
      try {
        setSelectedVendor(GUIIntegrationFactory.getNullIntegration());
      } finally {
        m_useExistingProperties = false;
      }
    }
  }

  private void setSelectedVendor(AbstractGUIIntegration integration) {
    // select the current item in the combo box that has the display name that matches the display name of the provided vendor
    final int count = m_vendor.getItemCount();
    // Matching is by display name and the first equal entry wins; if none matches,
    // setSelectedIndex is not called, so no listener runs.
    for(int i = 0; i < count; ++i) {
      String name =  (String)m_vendor.getItemAt(i);
      if(name.equals(integration.getDisplayName())) {
        m_vendor.setSelectedIndex(i);
        break;
      }
    }
  }

  private AbstractGUIIntegration getSelectedVendor() {
    return getVendorByName((String) m_vendor.getSelectedItem());
  }

  private AbstractGUIIntegration getVendorByName(final String vendor) {
    // The configured list is fetched again on every lookup; a name with no match, such as a null
    // selection, yields null.
    for(AbstractGUIIntegration integration : GUIIntegrationFactory.getConfiguredIntegrations(m_definition.getProject())) {
      if(integration.getDisplayName().equals(vendor)) {
        return integration;
      }
    }

    return null;
  }


  private void populateVendors() {
    AbstractGUIIntegration[] integrations = GUIIntegrationFactory.getConfiguredIntegrations(m_definition.getProject());
    for(AbstractGUIIntegration integration : integrations) {
      m_vendor.addItem(integration.getDisplayName());
    }
  }

  private void setCurrentPanel(final AbstractGUIIntegration integration) {

    // The listener is detached before the old editor is removed, so a discarded editor can no
    // longer raise events through this panel.
    if (m_currentPanel != null) {
      m_currentPanel.removePropertyChangeListener("guiInteractionPanelChanged", m_propertyChangeListener);
      m_integrationPanel.remove(m_currentPanel);
    }

    GUIInteractionActionProperties properties = null;

    if(m_useExistingProperties) {
      properties = m_properties;
    } else {
      properties = integration.createProperties();
    }

    // create the panel for editing and set the properties
    m_currentPanel = integration.getIntegrationEditor(m_definition, properties, m_tagFrameProvider);

    m_currentPanel.addPropertyChangeListener("guiInteractionPanelChanged", m_propertyChangeListener);

    m_integrationPanel.add(m_currentPanel, BorderLayout.CENTER);

    // Components were swapped after layout, so revalidate and repaint are needed for the new
    // editor to appear.
    revalidate();
    repaint();
  }

  private void setAction() {
    // Added after populateUI, so the initial selection does not fire this event; later selection
    // changes mark the panel as changed.
    m_vendor.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        firePropertyChange("guiInteractionPanelChanged", false, true);
      }
    });
  }

  public void applyChanges() {
    // The selected integration is stored on the definition first, and the editor then writes into
    // the properties object that the definition returns after that call.
    m_definition.setCurrentIntegration(getSelectedVendor());
    m_currentPanel.applyChanges(m_definition.getProperties());
  }

  public void dispose() {
    // The editor is disposed before the current selection is stored as the user's preferred tool.
    m_currentPanel.dispose();
    saveVendorPreference(getSelectedVendor());
  }

  private void saveVendorPreference(final AbstractGUIIntegration selectedVendor) {
    // store the most recently used vendor in user preferences against the vendor independent key: com/talnoro/ghTester/resources/guiinteraction/GUIInteractionActionEditorPanel:vendor
    final Preferences prefs = Preferences.userRoot();
    final Preferences store = prefs.node(ROOT_PREFS_PATH);
    final String vendor = selectedVendor.getIntegrationType();

    // Don't store an empty type or the null integration's type.
    if(vendor == null || vendor.isEmpty() || vendor.equals(GUIIntegrationFactory.getNullIntegration().getIntegrationType())) {
      return;
    }

    // Example: with the null integration selected, the guard returns before put, so any earlier
    // stored value is kept.
    store.put(VENDOR, selectedVendor.getIntegrationType());
  }

  public boolean canClose() {
    return m_currentPanel.viewerCanClose();
  }
}
