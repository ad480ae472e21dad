/*
 * Describes the "Tags" transport to the framework. It gives fixed names and descriptions, a single
 * compiled type, java.lang.String, and support for only the CONSUMER feature. create builds a
 * TagTransport from the transport configuration. getSettings returns an anonymous settings object
 * whose text is "Tag access", whatever arguments it gets.
 */
package com.talnoro.ghTester.tagTransport;

import com.talnoro.a3.a3core.BaseTransportTemplate;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportSettings;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.config.Config;
import com.talnoro.utils.throwable.GHException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implementation of the Tag Transport Template.
 */
public class TagTransportTemplate extends BaseTransportTemplate {

	@Override
	public Iterator<String> getCompiledType() {
		// A new one-element list is built per call, so each caller gets its own iterator.
		ArrayList<String> compiledTypes = new ArrayList<String>();		
		compiledTypes.add("java.lang.String");
		return compiledTypes.iterator();
	}

	@Override
	public String getName() {
		// Same text as TagTransportGUIFactory's supported template type.
		return "Tags";
	}

	@Override
	public String getIconURL(){
		return TagTransportEditableResourceDescriptor.ICON_PATH;
	}
	
	@Override
	public String getTransportDescription() {
		return "Tag transport description";
	}

	@Override
	public String getPhysicalName() {
		return "TAG: No physical name";
	}

	@Override
	public String getPhysicalNameNewText() {
		return "TAG: No physical name";
	}

	@Override
	public String getLogicalName() {
		return "TAG: No logical name";
	}

	@Override
	public String getLogicalNameNewText() {
		return "TAG: No logical name";
	}

	@Override
	public String getLogicalTransportDescription() {
		return "TAG: No logical description";
	}

	@Override
	public boolean isSupported(TransportTemplate.Feature feature) {
		// For example, CONSUMER gives true, while any other feature, such as a producer, falls to
		// default and gives false.
		switch(feature) {
		case CONSUMER:
			return true;
		default:
			return false;
		}
	}

	public String getTransportSchema() {
		return null;
	}
	
    public String getShortDescription(Config transportConfig) {
        // The short and long descriptions are always the same text.
        return getLongDescription(transportConfig);
    }

	@Override
	public String getLongDescription(Config transportConfig) {
		return "TAG: No long description";
	}

	@Override
	public Transport create(Config transportConfig)	throws GHException {
		// The configuration is only passed on, since TagTransport reads its tag name again on each
		// receive.
		return new TagTransport(transportConfig);
	}

	@Override
	public TransportSettings getSettings(TransportTemplate.Feature connection, Object object, Transport transport) {
		return new TransportSettings() {

			@Override
			public String toString() {
				return "Tag access";
			}
		}; 
	}

	public void mapPubToMonitor(Message msg, Config transportConfig) {
		// Monitoring reuses the inherited publish-to-subscribe mapping unchanged.
		mapPubToSub(msg, transportConfig);
	}

}
