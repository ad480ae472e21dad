package com.talnoro.ghTester.applicationperformancemanagement;

import com.talnoro.config.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Holds the connections keyed by the string form of their UUID, plus the providers found in the
 * extension registry. Every instance queries the registry in its constructor.
 */
public class APMModel
{
    private static final Logger logger = Logger.getLogger( APMModel.class.getName() );

    //
    // extensions and elements
    public static final String APM_INTEGRATION_PROVIDER_EXTENSION_POINT_ID = "com.talnoro.ghTester.applicationperformancemanagement";
    public static final String APM_ELEMENT                                 = "apm";
    public static final String APM_CONNECTION_ELEMENT                      = "apmConnection";
    /**
     * Attribute on each apmConnection element that names the provider id used to rebuild that
     * connection.
     */
    public static final String APM_PROVIDER_KEY_ATTRIBUTE                  = "apmProviderKey";

    //
    // models and map holders
    private final Map<String,APMConnection> connectionsByID;
    /**
     * Keyed by provider id. A later contribution with the same id replaces the earlier one.
     */
    private final Map<String, APMConnectionProvider> apmProvidersByKey;

    /**
     * Default constructor, creates an empty model and attempts to retrieve
     * contributed APM providers.
     */
    public APMModel()
    {
        connectionsByID = new HashMap<String, APMConnection>();
        apmProvidersByKey = new HashMap<String, APMConnectionProvider>();
        retrieveContributedConnectionProviders();
    }

    /**
     * Factory method designed to load an {@link APMModel} from the supplied {@link Config} object.
     *
     * @param config The Config to load the {@link APMModel} information from.
     * @return An existing {@link APMModel}, with all existing connections loaded from the provided
     *         {@link Config} or an empty {@link APMModel} if no contribution information is found.
     */
    public static APMModel load( Config config )
    {
        // Never returns null. A config without an apm child yields an empty model that still has
        // its providers loaded.
        APMModel apmModel = null;

        Config apmElement = config.getChild( APM_ELEMENT );
        if( apmElement != null )
        {
            apmModel = new APMModel();

            Iterator<Config> configChildren = apmElement.getChildrenCalled( APM_CONNECTION_ELEMENT ).iterator();
            while( configChildren.hasNext() )
            {
                Config connectionConfig = configChildren.next();
                String apmProvidersKey = connectionConfig.getString( APM_PROVIDER_KEY_ATTRIBUTE );

                // Elements whose key is missing or matches no registered provider are dropped
                // without a log entry, and they will be absent from the next save.
                APMConnectionProvider provider = apmModel.apmProvidersByKey.get( apmProvidersKey );
                if( provider != null )
                {
                    APMConnection connection = provider.loadConnectionFrom( connectionConfig );
                    apmModel.addConnection( connection );
                }
            }
        }
        else
        {
            apmModel = new APMModel();
        }
        return apmModel;
    }

    private void addConnection(APMConnection connection)
	{
		UUID connectionUUID = connection.getUUID();
		// Keys are the canonical UUID text, so getConnectionById expects that form. Two
		// connections with the same UUID keep only the later one.
		String uuidString = String.valueOf( connectionUUID );
		connectionsByID.put( uuidString, connection );
	}

    /**
     * Saves the underlying connection model, by using the supplied {@link Config}
     * instance to save the information.
     *
     * @param factory       A {@link Config} object for creating new sub trees for this model,
     *                      and saving all configuration relating to this {@link APMModel} and
     *                      its constituent {@link APMConnection} instances.
     *
     * @return              The root {@link Config} this model used to persist the configuration.
     */
    public final Config save(Config factory)
    {
        // The factory only creates the nodes; the returned config is new. Connections are written
        // in HashMap iteration order, not insertion order.
        Config config = factory.createNew(APM_ELEMENT);
        for (APMConnection apmConnection : connectionsByID.values())
        {
            Config connectionConfig = factory.createNew(APM_CONNECTION_ELEMENT);
            APMConnectionProvider provider = apmConnection.getProvider();

            // A connection without a provider is logged and left out of the output, so it will not
            // come back after a reload.
            if( provider != null )
            {
                connectionConfig.set( APM_PROVIDER_KEY_ATTRIBUTE, provider.getId() );
                provider.saveConnectionTo( apmConnection, connectionConfig );
                config.addChild(connectionConfig);
            }
            else
            {
                StringBuilder warningMessage = new StringBuilder();

                warningMessage.append( "Whilst serialising a " );
                warningMessage.append( APMConnection.class.getSimpleName() );
                warningMessage.append( ", was unable to find a " )
                    .append( "APMProvider" )
                    .append( " to serialise the connection. " )
                    .append( "APMConnection ID Was: ")
                    .append( apmConnection.getUUID() );

                logger.log( Level.WARNING, warningMessage.toString() );
            }
        }

        return config;
    }

