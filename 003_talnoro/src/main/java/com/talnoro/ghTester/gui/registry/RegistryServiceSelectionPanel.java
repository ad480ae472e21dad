/*
 * Offers the project's governance registries in a labelled combo, headed by a none placeholder
 * whose null ID makes getRegistryResource return null. Entries are unwrapped from forwarding
 * wrappers; any other resource, and any wrapper around a non-governance resource, is left out. The
 * last chosen registry ID is kept in the user preferences for this package. saveState writes or
 * removes it, and restoreState reselects it through setRegistryResourceId if the manager still
 * knows that ID.
 */
package com.talnoro.ghTester.gui.registry;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.registry.IGovernanceRegistryResource;
import com.talnoro.ghTester.resources.registry.IRegistryResource;
import com.talnoro.ghTester.resources.registry.IRegistryResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class RegistryServiceSelectionPanel {

    /**
     * Preference key for the saved registry ID; the node is per package, so all instances share
     * one saved value.
     */
    private static final String LAST_SELECTION = "LastRegistryResourceSelected";

    private final JPanel m_panel = new JPanel();

    private final IRegistryResourceManager m_manager;

    private JComboBox m_resources;

    public RegistryServiceSelectionPanel(Project project) {
        m_manager = project.getRegistryResourceManager();
        X_initUI();
    }

    private void X_initUI() {
        m_resources = X_createResourceCombo();

        m_panel.setLayout(new BorderLayout());
        JLabel label = new JLabel(GHMessages.RegistryServiceSelectionPanel_registryRes);
        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        m_panel.add(label, BorderLayout.WEST);
        m_panel.add(m_resources, BorderLayout.CENTER);
    }

    private JComboBox X_createResourceCombo() {
        // Read once here, so the combo's entries are fixed when the panel is built.
        Iterator<IRegistryResource> resources = m_manager.getRegistryResources();

        // The first entry is a placeholder with a null ID that stands for "no registry"
        List<IRegistryResource> list = new ArrayList<IRegistryResource>();
        list.add(X_createNullResource());
        while (resources.hasNext()) {
            IRegistryResource registryResource = resources.next();
            if (registryResource instanceof IRegistryResource.ForwardingRegistryResource) {
                IRegistryResource.ForwardingRegistryResource wrapper = (IRegistryResource.ForwardingRegistryResource) registryResource;
                IRegistryResource wrappedResource = wrapper.delegate();
                if (wrappedResource instanceof IGovernanceRegistryResource) {
                    list.add(wrappedResource);
                }
            }
        }

        // Built from an array, the combo starts with its first entry, the placeholder, selected.
        JComboBox cb = new JComboBox<>(list.toArray(new IRegistryResource[list.size()]));
        cb.setRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Every entry is an IRegistryResource, the placeholder included, so the cast holds
                // and the placeholder's description supplies the none text.
                setText(((IRegistryResource) value).getSelfDescribingDescription());
                return c;
            }
        });
        return cb;
    }

    public void restoreState() {
        // An ID saved for a registry the manager no longer knows is ignored, leaving the current
        // selection.
        String id = getPreferencesNode().get(LAST_SELECTION, null);
        if (id != null && m_manager.getRegistryResource(id) != null) {
            setRegistryResourceId(id);
        }
    }

    public void saveState() {
        IRegistryResource resource = getRegistryResource();
        // Removing the key means a later restoreState leaves the selection unchanged.
        if (resource == null) {
            getPreferencesNode().remove(LAST_SELECTION);

        } else {
            getPreferencesNode().put(LAST_SELECTION, resource.getID());
        }
    }

    private static Preferences getPreferencesNode() {
        return Preferences.userNodeForPackage(RegistryServiceSelectionPanel.class);
    }
    
    /**
     * The rest of this panel relies only on getID: its null marks the entry as the none choice.
     * The other getters return null, setPassword does nothing, and getSupportedContentTypes
     * returns a fixed list of four names.
     */
    private IRegistryResource X_createNullResource() {
        return new IRegistryResource() {

            @Override
            public String getSelfDescribingDescription() {
                return GHMessages.RegistryServiceSelectionPanel_none;
            }

            @Override
            public String getID() {
                return null;
            }

            @Override
            public String getPort() {
                return null;
            }

            @Override
            public String getHostName() {
                return null;
            }

            @Override
            public void setPassword(String password) {
            }

            @Override
            public String getPassword() {
                return null;
            }

            @Override
            public String getUsername() {
                return null;
            }

            @Override
            public JPanel getControl(IRegistryResourceManager registryResourceManager, String registryResourceId, String depHint) {
                return null;
            }
            
            @Override
            public Collection<String> getSupportedContentTypes() {
                return Arrays.asList(new String[] { "swagger", "wadl", "wsdl", "csdl" });
            }
        };
    }

    /**
     * Compares IDs null-safely, so a null argument selects the placeholder; with no match the
     * selection is left alone. Selecting an entry fires the combo's action listeners.
     */
    public void setRegistryResourceId(String registryResourceId) {
        for (int i = 0; i < m_resources.getModel().getSize(); i++) {
            IRegistryResource resource = (IRegistryResource) m_resources.getModel().getElementAt(i);
            String resourceId = resource.getID();
            if ((registryResourceId == null && resourceId == null) || (registryResourceId != null && resourceId != null && registryResourceId.equals(resourceId))) {
                m_resources.setSelectedItem(resource);
                return;
            }
        }
    }

    public IRegistryResource getRegistryResource() {
        IRegistryResource resource = (IRegistryResource) m_resources.getSelectedItem();
        // The combo always holds the placeholder, so a selection exists; the placeholder's null ID
        // is reported as no registry.
        if (resource.getID() == null) {
            return null;
        }
        return resource;
    }

    public void addActionListener(ActionListener actionListener) {
        m_resources.addActionListener(actionListener);
    }

    public void removeActionListener(ActionListener actionListener) {
        m_resources.removeActionListener(actionListener);
    }

    public Component getComponent() {
        return m_panel;
    }
}
