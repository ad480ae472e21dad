/*
 * Describes the behaviour transport as a template that supports consuming only. It reports fixed
 * placeholder names and descriptions. create returns an empty DefaultTransport subclass, and the
 * message-mapping hooks do nothing, so the template carries no transport settings of its own.
 */
package com.talnoro.ghTester.behaviour.transport;

import com.talnoro.a3.a3core.BaseTransportTemplate;
import com.talnoro.a3.a3core.DefaultTransport;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportSettings;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.config.Config;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.throwable.GHException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BehaviourTransportTemplate extends BaseTransportTemplate {

	@Override
	public Iterator<String> getCompiledType() {
		// A new one-element list is built on each call, so each caller gets its own iterator.
		final List<String> compiledTypes = new ArrayList<String>();
		compiledTypes.add("Behaviour");
		return compiledTypes.iterator();
	}

	@Override
	public String getName() {
		return "Behaviour";
	}

	@Override
	public String getIconURL() {
		return BehaviourTransportConstants.ICON_PATH;
	}

	@Override
	public String getTransportDescription() {
		return GHMessages.BehaviourTransportTemplate_behaviour;
	}

	@Override
	public String getPhysicalName() {
		return "No physical name";
	}

	@Override
	public String getPhysicalNameNewText() {
		return "No physical name";
	}

	@Override
	public String getLogicalName() {
		return "No logical name";
	}

	@Override
	public String getLogicalNameNewText() {
		return "No logical name";
	}

	@Override
	public String getLogicalTransportDescription() {
		return GHMessages.BehaviourTransportTemplate_noLogicalDescription;
	}

	@Override
	public boolean isSupported(final TransportTemplate.Feature feature) {
		// CONSUMER is the only feature reported as supported. Every other feature returns false,
		// which matches the GUI factory offering only a consumer pane.
		switch (feature) {
  		  case CONSUMER:
  			  return true;
  		  default:
  			  return false;
		  }
	}

	@Override
	public String getTransportSchema() {
		return null;
	}

	@Override
	public String getShortDescription(final Config config) {
		// The short and long descriptions are always the same fixed message, and the config is
		// ignored.
		return getLongDescription(config);
	}

	@Override
	public String getLongDescription(final Config config) {
		return GHMessages.BehaviourTransportTemplate_noLongDescription;
	}

	@Override
	public Transport create(final Config config) throws GHException {
		return new DefaultTransport() { /* Empty implementation - noop */ };
	}

	@Override
	public TransportSettings getSettings(final TransportTemplate.Feature feature, final Object settings, final Transport transport) {
		// The returned settings carry nothing but a fixed toString label. The feature, settings
		// and transport arguments are ignored.
		return new TransportSettings() {
			@Override
			public String toString() {
				return "Behaviour access";
			}
		};
	}

	@Override
	public void mapPubToSub(final Message message, final Config config) {
	}

	@Override
	public void mapSubToPub(final Config config, final Message message) {
	}

	@Override
	public void mapPubToMonitor(final Message message, final Config config) {
		// Monitor mapping uses the same path as subscriber mapping, which is currently empty.
		mapPubToSub(message, config);
	}

	@Override
	public void setConsumerType(final Config config, final boolean isWatch) {
	}
}
