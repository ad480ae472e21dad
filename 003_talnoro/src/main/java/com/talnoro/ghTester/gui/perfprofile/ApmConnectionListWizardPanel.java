/*
 * A wizard step that lists the project's APM connections in a single-selection list on the left
 * and shows details of the chosen one on the right. The presenter owns the list contents and the
 * current choice. A selection listener copies each new choice into the presenter, toggles whether
 * Next is allowed, and rebuilds the details component. Moving on stores the presenter's choice in
 * the wizard context under "apm.connection" and creates the connection-settings panel. A button
 * opens the project's APM properties and then refreshes the list from the project model.
 */
package com.talnoro.ghTester.gui.perfprofile;

import ca.odell.glazedlists.swing.EventListModel;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationperformancemanagement.APMConnection;
import com.talnoro.ghTester.applicationperformancemanagement.APMConnectionDetailsPresenter;
import com.talnoro.ghTester.applicationperformancemanagement.APMConnectionProvider;
import com.talnoro.ghTester.applicationperformancemanagement.swing.APMConnectionDetailsPreview;
import com.talnoro.ghTester.gui.project.actions.ProjectPropertiesAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This is a presentation panel for an object of type {@link WizardPanel}.
 * It lets the user choose one of the project's APM connections.
 */
public class ApmConnectionListWizardPanel extends WizardPanel {

    private final boolean internalSelectionChange = false;

    /**
     * Set only by the list selection listener and returned by hasNext; the wizard buttons are
     * refreshed after each change.
     */
    private boolean allowNext = false;

    private static final long serialVersionUID = 1L;
    private Project project;
    private ApmConnectionListWizardPanelPresenter presenter;
    /**
     * Uses a two-column table layout: the list goes in cell 0,0, the details in 1,0, and the
     * manage button in 0,1.
     */
    JPanel main;
    JList<APMConnection> apmConnectionsList;
    /**
     * Holds the component currently in cell 1,0 so it can be removed before a replacement is added
     * there.
     */
    private Component currentConnectionDetailsComponent = null;

    private JButton manageConnectionsButton;

    @Override
    public void initialiseFromWizardContext(WizardContext context) {
        // The "project" attribute must already be in the context. The presenter is built from it
        // before buildGUI, which binds the list to the presenter's connections.
        this.project = (Project) getWizardContext().getAttribute("project");
        this.presenter = new ApmConnectionListWizardPanelPresenter(this.project);

        super.initialiseFromWizardContext(context);
        buildGUI();
    }

    /**
     * Returns true if a connection has been selected.
     */
    public boolean hasNext() {
        return allowNext;
    }

    /**
     * Always passes: the selection check is done by {@link #hasNext()}.
     */
    @Override
    public boolean validateNext( final List<String> list ) {
        // This always passes validation because validation logic is managed by hasNext() above.
        return true;
    }

    @Override
    public WizardPanel next() {
        ImportWizard.WizardPanels next = ImportWizard.WizardPanels.APM_CONNECTION_SETTINGS_PANEL;
        // Saved under "apm.connection"; the settings panel reads this key and checks it with
        // instanceof.
        getWizardContext().setAttribute("apm.connection", this.presenter.getSelectedConnection());
        return getWizardContext().getWizardPanelProvider().createNewPanel(next.name());
    }

