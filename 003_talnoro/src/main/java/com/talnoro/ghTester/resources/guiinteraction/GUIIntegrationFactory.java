package com.talnoro.ghTester.resources.guiinteraction;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.testdrive7.TestDrive7Integration;
import com.talnoro.ghTester.resources.qtp.QTPIntegration;
import com.talnoro.ghTester.resources.testdrive.TestDriveIntegration;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one prototype integration per type and creates fresh instances by type.
 */
public class GUIIntegrationFactory {

    /**
     * Built once, bound to the first project passed in. Later calls reuse these instances whatever
     * project they pass.
     */
    private static AbstractGUIIntegration[] integrations = null;
    /**
     * Filtered once. Later changes to any isAvailable result are not reflected.
     */
    private static AbstractGUIIntegration[] availableIntegrations = null;

    private static synchronized AbstractGUIIntegration[] getIntegrations(Project project) {
        if(integrations == null) {
            // Order matters: getNullIntegration reads index 0, and getDefaultIntegration reads
            // index 1 of the filtered list.
            integrations = new AbstractGUIIntegration[] {
                    new NullIntegration(project),
                    new QTPIntegration(project),
                    new TestDriveIntegration(project),
                    new TestDrive7Integration(project)
            };
        }

        return integrations;
    }

    /**
     * Returns a restricted valid list of the GUI integrations that are
     * supported in the current configuration.
     *
     * @return the integrations that are available.
     */
    public static AbstractGUIIntegration[] getConfiguredIntegrations(Project project) {
        if(availableIntegrations == null) {
            AbstractGUIIntegration[] integrations = getIntegrations(project);
            List<AbstractGUIIntegration> list = new ArrayList<AbstractGUIIntegration>();
            for (AbstractGUIIntegration integration : integrations) {
                if(integration.isAvailable()) {
                    list.add(integration);
                }
            }
            availableIntegrations = list.toArray(new AbstractGUIIntegration[list.size()]);
        }

        return availableIntegrations;
    }

    /**
     * Creates the GUIIntegration instance that matches the given type.
     * @param type the not <code>null</code> type.
     * @return the freshly created integration.
     */
    public static AbstractGUIIntegration createIntegration(Project project, String type) {
        if(type == null) {
            throw new IllegalArgumentException("GUIIntegration type was null.");
        }

        for (AbstractGUIIntegration integration : getIntegrations(project)) {
            // The first matching type wins. The cached instance is only a prototype for the new
            // integration.
            if(integration.getIntegrationType().equals(type)) {
                return integration.createIntegration(project);
            }
        }
        throw new IllegalArgumentException("Unable to create the GUIIntegration instance. The type did not match any known " +
                "integration.");
    }

    public static AbstractGUIIntegration createBackwardsCompatible(Project project) {
        return new TestDriveIntegration(project);
    }

    public static AbstractGUIIntegration getNullIntegration() {
        // Requires getIntegrations to have run first; until then this array is null.
        return integrations[0];
    }

    /**
     * Returns the default GUI Integration that should be used.
     * @return the default GUI integration that should be used when creating an
     * GUI integration action.
     */
    public static AbstractGUIIntegration getDefaultIntegration(Project project) {
        AbstractGUIIntegration[] integrations = getConfiguredIntegrations(project);
        // With an available list of [null integration, QTP] the result is QTP. Fewer than two
        // available entries falls back to the null integration.
        if(integrations.length < 2) {
            return getNullIntegration();
        }
        return integrations[1];
    }
}
