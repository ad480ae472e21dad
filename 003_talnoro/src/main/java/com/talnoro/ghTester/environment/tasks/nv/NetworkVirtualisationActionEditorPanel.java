package com.talnoro.ghTester.environment.tasks.nv;

import com.talnoro.ghTester.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Form for choosing provider, action and the action's own settings. Both combo boxes hold IDs and
 * types as strings, and their renderers display names.
 */
class NetworkVirtualisationActionEditorPanel extends JPanel {

    private final JComboBox<String>                      providers;
    private final JComboBox<String>                      actions;
    private final JPanel                                  configPanel;
    private final NetworkVirtualisationActionDefinition resource;

    public NetworkVirtualisationActionEditorPanel(final NetworkVirtualisationActionDefinition resource) {
        this.resource = resource;
        providers = createProvidersComboBox();
        actions = createActionsComboBox();
        configPanel = new JPanel();
        buildGui();
        // State is restored before listeners are attached, so restoring the selections fires none
        // of them.
        setState(resource);
        addListeners();
    }

    /**
     * Writes the form into the shared properties. The provider is always overwritten, possibly
     * with null. The action type and config are written only when the selected action resolves.
     */
    public void applyChanges() {
        final NetworkVirtualisationActionProperties properties = resource.getProperties();
        properties.setProvider(getSelectedProvider());
        final NetworkVirtualisationProviderAction action = getSelectedAction();
        if (action != null) {
            properties.setActionType(action.getType());
            // The config area holds at most one child, the selected action's panel, at index 0.
            if (configPanel.getComponentCount() != 0) {
                final NetworkVirtualisationProviderActionConfigurationPanel comp = (NetworkVirtualisationProviderActionConfigurationPanel)configPanel.getComponent(0);
                comp.applyChanges(properties);
            }
        }
    }

