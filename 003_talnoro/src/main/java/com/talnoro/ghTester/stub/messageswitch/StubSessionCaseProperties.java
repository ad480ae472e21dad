/*
 * Holds a session case's start states and finish state. Saves and loads them as a "Session" child
 * config with a "start" attribute (states joined by ";") and a "finish" attribute. save returns
 * null and writes nothing for null properties. load returns an object with no fields set when the
 * "Session" child is absent.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.config.Config;
import com.talnoro.utils.GeneralUtils;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

public class StubSessionCaseProperties {
	private static final String ELEMENT_SESSION = "Session";

	private static final String ATTRIBUTE_START = "start";
	private static final String ATTRIBUTE_FINISH = "finish";

	private Collection<String> m_startStates;
	private String m_finishState;
	
	/**
	 * Save the settings
	 * 
	 * @param properties
	 * @param parentConfig
	 */
	public static Config save(StubSessionCaseProperties properties, Config parentConfig) {
		if (properties != null) {
			Config config = parentConfig.createNew(ELEMENT_SESSION);
			// The "start" attribute is written only when there is at least one start state;
			// "finish" is always set.
			if (!properties.getStartStates().isEmpty()) {
			    config.set(ATTRIBUTE_START, StringUtils.join(properties.getStartStates().iterator(), ";"));
			}
			config.set(ATTRIBUTE_FINISH, properties.getFinishState());
			return config;
		} else {
			return null;
		}
	}

	public static StubSessionCaseProperties load(Config parentConfig) {
		StubSessionCaseProperties properties = new StubSessionCaseProperties();
		Config config = parentConfig.getChild(ELEMENT_SESSION);
		if (config != null) {
			// Reverses the join done in save, so a stored "a;b" is read back as the collection of
			// a and b.
			properties.setStartStates(GeneralUtils.asSet(GeneralUtils.splitOnSemiColon(config.getString(ATTRIBUTE_START))));
			properties.setFinishState(config.getString(ATTRIBUTE_FINISH));
		}
		return properties;
	}
	
	public Collection<String> getStartStates() {
		// The stored collection is returned through GeneralUtils.unmodifiable rather than as the
		// field itself.
		return GeneralUtils.unmodifiable(m_startStates);
	}
	
	public String getFinishState() {
		return m_finishState;
	}
	
	public void setFinishState(String finishState) {
        m_finishState = finishState;
    }
	
    public void setStartStates(Collection<String> startStates) {
        // The given collection is kept as passed; no copy is made here.
        m_startStates = startStates;
    }
}
