/*
 * Lists identity resources from the application model in a combo box, filtered and labelled by a
 * Mode. The constructor asks the Mode for each identity's username, keeps only identities that
 * have one, and caches ID to username for the renderer. setIdentity selects an existing entry by
 * resource ID, or adds a rebuilt reference when none matches. The renderer shows the cached
 * username, or the last-known resource name when no username is cached.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.identity.IdentityEditableResource;
import com.talnoro.identity.IdentityResource;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.google.common.base.Function;

import java.awt.Component;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public class IdentitiesComboBox extends JComboBox {

    /**
     * Each constant maps an identity to the username to display, and a null result excludes the
     * identity. PASSWORD_ONLY accepts only USER identities, while PASSWORD_OR_SSH_KEY also accepts
     * SSH identities.
     */
    public enum Mode implements Function<IdentityResource, String> {
        PASSWORD_ONLY {
            @Override public String apply(final IdentityResource from) {
                switch(from.getType()) {
                    case USER: return from.getUserSettings().getUsername();
                    default: return null;
                }
            }
        },
        PASSWORD_OR_SSH_KEY {
            @Override public String apply(final IdentityResource from) {
                switch(from.getType()) {
                    case USER: return from.getUserSettings().getUsername();
                    case SSH:  return from.getSshSettings().getUsername();
                    default:   return null;
                }
            }
        }
    }

    /**
     * This cache is filled only in the constructor, keyed by resource ID. References added later
     * by setIdentity have no entry, so they are shown by name.
     */
    private final Map<String, String> m_usernameCache = new HashMap<>();

    public IdentitiesComboBox(final IApplicationModel model, final Mode mode) {
        final Collection<IApplicationItem> itemsOfType = model.getItemsOfType(Collections.singleton("identity_resource"));
        for (final IApplicationItem iApplicationItem : itemsOfType) {
            final IdentityEditableResource ier = (IdentityEditableResource) model.getEditableResource(iApplicationItem.getID());
            final IdentityResource identityResource = ier.getIdentityResource();
            final String username = mode.apply(identityResource);
            // An identity whose Mode result is null is neither listed nor cached.
            if (username != null) {
                m_usernameCache.put(iApplicationItem.getID(), username);
                addItem(ResourceReference.create(iApplicationItem));
            }
        }
        setRenderer(new IdentityRenderer());
    }

    public ResourceReference getIdentity()
    {
        // Returns null when nothing is selected.
        return (ResourceReference) getSelectedItem();
    }

    public void setIdentity(ResourceReference identity) {
        // A null identity leaves the current selection unchanged.
        if (identity != null) {
            boolean selected = false;
            for (int i = 0; i < getItemCount(); i++) {
                final ResourceReference itemAt = (ResourceReference) getItemAt(i);
                // Entries are matched by resource ID rather than by object identity, so a
                // reference obtained elsewhere still selects the entry already in the list.
                if (itemAt.getResourceID().equals(identity.getResourceID())) {
                    setSelectedItem(itemAt);
                    selected = true;
                    break;
                }
            }

            if (!selected) {
                // When no entry matches, a new reference rebuilt from the saved state of the given
                // one is added and selected.
                final Config c = new SimpleXMLConfig();
                identity.saveState(c);

                final ResourceReference clone = ResourceReference.create(c);

                addItem(clone);
                setSelectedItem(clone);
            }
        }
    }

    private final class IdentityRenderer extends DefaultListCellRenderer {
        @Override public Component getListCellRendererComponent(final JList list, Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
            if (value instanceof ResourceReference) {
                final String name = ((ResourceReference) value).getLastKnownResourceName();
                final String id = ((ResourceReference) value).getResourceID();
                boolean showName = false;
                final String username = m_usernameCache.get(id);

                // For example, a USER identity cached with username "alice" is shown as "alice";
                // an uncached ID falls back to the last-known name.
                if (username != null) {
                    value = username;
                } else {
                    showName = true;
                }

                if (showName) {
                    value = name;
                }

                // The tooltip is set on the combo box itself, so it shows the name of whichever
                // value was rendered last.
                IdentitiesComboBox.this.setToolTipText(name);
            }

            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // The icon is set after the superclass call because that call resets the icon for
            // values that are not icons.
            setIcon(GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL("identity_resource")));

            return this;
        }
    }
}
