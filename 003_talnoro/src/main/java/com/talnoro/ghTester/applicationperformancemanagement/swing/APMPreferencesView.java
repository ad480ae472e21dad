/*
 * Builds the Swing panel of the APM preferences page on top of an APMPreferencesPresenter. A
 * vertical table layout puts the connection list, with add and remove buttons, in row 0 and a
 * details area in row 2. The details area is rebuilt from the selected connection's provider each
 * time the list selection changes. Button enablement is bound to presenter properties through
 * Eclipse data binding. A SELECTED_CONNECTION listener pushes selection changes made in the
 * presenter back into the list, guarded by a flag so they are not sent back to the presenter. The
 * presenter must be set before the controls are built, and bindings are made after both buttons
 * exist.
 */
package com.talnoro.ghTester.applicationperformancemanagement.swing;

import ca.odell.glazedlists.swing.EventListModel;

import com.talnoro.ghTester.applicationperformancemanagement.APMConnection;
import com.talnoro.ghTester.applicationperformancemanagement.APMConnectionDetailsPresenter;
import com.talnoro.ghTester.applicationperformancemanagement.APMConnectionProvider;
import com.talnoro.ghTester.applicationperformancemanagement.APMPreferencesPresenter;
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

public class APMPreferencesView extends JPanel
{
    private static final long           serialVersionUID = 1L;

    private final APMPreferencesPresenter    presenter;

    private final DataBindingContext dbc;
    /**
     * Every enablement binding made in bindModelToTargetEnablement runs in this realm through dbc.
     */
    private final Realm              realm;

    private final JPanel                     outerPanel;

    // values
    JList<APMConnection>                          apmConnectionsList;

    // controls
    private JButton                     addConnectionButton;
    private JButton                     removeConnectionButton;

    /**
     * Is true only while the presenter listener sets the list selection, so the list listener then
     * skips calling back into the presenter.
     */
    private boolean                     internalSelectionChange = false;

    /**
     * Tracks the component now in cell 0,2, so replaceDetailsComponent can remove it before adding
     * a new one, keeping one details component there.
     */
    private Component                   currentConnectionDetailsComponent = null;

    public APMPreferencesView(APMPreferencesPresenter apmPreferencesPresenter)
    {
        super( new GridLayout( 1, 1 ) );

        //
        // bind to the default Swing realm
        SwingRealm.createDefault();
        realm = SwingObservables.getRealm();
        dbc = new DataBindingContext( realm );

        //
        // setup main view properties
        presenter = apmPreferencesPresenter;
        outerPanel = new JPanel();
        // The rows come from getMasterTableLayoutSize: the list goes in row 0 and the details in
        // row 2, with gap and filler rows between and after them.
        outerPanel.setLayout( new TableLayout( getMasterTableLayoutSize() ) );
        outerPanel.add( createConnectionsListControl(), "0,0" );
        // If the presenter has no selection yet, this places the no-selection label and records it
        // as the current details component.
        outerPanel.add( createConnectionDetailsControl(), "0,2" );

        //
        // initialise our view
        final JScrollPane scrollPane = new JScrollPane( outerPanel );
        scrollPane.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
        add( scrollPane );

        // make sure our view data bindings are sorted
        configureDataBindings();
    }

    private Component createConnectionsListControl()
    {
        final JPanel apmConnectionsControl = new JPanel( new BorderLayout() );
        apmConnectionsControl.setBorder( new CompoundBorder(
                                BorderFactory.createTitledBorder( GHMessages.APMPreferencesView_connectedAPMServersTitle ),
                                new EmptyBorder( 5, 5, 5, 5 ) ) );

        //
        // create the list and pass through the connection list
        final ListModel<APMConnection> listModel = new EventListModel<APMConnection>( presenter.getConnectionChoices() );
        // EventListModel wraps the presenter's event list directly, so adds and removes made by
        // the presenter appear in the list without extra code.
        apmConnectionsList = new JList<APMConnection>( listModel );
        // Single selection matches the presenter's one selectedConnection.
        apmConnectionsList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        apmConnectionsList.addListSelectionListener( new ListSelectionListener() {

            @Override
            public void valueChanged( ListSelectionEvent listSelectionEvent )
            {
                // When the change came from the presenter's listener, the presenter already holds
                // this selection, so only the details are rebuilt.
                if( !internalSelectionChange )
                {
                    final APMConnection selectedConnection = apmConnectionsList.getSelectedValue();
                    presenter.setSelectedConnection( selectedConnection );
                }
                // The details are rebuilt for every selection event, whatever its origin.
                replaceDetailsComponent();
            }
        } );

        final JScrollPane connectionsListScrollPane = new JScrollPane( apmConnectionsList );

        final JPanel buttonPanel = new JPanel( new BorderLayout() );
        buttonPanel.setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );
        // There are three rows for two buttons, leaving an empty third cell that holds each button
        // to one third of the grid height.
        final JPanel gridPanel = new JPanel( new GridLayout( 3, 1 ) );

