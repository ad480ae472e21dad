/*
 * Preferences panel that lists the configured change-management integrations with Add, Remove and
 * Set Default buttons, and shows a details panel for the selected integration below the list. The
 * list model wraps the presenter's integration choices, so the list content follows the presenter,
 * and button enablement is bound one way from presenter properties. Selection flows both ways: a
 * user click sets the presenter's selection, and a presenter selection change reselects the list
 * under a guard flag so it is not echoed back. Every list selection event rebuilds the details
 * panel from the selected integration's provider.
 */
package com.talnoro.ghTester.changemanagement.swing;

import ca.odell.glazedlists.swing.EventListModel;

import com.talnoro.ghTester.changemanagement.CMIntegration;
import com.talnoro.ghTester.changemanagement.CMIntegrationDetailsPresenter;
import com.talnoro.ghTester.changemanagement.CMIntegrationProvider;
import com.talnoro.ghTester.changemanagement.CMPreferencesPresenter;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.Realm;
import org.ufacekit.ui.swing.databinding.swing.SwingObservables;
import org.ufacekit.ui.swing.databinding.swing.SwingRealm;

public class CMPreferencesView extends JPanel {

    private final DataBindingContext dbc;

    private final CMPreferencesPresenter presenter;
    private JButton addIntegrationButton;
    private JButton removeIntegrationButton;
    private JButton setDefaultIntegrationButton;
    private JList integrationsList;
    /**
     * The component in cell 0,2 of outerPanel; it is replaced on every selection change and must
     * be tracked so the old one can be removed.
     */
    private Component currentIntegrationDetailsComponent = null;
    private final Realm realm;
    private final JPanel outerPanel;
    /**
     * True while the presenter-driven listener moves the list selection, so the list listener does
     * not write the same value back to the presenter.
     */
    private boolean internalSelectionChange = false;

    public CMPreferencesView(final CMPreferencesPresenter presenter) {
        super(new GridLayout(1, 1));

        // Makes sure a default Swing realm exists before the binding context is created on it.
        SwingRealm.createDefault();
        this.realm = SwingObservables.getRealm();
        this.dbc = new DataBindingContext(this.realm);

        this.presenter = presenter;

        outerPanel = new JPanel();
        outerPanel.setLayout(new TableLayout(getMasterTableLayoutSize()));
        // Row 0 holds the list and buttons, row 2 the details, and row 1 is a 5px gap.
        outerPanel.add(createIntegrationsListControl(), "0,0"); //$NON-NLS-1$
        outerPanel.add(createIntegrationDetailsControl(), "0,2"); //$NON-NLS-1$

        // The whole content scrolls when the preferences area is smaller than its preferred size.
        final JScrollPane scrollPane = new JScrollPane(outerPanel);
        scrollPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        add(scrollPane);

        // Must run after createIntegrationsListControl, which creates the buttons and the list
        // that the bindings and listener use.
        configureDataBindings();
    }

