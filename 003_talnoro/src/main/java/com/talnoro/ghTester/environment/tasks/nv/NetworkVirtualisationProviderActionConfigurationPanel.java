/*
 * Base for per-action settings panels that write their values into the step's properties.
 */
package com.talnoro.ghTester.environment.tasks.nv;

import javax.swing.JPanel;

public abstract class NetworkVirtualisationProviderActionConfigurationPanel extends JPanel {
    public abstract void applyChanges(final NetworkVirtualisationActionProperties properties);
}
