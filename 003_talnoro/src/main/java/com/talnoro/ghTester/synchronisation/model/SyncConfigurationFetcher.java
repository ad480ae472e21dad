/*
 * Contract with three getters that return a configuration, a list of resource references as
 * dependencies, and a project.
 */
package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.project.core.Project;

import java.util.List;

public interface SyncConfigurationFetcher {

    Config getConfiguration();
    List<ResourceReference> getDependencies();
    Project getProject();
}
