package com.talnoro.ghTester.gui.perfprofile;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import com.talnoro.ghTester.applicationperformancemanagement.APMConnection;
import com.talnoro.ghTester.applicationperformancemanagement.APMConnectionProvider;
import com.talnoro.ghTester.applicationperformancemanagement.APMModel;
import com.talnoro.ghTester.applicationperformancemanagement.APMPreferencesPresenter;
import com.talnoro.ghTester.mvp.AbstractPresenter;
import com.talnoro.ghTester.project.core.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is a presentation model for the class {@link ApmConnectionListWizardPanel}.
 * */
public class ApmConnectionListWizardPanelPresenter extends AbstractPresenter {

    private static final Logger logger = Logger.getLogger(APMPreferencesPresenter.class.getName());

    private final APMModel apmModel;
    private APMConnection selectedConnection = null;

    /**
     * Filled from apmModel.cloneConnections(). The panel's JList is bound directly to this list.
     */
    private final EventList<APMConnection> connections = new BasicEventList<APMConnection>();

    public ApmConnectionListWizardPanelPresenter(Project project) {
        this.apmModel = project.getProjectDefinition().getAPMModel();

        // If the connections cannot be read, the list stays empty and the failure is only logged.
        try {
            this.connections.addAll(this.apmModel.cloneConnections());
        } catch (CloneNotSupportedException cloneNotSupportedException) {
            logger.log(Level.WARNING, "Caught a CloneNotSupportedException when retrieving a copy of all of the APMConnections", cloneNotSupportedException);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Return all of the {@link APMConnectionProvider}s that are currently available.
     *
     * @return a List of all of the available APMConnectionProviders.
     */
    public List<APMConnectionProvider> getConnectionProviders() {
        return this.apmModel.getAvailableConnectionProviders();
    }

    /**
     * Return a list of clones of all of the {@link APMConnection}s that are registered in the project model.
     * Note that the result is presented as an {@link EventList} to enable Swing components to be bound to the result, and receive up-to-date information as it is changed.
     * @return a list of clones of all of the {@link APMConnection}s that are registered in the project model.
     */
    public EventList<APMConnection> getConnectionChoices() {
        return this.connections;
    }

    public APMConnection getSelectedConnection() {
        return this.selectedConnection;
    }

    /**
     * Null is accepted. The panel then shows its no-selection label.
     */
    public void setSelectedConnection(APMConnection chosenConnection) {
        this.selectedConnection = chosenConnection;
    }

    /**
     * This method is used to update the UI if the underlying {@link APMConnection}s are changed.
     * The method iterates over the APMConnection in each of the Lists, and compares them to each other.  Where it finds a new connection, it is added to the list held by this presenter, and any connections which have been removed will likewise be removed.
     * Note that if the updated connection does not implement equality semantics that take all fields into account, then a change to a specific field, may not be detected.
     * This procedure is necessary because {@link APMConnection}s are cloned when they are retrieved from the {@link APMModel}.
     */
    public void refreshConnections() {
        // If reading fails, updatedConnections stays empty, and the removal loop below then
        // empties connections.
        final EventList<APMConnection> updatedConnections = new BasicEventList<APMConnection>();
        try {
            updatedConnections.addAll(this.apmModel.cloneConnections());
        } catch (CloneNotSupportedException cloneNotSupportedException) {
            logger.log(Level.WARNING, "Caught a CloneNotSupportedException when retrieving a copy of all of the APMConnections", cloneNotSupportedException);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "ERROR: " + e.getMessage());
        }

        // Matching uses APMConnection.equals. An equal entry is replaced at its current index, and
        // unmatched ones are appended.
        for (APMConnection currentConnection : updatedConnections) {
            if (!this.connections.contains(currentConnection)) {
                this.connections.add(currentConnection);
            } else {
                this.connections.set(this.connections.indexOf(currentConnection),currentConnection);
            }
        }

        // iterate over a copy so that removing from the list is safe
        for (APMConnection existingConnection : new ArrayList<APMConnection>(this.connections)) {
            if (!updatedConnections.contains(existingConnection)) {
                this.connections.remove(existingConnection);
            }
        }
    }
}