        addConnectionButton = new JButton( GHMessages.CMPreferencesView_add );
        addConnectionButton.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                // A null provider means the dialog was cancelled or nothing matched, and then
                // nothing is added.
                APMConnectionProvider provider = promptForProviderSelection();
                if( provider != null )
                {
                    presenter.addNewConnectionFrom( provider );
                }
            }
        } );

        removeConnectionButton = new JButton( GHMessages.APMPreferencesView_removeAPMConnection );
        removeConnectionButton.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                // The prompt shows String.valueOf of the selection, which is the connection's
                // toString text, or "null" when nothing is selected.
                final int returnCode = JOptionPane.showConfirmDialog( GeneralGUIUtils.getWindowForParent( APMPreferencesView.this ),
                                                                      MessageFormat.format( GHMessages.APMPreferencesView_connectionRemovalConfim,
                                                                                            String.valueOf( presenter.getSelectedConnection() ) ),
                                                                      GHMessages.APMPreferencesView_connectionRemovalConfirmTitle,
                                                                      JOptionPane.OK_CANCEL_OPTION );

                // A connection is removed only on OK; cancelling or closing the dialog leaves the
                // list unchanged.
                if( returnCode == JOptionPane.OK_OPTION )
                {
                    presenter.removeSelectedConnection();
                }
            }
        } );


        gridPanel.add( addConnectionButton );
        gridPanel.add( removeConnectionButton );
        buttonPanel.add( gridPanel, BorderLayout.NORTH );

        apmConnectionsControl.add( connectionsListScrollPane, BorderLayout.CENTER );
        apmConnectionsControl.add( buttonPanel, BorderLayout.EAST );

        return apmConnectionsControl;
    }

    private APMConnectionProvider promptForProviderSelection()
    {
        // Providers are keyed by display name, so of two providers with the same name only the
        // last one listed can be chosen.
        final Map<String, APMConnectionProvider> providersByName = new HashMap<String, APMConnectionProvider>();
        APMConnectionProvider selection = null;

        final List<APMConnectionProvider> providers = presenter.getConnectionProviders();
        for( APMConnectionProvider apmProvider : providers )
        {
            providersByName.put( apmProvider.getName(), apmProvider );
        }

        final String[] options = providersByName.keySet().toArray( new String[providersByName.keySet().size()] );
        // The names are sorted so the order of the choices does not depend on HashMap order.
        Arrays.sort( options );

        // Given an options array, showInputDialog offers those choices and returns the chosen
        // element, or null on cancel.
        final Object selectedName =
                JOptionPane.showInputDialog( this,
                                             GHMessages.APMPreferencesView_availableAPMProviders,
                                             GHMessages.APMPreferencesView_selectAPMProvider,
                                             JOptionPane.PLAIN_MESSAGE,
                                             null,
                                             options,
                                             null );

        if( selectedName != null && selectedName instanceof String )
        {
            final String selectedProviderName = (String) selectedName;
            final APMConnectionProvider selectedProvider = providersByName.get( selectedProviderName );
            if( selectedProvider != null )
            {
                selection = selectedProvider;
            }
        }

        return selection;
    }

    private Component createConnectionDetailsControl()
    {
        // With no selection, a plain label stands in for the details. Otherwise the selected
        // connection's provider builds a new details presenter and view on every call.
        APMConnection selectedConnection = presenter.getSelectedConnection();
        if( selectedConnection == null )
        {
            final JLabel noPresenterLabel = new JLabel( GHMessages.APMPreferencesView_noAPMConnectionSelected );
            currentConnectionDetailsComponent = noPresenterLabel;
            return noPresenterLabel;
        }

        final APMConnectionProvider provider = selectedConnection.getProvider();
        final APMConnectionDetailsPresenter detailsPresenter = provider.createPresenterForConnectionDetails( selectedConnection );

        //
        // now create the details GUI to present the connection
        // details to the user, placed inside a titled JPanel.
        final JPanel connectionDetailsControl = new JPanel( new BorderLayout() );
        connectionDetailsControl.setBorder( BorderFactory.createTitledBorder( GHMessages.APMPreferencesView_APMConnectionDetails ) );
        final APMConnectionDetailsView detailsView = provider.createSwingDetailsView( detailsPresenter );
        // Added at BorderLayout's default center, so the provider's panel fills the titled border.
        connectionDetailsControl.add( detailsView.getDetailsPanel() );

        currentConnectionDetailsComponent = connectionDetailsControl;
        return connectionDetailsControl;
    }

    /**
     * With numberOfElements 2, the one column fills the width and the rows come out as {PREFERRED,
     * 5, PREFERRED, 5, FILL}. Rows 0 and 2 take the list and details controls, rows 1 and 3 are
     * 5-pixel gaps, and row 4 takes the spare height.
     */
    private static double[][] getMasterTableLayoutSize()
    {
        final int numberOfElements = 2;
        final double[][] size = new double[2][];
        size[0] = new double[] { TableLayout.FILL };
        size[1] = new double[ (2 * numberOfElements) + 1 ];
        for( int i = 0; i < numberOfElements; i++ )
        {
            size[1][ 2 * i ] = TableLayout.PREFERRED;
            size[1][ (2 * i) + 1 ] = 5.0;
        }
        size[1][ 2 * numberOfElements ] = TableLayout.FILL;

        return size;
    }

    /**
     * Both buttons must exist before these calls, which is why the constructor configures bindings
     * last.
     */
    private void configureDataBindings()
    {
        // button enablement
        bindModelToTargetEnablement( addConnectionButton, APMPreferencesPresenter.ADD_CONNECTION_CONTROL_ENABLED );
        bindModelToTargetEnablement( removeConnectionButton, APMPreferencesPresenter.REMOVE_CONNECTION_CONTROL_ENABLED );

        // Mirrors selection changes made by the presenter, such as after add and remove, into the
        // list.
        presenter.addPropertyChangeListener( APMPreferencesPresenter.SELECTED_CONNECTION, new PropertyChangeListener() {

            @Override
            public void propertyChange( PropertyChangeEvent event )
            {
                // The flag stops the list listener from sending this selection back to the
                // presenter, but the list still fires, so the details are still rebuilt.
                internalSelectionChange = true;
                // Passing true also scrolls the list so the selected item is visible.
                apmConnectionsList.setSelectedValue( presenter.getSelectedConnection(), true );
                internalSelectionChange = false;
            }
        } );
    }

    private void bindModelToTargetEnablement(Container control, String controlEnabledProperty)
    {
        // The target is the control's enabled state and the model is the presenter property.
        // POLICY_NEVER keeps the control from writing to the presenter, and POLICY_UPDATE pushes
        // each presenter change to the control.
        dbc.bindValue( SwingObservables.observeEnabled( control ),
                       BeansObservables.observeValue( realm, presenter, controlEnabledProperty ),
                       new UpdateValueStrategy( UpdateValueStrategy.POLICY_NEVER ),
                       new UpdateValueStrategy( UpdateValueStrategy.POLICY_UPDATE ) );
    }

    private void replaceDetailsComponent()
    {
        // This is null only before the first details control is built. The old component is hidden
        // and removed so cell 0,2 holds one child.
        if( currentConnectionDetailsComponent != null )
        {
            currentConnectionDetailsComponent.setVisible( false );
            outerPanel.remove( currentConnectionDetailsComponent );
        }

        currentConnectionDetailsComponent = createConnectionDetailsControl();
        outerPanel.add( currentConnectionDetailsComponent, "0,2" );
        // revalidate lays out the new component in the table layout, and repaint redraws the area
        // the removed one covered.
        revalidate();
        repaint();
    }
}
