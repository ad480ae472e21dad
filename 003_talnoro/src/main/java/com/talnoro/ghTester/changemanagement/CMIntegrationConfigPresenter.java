/*
 * Presenter behind a resource's integration override controls. It forwards reads and edits to a
 * CMIntegrationConfig and offers the model's integrations as choices. Each edit fires INTEGRATION
 * and then every enablement property, so a bound view re-queries its controls. Nothing reaches the
 * stored data until applyChanges.
 */
package com.talnoro.ghTester.changemanagement;

import com.talnoro.ghTester.mvp.AbstractPresenter;

import java.util.List;

public class CMIntegrationConfigPresenter extends AbstractPresenter {

    public static final String INTEGRATION_OVERRIDDEN = "integrationOverridden";
    public static final String INTEGRATION_OVERRIDDEN_CONTROL_ENABLED = "integrationOverriddenControlEnabled";

    public static final String INTEGRATION_CHOICES = "integrationChoices";

    public static final String INTEGRATION = "integration";

    public static final String INTEGRATION_SOURCE = "integrationSource";

    public static final String INTEGRATION_CHOICES_CONTROL_ENABLED = "integrationChoicesControlEnabled";

    /**
     * Property names re-fired together by fireFullControlEnablementUpdate after each edit.
     */
    private static final String[] CONTROL_ENABLEMENTS = { INTEGRATION_OVERRIDDEN_CONTROL_ENABLED,
            INTEGRATION_CHOICES_CONTROL_ENABLED };

    private final CMIntegrationConfig integrationConfig;

    private final CMModel cmModel;

    public CMIntegrationConfigPresenter(final CMIntegrationConfig integrationConfig, final CMModel changeManagementModel) {
        this.integrationConfig = integrationConfig;
        this.cmModel = changeManagementModel;
    }

    public final CMIntegration getIntegration() {
        return integrationConfig.getIntegration();
    }

    public final String getIntegrationSource() {
        return integrationConfig.getIntegrationSource();
    }

    public final void setIntegration(final CMIntegration integration) {
        integrationConfig.setIntegration(integration);

        firePropertyChange(INTEGRATION, false, true);
        fireFullControlEnablementUpdate();
    }

    public List<CMIntegration> getIntegrationChoices() {
        return cmModel.getIntegrations();
    }

    public final boolean isIntegrationChoicesControlEnabled() {
        // The choice list is editable only while this resource has its own override.
        return isIntegrationOverridden();
    }

    public final boolean isIntegrationOverriddenControlEnabled() {
        // Enabled only when the model holds at least one integration to pick.
        if ((getIntegrationChoices() != null) && !getIntegrationChoices().isEmpty()) {
            return true;
        }

        return false;
    }

    public final boolean isIntegrationOverridden() {
        return integrationConfig.isIntegrationOverridden();
    }

    public final void setIntegrationOverridden(final boolean integrationOverridden) {
        // Turning the override on pins whatever is currently effective: a resource inheriting
        // integration X from a parent gets X as its own override. Turning it off clears the
        // override, so resolution falls back to the parent or the default. If nothing is effective
        // because there is no default, switching on still leaves it not overridden.
        integrationConfig.setIntegration(integrationOverridden ? getIntegration() : null);

        firePropertyChange(INTEGRATION, false, true);
        fireFullControlEnablementUpdate();
    }

    private void fireFullControlEnablementUpdate() {
        for (int i = 0; i < CMIntegrationConfigPresenter.CONTROL_ENABLEMENTS.length; ++i) {
            firePropertyChange(CMIntegrationConfigPresenter.CONTROL_ENABLEMENTS[i], false, true);
        }
    }

    public void applyChanges() {
        integrationConfig.applyChanges();
    }

}
