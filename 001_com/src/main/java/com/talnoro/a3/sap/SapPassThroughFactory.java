/*
 * Configures pass-through for SAP RFC transports, offering only the delay behaviour and no
 * simulate-error support. Default properties take the single template type from
 * getSupportedTemplateTypes, which ties them to the sap_rfc_transport key.
 */
package com.talnoro.a3.sap;

import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughFactory;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.SimulateErrorProperties;
import com.talnoro.tags.TagDataStore;

import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

public class SapPassThroughFactory extends PassThroughFactory {

	@Override
	public PassThroughProperties createDefaultProperties() {
		// Index 0 is the only entry, since getSupportedTemplateTypes always returns a one-element
		// array.
		final PassThroughProperties properties = new PassThroughProperties( getSupportedTemplateTypes()[0]);
		properties.setBehaviour(PassThroughBehaviour.DELAY);
		return properties;
	}

	@Override
	protected JComponent getSimulateErrorEditComponent(final SimulateErrorProperties properties,
			final TagDataStore tdi) {
		// No edit component and no simulate-error properties are provided, matching the delay-only
		// behaviour list.
		return null;
	}

	@Override
	protected SimulateErrorProperties getSimulateErrorProperties() {
		return null;
	}

	@Override
	public List<PassThroughBehaviour> getSupportedBehaviours() {
		return Collections.singletonList(PassThroughBehaviour.DELAY);
	}

	@Override
	public String[] getSupportedTemplateTypes() {
		return new String[] { SAPRFCTransportEditableResourceTemplate.TEMPLATE_TYPE };
	}

}