    private Component createIntegrationsListControl() {
        final JPanel integrationsListControl = new JPanel(new BorderLayout());
        integrationsListControl.setBorder(new CompoundBorder(BorderFactory
                .createTitledBorder(GHMessages.CMPreferencesView_changeManagementInteg),
                new EmptyBorder(5, 5, 5, 5)));

        // A Glazed Lists model that tracks the presenter's event list, so integrations the
        // presenter adds or removes appear in the list.
        final ListModel listModel = new EventListModel(presenter.getIntegrationChoices());
        integrationsList = new JList(listModel);
        integrationsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        integrationsList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(final ListSelectionEvent listSelectionEvent) {
                if (!internalSelectionChange) {
                    // With nothing selected this is null, which is passed on to the presenter as
                    // no selection.
                    final CMIntegration selectedIntegration = (CMIntegration) integrationsList.getSelectedValue();
                    presenter.setSelectedIntegration(selectedIntegration);
                }

                // Runs for guarded changes too, so the details follow a presenter-driven selection
                // as well as a user click.
                replaceDetailsComponent();
            }
        });

        final JScrollPane integrationsListScrollPane = new JScrollPane(integrationsList);

        final JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // Three equal rows, one per button; placing the grid at NORTH keeps the buttons at their
        // preferred height at the top.
        final JPanel gridPanel = new JPanel(new GridLayout(3, 1));

        addIntegrationButton = new JButton(GHMessages.CMPreferencesView_add);
        addIntegrationButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final CMIntegrationProvider provider = promptForProviderSelection();
                // Null means the prompt was cancelled or the chosen name matched no provider.
                if (provider != null) {
                    presenter.addNewIntegrationFrom(provider);
                }
            }
        });
        removeIntegrationButton = new JButton(GHMessages.CMPreferencesView_remove);
        removeIntegrationButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // String.valueOf prints "null" instead of throwing when nothing is selected.
                final int returnCode = JOptionPane
                        .showConfirmDialog(GeneralGUIUtils.getWindowForParent(CMPreferencesView.this), MessageFormat
                                .format(GHMessages.CMPreferencesView_pleaseConfirm,
                                        String.valueOf(presenter.getSelectedIntegration())),
                                GHMessages.CMPreferencesView_confirmIntegrationRemoval, JOptionPane.OK_CANCEL_OPTION);
                // Closing the dialog returns CLOSED_OPTION, which removes nothing, just like
                // Cancel.
                if (returnCode == JOptionPane.OK_OPTION) {

                    presenter.removeSelectedIntegration();
                }
            }
        });
        setDefaultIntegrationButton = new JButton(GHMessages.CMPreferencesView_setDefault);
        setDefaultIntegrationButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                presenter.setSelectedIntegrationAsDefault();
            }
        });
        gridPanel.add(addIntegrationButton);
        gridPanel.add(removeIntegrationButton);
        gridPanel.add(setDefaultIntegrationButton);

        buttonPanel.add(gridPanel, BorderLayout.NORTH);

        integrationsListControl.add(integrationsListScrollPane, BorderLayout.CENTER);
        integrationsListControl.add(buttonPanel, BorderLayout.EAST);

        return integrationsListControl;
    }

    private CMIntegrationProvider promptForProviderSelection() {
        // Keyed by display name; if two providers share a name, the later one in the list wins and
        // only one option is shown.
        final Map<String, CMIntegrationProvider> providersByName = new HashMap<String, CMIntegrationProvider>();
        CMIntegrationProvider selection = null;

        final List<CMIntegrationProvider> providers = this.presenter.getIntegrationProviders();
        for (final CMIntegrationProvider changeManagementIntegrationProvider : providers) {
            providersByName.put(changeManagementIntegrationProvider.getName(), changeManagementIntegrationProvider);
        }

        // Sorting makes the option order stable, since HashMap iteration order is unspecified.
        final String[] options = providersByName.keySet().toArray(new String[providersByName.keySet().size()]);
        Arrays.sort(options);

        // With an options array the dialog offers a choice of these names and returns the chosen
        // one, or null on cancel; nothing is preselected.
        final Object selectedName = JOptionPane.showInputDialog(this, GHMessages.CMPreferencesView_availableProvider,
                GHMessages.CMPreferencesView_selectProvider, JOptionPane.PLAIN_MESSAGE, null, options, null);

        // Only a chosen name is looked up; on cancel the result stays null.
        if ((selectedName != null) && (selectedName instanceof String)) {
            final String selectedProviderName = (String) selectedName;

            final CMIntegrationProvider selectedProvider = providersByName.get(selectedProviderName);
            if (selectedProvider != null) {
                selection = selectedProvider;
            }
        }

        return selection;
    }

    private Component createIntegrationDetailsControl() {
        // Called at construction and on every selection change; it reads the selection from the
        // presenter, not from the list.
        final CMIntegration selectedIntegration = presenter.getSelectedIntegration();
        if (selectedIntegration == null) {
            final JLabel noPresenterLabel = new JLabel(GHMessages.CMPreferencesView_noIntegration);
            // The label is recorded too, so the next replacement removes it.
            currentIntegrationDetailsComponent = noPresenterLabel;
            return noPresenterLabel;
        }
        final CMIntegrationProvider provider = selectedIntegration.getProvider();
        // Each call builds a new details presenter and view from the integration's provider;
        // nothing is reused between selections.
        final CMIntegrationDetailsPresenter detailsPresenter = provider
                .createPresenterForIntegrationDetails(selectedIntegration);

        final JPanel integrationDetailsControl = new JPanel(new BorderLayout());
        integrationDetailsControl
                .setBorder(BorderFactory.createTitledBorder(GHMessages.CMPreferencesView_changeManagement));
        final CMIntegrationDetailsView detailsView = provider.createSwingDetailsView(detailsPresenter);
        integrationDetailsControl.add(detailsView.getDetailsPanel());

        currentIntegrationDetailsComponent = integrationDetailsControl;
        return integrationDetailsControl;
    }

    private static double[][] getMasterTableLayoutSize() {
        final int numberOfElements = 2;

        final double[][] size = new double[2][];

        // One filling column. With 2 elements the rows are {PREFERRED,5,PREFERRED,5,FILL}, so the
        // list and the details take their preferred heights and the last row absorbs spare space.
        size[0] = new double[] { TableLayout.FILL };

        size[1] = new double[2 * numberOfElements + 1];
        for (int i = 0; i < numberOfElements; i++) {
            size[1][2 * i] = TableLayout.PREFERRED;
            size[1][2 * i + 1] = 5;
        }
        size[1][2 * numberOfElements] = TableLayout.FILL;

        return size;
    }

    private void configureDataBindings() {
        // The presenter decides whether each button is enabled; the buttons never write that state
        // back.
        bindModelToTargetEnablement(addIntegrationButton, "addIntegrationControlEnabled"); //$NON-NLS-1$
        bindModelToTargetEnablement(removeIntegrationButton, "removeIntegrationControlEnabled"); //$NON-NLS-1$
        bindModelToTargetEnablement(setDefaultIntegrationButton,
                "setDefaultIntegrationControlEnabled"); //$NON-NLS-1$

        // Mirrors presenter-side selection changes into the list, so the list shows whatever the
        // presenter selects.
        this.presenter.addPropertyChangeListener("selectedIntegration", //$NON-NLS-1$
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(final PropertyChangeEvent evt) {
                        // The flag is set around setSelectedValue, whose selection events fire
                        // synchronously, so the list listener skips writing back but still
                        // refreshes the details.
                        internalSelectionChange = true;
                        // Passing true scrolls the list so the selected item is visible; a null
                        // value clears the selection.
                        integrationsList.setSelectedValue(presenter.getSelectedIntegration(), true);
                        internalSelectionChange = false;
                    }
                });

    }

    private void bindModelToTargetEnablement(final Container control, final String controlEnabledProperty) {
        // Model-to-target only: enablement flows from the presenter property to the control's
        // enabled state and never the other way.
        dbc
                .bindValue(SwingObservables.observeEnabled(control), BeansObservables.observeValue(realm, presenter,
                        controlEnabledProperty), new UpdateValueStrategy(UpdateValueStrategy.POLICY_NEVER),
                        new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE));
    }

    private void replaceDetailsComponent() {
        // Hide the previous details component before detaching it from the panel.
        if (this.currentIntegrationDetailsComponent != null) {
            this.currentIntegrationDetailsComponent.setVisible(false);
            this.outerPanel.remove(this.currentIntegrationDetailsComponent);
        }

        // Builds the replacement from the presenter's current selection and re-adds it at the same
        // cell.
        this.currentIntegrationDetailsComponent = createIntegrationDetailsControl();
        this.outerPanel.add(this.currentIntegrationDetailsComponent, "0,2"); //$NON-NLS-1$

        // Revalidate re-lays out the scroll content after the swap; repaint clears what the
        // removed panel drew.
        revalidate();
        repaint();
    }
}
