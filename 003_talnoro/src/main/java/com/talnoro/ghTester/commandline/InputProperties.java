/*
 * Applies properties supplied at start-up to tag data stores, using static state shared by every
 * caller. setInputProperties stores the property set. updateUserTagDataStore then copies matching
 * values into an existing store's non-environment tags. getEnvironmentOverrideTDS builds a
 * separate store once, with one environment tag per property.
 */
package com.talnoro.ghTester.commandline;

import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.DefaultTagDescriptor;
import com.talnoro.tags.DefaultTagFactory;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDescriptor;
import com.talnoro.tags.TagFactory;
import com.talnoro.tags.TagType;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.Properties;

public class InputProperties {
	
	/**
	 * Built lazily by getEnvironmentOverrideTDS and cached for the life of the class.
	 */
	static TagDataStore otds;
	static Properties inputProperties;
	
    private static final TagDescriptor DESCRIPTOR = new DefaultTagDescriptor("Overridden Environment tag", null, 0, false);
    
    private static final TagFactory FACTORY = new DefaultTagFactory(TagType.ENVIRONMENT, DESCRIPTOR);
	
	public static void setInputProperties(Properties props) {
		inputProperties = props;
	}	
	
	/**
	 * For properties passed in via "-i" on the command line, update any existing user data tag values.
	 * @param tagDataStore the tag data store whose non-environment tags are updated
	 */
	public static void updateUserTagDataStore(final TagDataStore tagDataStore) {
		if (inputProperties == null || inputProperties.isEmpty()) {
			return;
		}
		
		for (String inputProperty : inputProperties.stringPropertyNames()) {
			if (tagDataStore.contains(inputProperty)) {
				try {
					final Tag tag = tagDataStore.getTag(inputProperty);
					if (tag != null && tag.getType() != TagType.ENVIRONMENT) {
						// Both the tag's current value and its default are replaced with the
						// supplied value.
						tagDataStore.setValue(inputProperty, inputProperties.get(inputProperty));
						tagDataStore.getTag(inputProperty).setDefaultValue(inputProperties.get(inputProperty));
					}		
				} catch (final Exception e) {
					// A failure on one property is logged as a warning, and the loop goes on with
					// the next.
					LoggerFactory.getLogger(InputProperties.class.getName()).log(Level.WARNING, "Unable to update tag " + inputProperty + ": " + e.getMessage());
				}
			}
		}
	}

	/**
	 * The store is created and cached on the first call, even when no properties are set yet.
	 * setInputProperties must therefore be called first, or later calls keep returning the empty
	 * store.
	 */
	public synchronized static TagDataStore getEnvironmentOverrideTDS() {
		if (otds == null) {
			otds = new DefaultTagDataStore();
			
			if (inputProperties == null || inputProperties.isEmpty()) {
				return otds;
			}
			
			for (String inputProperty : inputProperties.stringPropertyNames()) {
				final Tag tag = FACTORY.createTag(inputProperty);
				tag.setDefaultValue(inputProperties.get(inputProperty));				
				otds.add(tag);
			}
		}
		return otds;
	}
}
