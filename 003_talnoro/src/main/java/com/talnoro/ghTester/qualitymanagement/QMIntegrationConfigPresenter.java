/*
 * Presenter behind the integration override controls: it reads and changes the choice through a
 * QMIntegrationConfig, lists the choices from the QMModel, and reports changes as property-change
 * events under the public name constants. Each setter updates the config, fires the integration
 * event, then fires both control-enablement events so the view re-reads which controls are active.
 * applyChanges forwards to the config.
 */
package com.talnoro.ghTester.qualitymanagement;

import com.talnoro.ghTester.mvp.AbstractPresenter;

import java.util.List;

public class QMIntegrationConfigPresenter extends AbstractPresenter {

	public static final String INTEGRATION_OVERRIDDEN = "integrationOverridden";
	public static final String INTEGRATION_OVERRIDDEN_CONTROL_ENABLED = "integrationOverriddenControlEnabled";
	
	public static final String INTEGRATION_CHOICES = "integrationChoices";
	public static final String INTEGRATION = "integration";
	public static final String INTEGRATION_SOURCE = "integrationSource";
	public static final String INTEGRATION_CHOICES_CONTROL_ENABLED = "integrationChoicesControlEnabled";
	
	/**
	 * Names fired together by fireFullControlEnablementUpdate after every change.
	 */
	private static final String[]  CONTROL_ENABLEMENTS = new String[] {
		INTEGRATION_OVERRIDDEN_CONTROL_ENABLED, 
		INTEGRATION_CHOICES_CONTROL_ENABLED
		};

	private final QMIntegrationConfig integrationConfig;
	
	private final QMModel qmModel;
	
	public QMIntegrationConfigPresenter(final QMIntegrationConfig integrationConfig, final QMModel qualityManagementModel) {
		this.integrationConfig = integrationConfig;
		this.qmModel = qualityManagementModel;
	}

	public final QMIntegration getIntegration() {
		return integrationConfig.getIntegration();
	}

	public final String getIntegrationSource() {
		return integrationConfig.getIntegrationSource();
	}

	public final void setIntegration(final QMIntegration integration) {
		integrationConfig.setIntegration(integration);
		firePropertyChange(INTEGRATION, false, true);
		fireFullControlEnablementUpdate();
	}

	public List<QMIntegration> getIntegrationChoices() {
		return qmModel.getIntegrations();
	}
	
	public final boolean isIntegrationChoicesControlEnabled() {
		return isIntegrationOverridden();
	}
	
	public final boolean isIntegrationOverriddenControlEnabled() {
		// The override control is offered only when the model has at least one integration to
		// choose.
		if (getIntegrationChoices() == null || getIntegrationChoices().isEmpty()) {
			return false;
		}
		return true;
	}

	public final boolean isIntegrationOverridden() {
		return integrationConfig.isIntegrationOverridden();
	}
	
	public final void setIntegrationOverridden(final boolean integrationOverridden) {
		// Turning the override on stores the integration now in effect, which is the project
		// default when none was overridden, so the choice starts from that default; turning it off
		// stores null and the default applies again.
		integrationConfig.setIntegration(integrationOverridden ? getIntegration() : null);
		firePropertyChange(INTEGRATION, false, true);
		fireFullControlEnablementUpdate();
	}

	private void fireFullControlEnablementUpdate() {
		for (int i = 0; i < CONTROL_ENABLEMENTS.length; i++) {
			firePropertyChange(CONTROL_ENABLEMENTS[i], false, true);
		}
	}

	public void applyChanges() {
		integrationConfig.applyChanges();
	}
}