    /**
     * @return              a {@link List} of all {@link APMConnectionProvider}s, which are available
     *                      for use with this plugin.
     */
    public List<APMConnectionProvider> getAvailableConnectionProviders()
    {
        // A new list on each call; the order is unspecified.
        return new ArrayList<APMConnectionProvider>( apmProvidersByKey.values() );
    }

    private void retrieveContributedConnectionProviders()
    {
        IConfigurationElement[] config =
            Platform.getExtensionRegistry().getConfigurationElementsFor(APM_INTEGRATION_PROVIDER_EXTENSION_POINT_ID);

        for( IConfigurationElement e : config )
        {
            try
            {
                // Instantiates the class named by the "class" attribute. Objects that are not
                // providers are ignored silently, while a CoreException is logged and skipped so
                // one bad contribution does not stop the rest.
                final Object object = e.createExecutableExtension("class");
                if( object instanceof APMConnectionProvider )
                {
                    APMConnectionProvider provider = (APMConnectionProvider) object;
                    apmProvidersByKey.put( provider.getId(), provider );
                }
            }
            catch( CoreException coreException )
            {
                StringBuilder warningMessage = new StringBuilder();

                warningMessage.append( "Caught an org.eclipse.core.runtime.CoreException whilst attempting to release a " )
                    .append( APM_INTEGRATION_PROVIDER_EXTENSION_POINT_ID )
                    .append( " extension" );

                logger.log( Level.WARNING, warningMessage.toString(), coreException );
            }
        }
    }

    /**
     * Replaces the connections tracked in this model with the copy supplied
     * accross all of the connections provided.
     *
     * @param connections   The complete list of connections to use to replace
     *                      any existing connections in this model.
     */
    public void setConnections( List<APMConnection> connections )
    {
       // Clears first, so the supplied list becomes the complete set and connections absent from
       // it are dropped.
       connectionsByID.clear();
       for( APMConnection connection : connections )
       {
           addConnection( connection );
       }
    }

    public boolean hasConnections()
    {
    	return !connectionsByID.isEmpty();
    }

    /**
     * @return              A copy of the List of all {@link APMConnection}s currently associated with this model.
     */
    public List<APMConnection> getConnections()
    {
        // A new list in HashMap order; changing it does not affect the model.
        return new ArrayList<APMConnection>( connectionsByID.values() );
    }

    /**
     * Returns the associated APMConnection that relates to the supplied id.
     *
     * @param id            The id of the connection to return.
     * @return              An APMConnection relating to the given id, otherwise null if an APMConnection
     *                      cannot be found for the given id.
     */
    public APMConnection getConnectionById( String id )
    {
        return connectionsByID.get( id );
    }

    /**
     * Attempts to clone a copy of all {@link APMConnection}s in this model.
     *
     * @return              The clones that were successfully cloned.
     *
     * @throws CloneNotSupportedException
     *                      Throws if cloning is not supported during the clone
     *                      of any APM Connections.
     */
    public Collection<APMConnection> cloneConnections() throws CloneNotSupportedException
    {
        List<APMConnection> clonedConnections = new ArrayList<>();
        // An empty model gives an empty list, not null.
        if( !connectionsByID.isEmpty() )
        {
            for( APMConnection apmConnection : connectionsByID.values() )
            {
                // If any clone throws, the exception propagates and the clones already made are
                // discarded.
                clonedConnections.add( apmConnection.clone() );
            }
        }
        else
        {
            logger.log( Level.FINE, "There are no APM Connections to clone, returning null" );
        }
        return clonedConnections;
    }
}