    private void buildGUI() {
        // Gives each column half the width; the first row fills the remaining height and the
        // second takes the button's preferred height.
        this.main = new JPanel(new TableLayout(new double[][] { {0.5f,0.5f}, {TableLayoutConstants.FILL,TableLayoutConstants.PREFERRED} }));
        this.main.setBorder(GeneralGUIUtils.emptyBorder());
        // Binds to the presenter's EventList, so additions and removals made by refreshConnections
        // appear in the list without rebuilding it.
        final ListModel<APMConnection> listModel = new EventListModel<APMConnection>(this.presenter.getConnectionChoices());
        this.apmConnectionsList = new JList<APMConnection>(listModel);
        this.apmConnectionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        this.apmConnectionsList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent listSelectionEvent) {
                // The selected value is null when the selection is cleared, for example when the
                // selected connection disappears on refresh. Next is then disabled, but the
                // presenter keeps its previous choice.
                if (ApmConnectionListWizardPanel.this.apmConnectionsList.getSelectedValue() != null) {
                    allowNext = true;
                    APMConnection selectedConnection = ApmConnectionListWizardPanel.this.apmConnectionsList.getSelectedValue();
                    ApmConnectionListWizardPanel.this.presenter.setSelectedConnection(selectedConnection);
                } else {
                    allowNext = false;
                }

                // invokeLater queues the button update on the event dispatch thread to run after
                // this listener returns.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        getButtonMeditator().updateButtons();
                    }
                });
                ApmConnectionListWizardPanel.this.replaceDetailsComponent();
            }
        });

        // Selecting the first entry fires the listener, which sets the presenter's choice and
        // allowNext. With an empty list no event fires, and the call below shows the no-connection
        // label instead.
        if(listModel.getSize() > 0) {
            this.apmConnectionsList.setSelectedIndex(0);
        }

        JScrollPane connectionsListScrollPane = new JScrollPane(this.apmConnectionsList);
        // Fills the details cell even when no selection event fired; when one did, this swaps out
        // the component the listener added.
        replaceDetailsComponent();
        this.main.add(connectionsListScrollPane, "0,0");

        this.manageConnectionsButton = new JButton(new ManageConnectionsAction());
        this.manageConnectionsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

            }
        });
        this.main.add(this.manageConnectionsButton, "0,1");


        setLayout(new BorderLayout());
        BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML();
        builder.title(GHMessages.APMConnectionListWizardPanel_bannerTitle).text(GHMessages.APMConnectionListWizardPanel_bannerDescription);
        add(builder.build(), BorderLayout.NORTH);
        add(this.main, BorderLayout.CENTER);
    }

    /**
     * Returns a label when the presenter has no choice. Otherwise it returns a titled panel
     * holding the preview that the connection's own provider builds from a details presenter.
     */
    private Component createConnectionDetailsControl() {

        APMConnection selectedConnection = this.presenter.getSelectedConnection();
        if(selectedConnection == null) {
            JLabel noPresenterLabel = new JLabel(GHMessages.APMConnectionListWizardPanel_noConnectionSelected);
            currentConnectionDetailsComponent = noPresenterLabel;
            return noPresenterLabel;
        }

        APMConnectionProvider provider = selectedConnection.getProvider();
        APMConnectionDetailsPresenter detailsPresenter = provider.createPresenterForConnectionDetails(selectedConnection);

        JPanel connectionDetailsControl = new JPanel(new BorderLayout());
        connectionDetailsControl.setBorder(BorderFactory.createTitledBorder(GHMessages.APMConnectionListWizardPanel_apmConnectionDetails));
        APMConnectionDetailsPreview detailsPreview = provider.createSwingDetailsPreview(detailsPresenter);
        connectionDetailsControl.add(detailsPreview.getDetailsPanel());

        currentConnectionDetailsComponent = connectionDetailsControl;

        return connectionDetailsControl;
    }

    /**
     * Reloads the presenter's list first, then re-reads the list's selection, which is null if the
     * chosen connection was removed, and redraws the details. allowNext changes here only if the
     * list fires a selection event.
     */
    public void refreshConnectionList() {
        this.presenter.refreshConnections();
        this.presenter.setSelectedConnection(this.apmConnectionsList.getSelectedValue());
        replaceDetailsComponent();
    }

    /**
     * The old component is hidden and removed before the new one goes into the same cell;
     * revalidate and repaint then make the layout show the swap.
     */
    private void replaceDetailsComponent(){
        // remove the old component from the UI first
        if (currentConnectionDetailsComponent != null) {
            currentConnectionDetailsComponent.setVisible(false);
            this.main.remove(currentConnectionDetailsComponent);
        }

        // add the newly generated component to the UI
        currentConnectionDetailsComponent = createConnectionDetailsControl();
        this.main.add(currentConnectionDetailsComponent, "1,0");
        this.revalidate();
        this.repaint();
    }

    /**
     * Opens the project properties on the APM page for this panel's project, then refreshes the
     * connection list.
     */
    private class ManageConnectionsAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public ManageConnectionsAction() {
            super(GHMessages.APMConnectionListWizardPanel_manageConnections);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            IWorkbenchWindow window= PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            ProjectPropertiesAction.openProjectProperties(window, GHMessages.ProjectPropertiesPanel_apm, ApmConnectionListWizardPanel.this.project);
            ApmConnectionListWizardPanel.this.refreshConnectionList();
        }
    }
}