    private void buildGui() {
        // TableLayout sizes: 5 is a 5-pixel gap. Columns are label, gap, field. Rows are provider,
        // gap, action, gap, config.
        setLayout(new TableLayout(new double[][]{
                                      {  TableLayout.PREFERRED,	5,  TableLayout.FILL},
                                      {  TableLayout.PREFERRED,	5,  TableLayout.PREFERRED,	5,	TableLayout.FILL}
                                      }));
        add(new JLabel(GHMessages.NetworkVirtualisationActionEditorPanel_ProviderLabel), "0, 0");
        add(providers, "2, 0");
        add(new JLabel(GHMessages.NetworkVirtualisationActionEditorPanel_ActionLabel), "0, 2");
        add(actions, "2, 2");

        // Spans columns 0 to 2 of the last row, so the config area takes the full width and all
        // leftover height.
        add(configPanel, "0, 4, 2, 4");
        configPanel.setLayout(new BorderLayout());
        configPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.NetworkVirtualisationActionEditorPanel_ConfigurationLabel));
    }

    private void setState(final NetworkVirtualisationActionDefinition resource) {
        final NetworkVirtualisationActionProperties properties = resource.getProperties();
        final NetworkVirtualisationProvider provider = properties.getProvider();
        if (provider != null) {
            // A non-editable JComboBox ignores an item that is not in its list, so an unknown ID
            // leaves the current selection in place.
            providers.setSelectedItem(provider.getProviderId());
        }
        // The action list must be rebuilt for the provider before the saved type is selected, or
        // that type would not be in the list yet.
        populateActions();
        final String actionType = properties.getActionType();
        if (actionType != null) {
            actions.setSelectedItem(actionType);
        }
        // Called directly because the listeners that would normally trigger it are not attached
        // yet.
        populateActionConfigurationPanel();
    }

    private void populateActionConfigurationPanel() {
        // Cleared first, so at most one action panel is ever present.
        configPanel.removeAll();
        final NetworkVirtualisationProviderAction action = getSelectedAction();
        if (action != null) {
            final NetworkVirtualisationProviderActionConfigurationPanel configurationPanel = action.getConfigurationPanel(resource);
            configPanel.add(configurationPanel, BorderLayout.CENTER);

        }
        // Re-lays out the panel after its child was swapped.
        validate();
    }

    /**
     * Re-populates the actions combo box to reflect the provider that is currently selected.
     */
    private void populateActions() {
        final NetworkVirtualisationProvider selectedProvider = getSelectedProvider();
        // With no provider selected, the previous action list is kept.
        if (selectedProvider != null) {
            final List<String> supportedActions = new ArrayList<String>(selectedProvider.getActions());
            // Sorted so the list order does not depend on the iteration order of the provider's
            // set.
            Collections.sort(supportedActions);
            actions.setModel(new DefaultComboBoxModel<String>(supportedActions.toArray(new String[supportedActions.size()])));
        }
    }

    /**
     * Returns the network virtualisation provider that is currently selected in the form, or <code>null</code> if no provider is selected.
     *
     * @return the network virtualisation provider that is currently selected in the form, or <code>null</code> if no provider is selected.
     */
    private NetworkVirtualisationProvider getSelectedProvider() {
        try {
            // A null selection matches no provider ID, so it also ends up as null here.
            return NetworkVirtualisationProviders.getProvider((String)providers.getSelectedItem());
        } catch (final UnrecognisedNetworkVirtualisationProviderException e) {
            return null;
        }
    }

    /**
     * Returns the network virtualisation provider action that is currently selected on the form, or <code>null</code> if no action is selected, or the selected provider is unknown.
     *
     * @return the network virtualisation provider action that is currently selected on the form, or <code>null</code> if no action is selected, or the selected provider is unknown.
     */
    private NetworkVirtualisationProviderAction getSelectedAction() {
        final NetworkVirtualisationProvider provider = getSelectedProvider();
        final String selectedAction = (String)actions.getSelectedItem();
        if (selectedAction != null && provider != null) {
            try {
                return provider.getAction(selectedAction);
            } catch (final UnknownNetworkVirtualisationProviderActionException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Registers the listeners for the providers and actions combo boxes.
     */
    private void addListeners() {
        // A provider change rebuilds the action list and then the config area, because replacing
        // the actions model fires no item events.
        providers.addItemListener(new ItemListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void itemStateChanged(final ItemEvent e) {
                populateActions();
                populateActionConfigurationPanel();
            }
        });
        actions.addItemListener(new ItemListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void itemStateChanged(final ItemEvent e) {
                // Item events fire for both deselection and selection, so the config area may be
                // rebuilt twice per change.
                populateActionConfigurationPanel();
            }
        });
    }

    /**
     * Creates a combo box for selecting the provider ID. The boxes renderer is set so that the combo box will display the provider name
     *
     * @return a combo box for selecting the provider ID.
     */
    private static JComboBox<String> createProvidersComboBox() {
        final Set<String> providers = NetworkVirtualisationProviders.getProviderIds();
        final JComboBox<String> box = new JComboBox<String>(providers.toArray(new String[providers.size()]));
        // Shows the provider name; an ID that does not resolve is shown as the raw ID.
        box.setRenderer(new DefaultListCellRenderer() {

            /**
             * {@inheritDoc}
             */
            @Override
            public Component getListCellRendererComponent(final JList<?> list, Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
                if (value instanceof String) {
                    try {
                        value = NetworkVirtualisationProviders.getProvider((String)value).getProviderName();
                    } catch (final UnrecognisedNetworkVirtualisationProviderException e) {
                    }
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }

        });
        box.setToolTipText(GHMessages.NetworkVirtualisationActionEditorPanel_providerSelectorTooltip);
        return box;
    }

    /**
     * Creates a combo box for selecting the action. The boxes renderer is set so that the combo box will display the action name, rather than it's ID.
     *
     * @return a combo box for selecting the action.
     */
    private JComboBox<String> createActionsComboBox() {
        final JComboBox<String> box = new JComboBox<String>();
        box.setRenderer(new ActionsBoxRenderer());
        box.setToolTipText(GHMessages.NetworkVirtualisationActionEditorPanel_actionSelectorTooltip);
        return box;
    }

    private final class ActionsBoxRenderer extends DefaultListCellRenderer {

        /**
         * {@inheritDoc}
         */
        @Override
        public Component getListCellRendererComponent(final JList<?> list, Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
            // Resolved against the currently selected provider on every cell paint. An unknown
            // type is logged and shown as its raw string.
            final NetworkVirtualisationProvider provider = getSelectedProvider();
            if (provider != null) {
                try {
                    final NetworkVirtualisationProviderAction action = provider.getAction((String)value);
                    value = action.getName();
                } catch (final UnknownNetworkVirtualisationProviderActionException e) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
                }
            }
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }

    }

}
