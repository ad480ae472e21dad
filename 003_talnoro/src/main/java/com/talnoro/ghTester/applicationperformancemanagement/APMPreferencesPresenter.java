/*
 * Holds the editable state of the APM preferences page: a list of cloned connections, the selected
 * connection, and whether the add and remove controls are enabled. Adding and removing connections
 * change only the clone list, and applyChanges writes that list back into the APMModel, replacing
 * its connections. Each change fires property events by name, so a bound view can refresh its
 * selection and button enablement.
 */
package com.talnoro.ghTester.applicationperformancemanagement;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import com.talnoro.ghTester.mvp.AbstractPresenter;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class APMPreferencesPresenter extends AbstractPresenter
{
    private static final Logger logger = Logger.getLogger(APMPreferencesPresenter.class.getName());
    
    //
    // property names
    public static final String ADD_CONNECTION_CONTROL_ENABLED = "addConnectionControlEnabled";
    public static final String REMOVE_CONNECTION_CONTROL_ENABLED = "removeConnectionControlEnabled";

    public static final String CONNECTION_PROVIDERS = "connectionProviders";
    public static final String CONNECTION_CHOICES = "connectionChoices";
    public static final String SELECTED_CONNECTION = "selectedConnection";

    /**
     * Lists every enablement property, and fireFullControlEnablementUpdate walks this array so
     * listeners re-read each matching getter.
     */
    public static final String[] CONTROL_ENABLEMENTS = new String[] {
        ADD_CONNECTION_CONTROL_ENABLED,
        REMOVE_CONNECTION_CONTROL_ENABLED
    };
    
    public APMModel                apmModel;

    //
    // presentation models
    private APMConnection selectedConnection                      = null;
    /**
     * Holds clones rather than the model's own instances, so edits stay off the model until
     * applyChanges.
     */
    private final EventList<APMConnection>       connections          = new BasicEventList<APMConnection>();

    public APMPreferencesPresenter(APMModel apmModel)
    {
        this.apmModel = apmModel;
        try
        {
            // If any clone fails, the exception leaves cloneConnections before it returns, so no
            // connections are added at all; an empty model adds none either.
            connections.addAll( apmModel.cloneConnections() );
        }
        catch( CloneNotSupportedException cloneNotSupportedException )
        {
            logger.log( Level.WARNING,
                        "Caught a CloneNotSupportedException when retrieving a copy of all of the APMConnections",
                        cloneNotSupportedException );
        }
        catch( Exception e )
        {
            logger.log( Level.SEVERE, new StringBuilder("ERROR: ").append(e.getMessage()).toString() );
        }
    }

    public List<APMConnectionProvider> getConnectionProviders()
    {
        return apmModel.getAvailableConnectionProviders();
    }

    public EventList<APMConnection> getConnectionChoices()
    {
        return connections;
    }

    /**
     * @return true
     */
    public boolean isAddConnectionControlEnabled()
    {
        return true;
    }

    public boolean isRemoveConnectionControlEnabled()
    {
        if( selectedConnection != null )
        {
            return true;
        }
        return  false;
    }

    public void fireFullControlEnablementUpdate()
    {
        for( int i = 0; i < CONTROL_ENABLEMENTS.length; i++ )
        {
            // The old and new values passed here are fixed and do not reflect the real state, so a
            // listener has to read the current getter value.
            firePropertyChange( CONTROL_ENABLEMENTS[ i ], false, true );
        }
    }

    /**
     * The model clears its map and re-keys each connection by its UUID, so two connections sharing
     * a UUID end up as one.
     */
    public void applyChanges()
    {
        //
        // save any data on the current
        // preference pages to the models,
        // then set the relevant information
        apmModel.setConnections( connections );
    }

    public void removeSelectedConnection()
    {
        if( selectedConnection != null )
        {
            // The selected connection must have a provider, because its defaults are removed
            // before it leaves the list.
            selectedConnection.getProvider().removeDefaults(selectedConnection);
            connections.remove( selectedConnection );
            // Tells the view to match its list selection to getSelectedConnection.
            firePropertyChange( SELECTED_CONNECTION, false, true );
            fireFullControlEnablementUpdate();
        }
    }

    public APMConnection getSelectedConnection()
    {
        return selectedConnection;
    }

    /**
     * The view calls this from its own list listener, so only enablement events are fired here,
     * not SELECTED_CONNECTION.
     */
    public void setSelectedConnection( APMConnection selectedConnection )
    {
        this.selectedConnection = selectedConnection;
        fireFullControlEnablementUpdate();
    }

    /**
     * The new connection is appended and becomes the selection, then SELECTED_CONNECTION makes the
     * view select it in the list.
     */
    public void addNewConnectionFrom( APMConnectionProvider provider )
    {
        APMConnection connection = provider.createNewConnection();
        connections.add( connection );
        selectedConnection = connection;

        firePropertyChange( SELECTED_CONNECTION, false, true );
        fireFullControlEnablementUpdate();
    }
}
