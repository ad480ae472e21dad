package com.talnoro.ghTester.qualitymanagement;

import java.util.UUID;

/**
 * A model object used to store information about an integration with an
 * <em>external</em> quality management tool, which can be used by export jobs
 * in order to export information regarding particular model objects to the
 * external quality management tool.
 */
public interface QMIntegration extends Cloneable {

	public QMIntegrationProvider getProvider();
	
	public UUID getUUID();
	
	/**
	 * Public and covariant, so QMModel.cloneIntegrations can copy integrations without casting.
	 */
	public QMIntegration clone() throws CloneNotSupportedException;

}
