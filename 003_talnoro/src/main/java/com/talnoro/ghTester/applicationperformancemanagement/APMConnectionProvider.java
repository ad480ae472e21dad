package com.talnoro.ghTester.applicationperformancemanagement;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationperformancemanagement.swing.APMConnectionDetailsPreview;
import com.talnoro.ghTester.applicationperformancemanagement.swing.APMConnectionDetailsView;
import com.talnoro.ghTester.gui.perfprofile.APMConnectionImportPresenter;
import com.talnoro.ghTester.gui.perfprofile.APMConnectionImportView;

/**
 * Providers are contributed through the extension point read by APMModel and kept in a map keyed
 * by getId(), so a provider whose id matches an earlier one replaces it.
 */
public interface APMConnectionProvider
{
    /**
     * Saved on each connection element under apmProviderKey and used to find the provider again on
     * load. It must stay stable: saved connections whose key matches no registered provider are
     * skipped when loading.
     */
    String getId();

    /**
     * Shown as the choice text in the add-connection dialog, where providers are keyed by name.
     * Providers sharing a name collapse into one entry, and the last one in the list wins.
     */
    String getName();

    /**
     * Implementations on this method must return a new and initialised instance
     * of an {@link APMConnection}.
     *
     * @return          A instance of an APMConnection.
     */
    APMConnection createNewConnection();

    /**
     * Implementations should create a {@link APMConnection} from the information
     * available in the supplied {@link Config} instance.
     *
     * @param config    The Config for loading, which is typically a sub-tree Config
     *                  within a broader Config, in this case representing a particualar
     *                  APMConnection.
     * @return          An instantiated {@link APMConnection} object with all of it values
     *                  taken from the supplied {@link Config} instance.
     */
    APMConnection loadConnectionFrom( Config config );

    /**
     * Implementations should save the supplied {@link APMConnection} to the supplied
     * {@link Config} representative Config.
     * @param apmConnection The {@link APMConnection} to save.
     * @param config        The Config to save the provided {@link APMConnection} to.
     */
    void saveConnectionTo( APMConnection apmConnection, Config config );

    /**
     * Implementations should return a new presenter, representative of the presenter in the presenter
     * view model which will display and hold and model data for the supplied {@link APMConnection}.
     *
     * @param apmConnection  The {@link APMConnection} to use as the source for the data from which to
     *                       present details to the user.
     * @return               An {@link APMConnectionDetailsPresenter} for presenting details about the
     *                       APM connection for presentation to an end user.
     */
    APMConnectionDetailsPresenter createPresenterForConnectionDetails( APMConnection apmConnection );

    /**
     * Implementations should return a new Swing view which wraps and displays the information
     * from a given {@link APMConnectionDetailsPresenter}.
     *
     * @param presenter     The presenter for the details to display.
     * @return              A new {@link APMConnectionDetailsView} instance, which displays the data
     *                      wrapped in the supplied details {@link APMConnectionDetailsPresenter}.
     */
    APMConnectionDetailsView createSwingDetailsView( APMConnectionDetailsPresenter presenter );

    /**
     * Implementations should return a new Swing view which wraps and displays the information
     * from a given {@link APMConnectionDetailsPresenter}.
     *
     * @param presenter     The presenter for the details to display.
     * @return              A new {@link APMConnectionDetailsPreview} instance, which displays the data
     *                      wrapped in the supplied preview {@link APMConnectionDetailsPresenter}.
     */
    APMConnectionDetailsPreview createSwingDetailsPreview( APMConnectionDetailsPresenter presenter );

    /**
     * Implementations should create a new {@link APMConnectionImportPresenter} which provides to
     * services to present data on the import views to the end user.
     *
     * @param apmConnection  The {@link APMConnection} instance to import from.
     * @return               A {@link APMConnectionImportPresenter} whose service is used to interact with the
     *                       import from the model held data associated with the provided {@link APMConnection}.
     */
    APMConnectionImportPresenter createPresenterForImport( APMConnection apmConnection ) throws APMImportException;

    /**
     * Implementations should create a new {@link APMConnectionImportView} which are responsible
     * for displaying data to the end user, associated with the {@link APMConnectionImportPresenter}
     * and {@link APMConnection} instances.
     *
     * @param presenter     The presenter for this import.
     * @return              An {@link APMConnectionImportView} object used to present data to the end user
     *                      regarding the data to import.
     */
    APMConnectionImportView createSwingImportPanel( APMConnectionImportPresenter presenter );

    /**
     * Performs the necessary operations to remove any defaults that should not be saved to the agents profile.
     * @param apmConnection
     * The {@link APMConnection} to process.
     */
    void removeDefaults( APMConnection apmConnection );
}
