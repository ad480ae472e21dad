/*
 * Holds the settings for executing a referenced resource: the reference, whether it runs in
 * parallel, how parent and child wait or exit, three subscriber-setting flags, and inbound and
 * outbound bindings. saveState writes the flags as plain keys and the reference and the two
 * bindings as child configs. restoreState reads back the same keys and child names, so the string
 * constants must stay matched between the two methods.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.workspace.preferences.GeneralPreferencesAccessor;

public class ExecuteResourceProperties {

	private static final String RESOURCE_REFERENCE = "executeReference";
	private static final String RUN_IN_PARALLEL = "executeparallel";
	private static final String CHILD_EXITS = "childExits";
	private static final String PARENT_WAITS = "parentWaits";
	private static final String SUBSCRIBER_SETTINGS_DEFAULT = "subDefault";
	private static final String SUBSCRIBER_SETTINGS_SHARED = "subShared";
	private static final String SUBSCRIBER_SETTINGS_INDEPENDENT = "subIndependent";

	private static final String INBOUND = "inbound";
	private static final String OUTBOUND = "outbound";
	private ResourceReference m_resourceReference;
	private boolean m_parentWaitsForChild;
	private boolean m_childExitsWhenParentCompletes;
	/**
	 * Read from the general preferences once, when each instance is built. A later restoreState
	 * overwrites it, and uses false, not this preference, when the key is missing.
	 */
	private boolean m_runInParallel = GeneralPreferencesAccessor.isRunTestsInParallel();
	private boolean m_subscriberSettingsDefault = true;
	private boolean m_subscriberSettingsShared = false;
	private boolean m_subscriberSettingsIndependent = false;
	private Bindings m_inboundBindings = new Bindings();
	private Bindings m_outboundBindings = new Bindings();

	/**
	 * The parallel flag and the three subscriber flags keep their field defaults. The given
	 * bindings replace the freshly created ones, so the caller's objects are held by reference
	 * rather than copied.
	 */
	public ExecuteResourceProperties(ResourceReference resourceReference, boolean childExists, boolean parentWaits, Bindings m_inbound, Bindings m_outbound) {
		super();
		this.m_resourceReference = resourceReference;
		this.m_childExitsWhenParentCompletes = childExists;
		this.m_parentWaitsForChild = parentWaits;

		this.m_outboundBindings = m_outbound;
		this.m_inboundBindings = m_inbound;

	}

	public String getResourceID() {
		// Null when no reference is set; otherwise the ID comes from the reference.
		if (m_resourceReference != null)
			return this.m_resourceReference.getResourceID();
		else
			return null;

	}

	public ResourceReference getResourceReference() {
		return this.m_resourceReference;
	}

	public void setResourceReference(ResourceReference resourceReference) {
		this.m_resourceReference = resourceReference;
	}

	public boolean isRunInParallel() {
		return this.m_runInParallel;
	}

	public void setRunInParallel(boolean runInParallel) {
		this.m_runInParallel = runInParallel;
	}

	public Bindings getInboundBindings() {
		return m_inboundBindings;
	}

	public void setInboundBindings(Bindings bindings) {
		m_inboundBindings = bindings;
	}

	public Bindings getOutboundBindings() {
		return m_outboundBindings;
	}

	public void setOutboundBindings(Bindings bindings) {
		m_outboundBindings = bindings;
	}

	public void setChildExitsWhenParentCompletes(boolean isChecked) {
		this.m_childExitsWhenParentCompletes = isChecked;
	}

	public boolean isParentWaitsForChild() {
		return this.m_parentWaitsForChild;
	}

	public void setParentWaitsForChild(boolean m_parentWaitsForChild) {
		this.m_parentWaitsForChild = m_parentWaitsForChild;
	}

	public boolean isChildExitsWhenParentCompletes() {
		return this.m_childExitsWhenParentCompletes;
	}

	/**
	 * The three subscriber flags are stored and saved independently; nothing in this class keeps
	 * exactly one of them true.
	 */
	public boolean isSubscriberSettingsDefault() {
		return m_subscriberSettingsDefault;
	}

	public void setSubscriberSettingsDefault(boolean subscriberSettingsDefault) {
		this.m_subscriberSettingsDefault = subscriberSettingsDefault;
	}

	public boolean isSubscriberSettingsIndependent() {
		return m_subscriberSettingsIndependent;
	}

	public void setSubscriberSettingsIndependent(
			boolean subscriberSettingsIndependent) {
		this.m_subscriberSettingsIndependent = subscriberSettingsIndependent;
	}

	public boolean isSubscriberSettingsShared() {
		return m_subscriberSettingsShared;
	}

	public void setSubscriberSettingsShared(boolean subscriberSettingsShared) {
		this.m_subscriberSettingsShared = subscriberSettingsShared;
	}

	public void saveState(final Config config) {

		config.set(RUN_IN_PARALLEL, isRunInParallel());
		config.set(CHILD_EXITS, isChildExitsWhenParentCompletes());
		config.set(PARENT_WAITS, isParentWaitsForChild());
		config.set(SUBSCRIBER_SETTINGS_DEFAULT, isSubscriberSettingsDefault());
		config.set(SUBSCRIBER_SETTINGS_SHARED, isSubscriberSettingsShared());
		config.set(SUBSCRIBER_SETTINGS_INDEPENDENT, isSubscriberSettingsIndependent());
		// The reference child is written only when a reference is set and its own saveState
		// produced content, so an empty reference leaves no executeReference child.
		if (getResourceReference() != null) {
			Config rrConfig = config.createNew(RESOURCE_REFERENCE);
			getResourceReference().saveState(rrConfig);
			if (rrConfig.isNotEmpty()) {
				config.addChild(rrConfig);
			}
		}
		// Binding children are always added, even when empty. They are created unnamed and then
		// named INBOUND and OUTBOUND, the names restoreState looks them up by.
		Config m_inboundConfig = config.createNew();
		Config m_outboundConfig = config.createNew();
		getInboundBindings().saveState(m_inboundConfig);
		getOutboundBindings().saveState(m_outboundConfig);

		m_inboundConfig.setName(INBOUND);
		m_outboundConfig.setName(OUTBOUND);
		config.addChild(m_inboundConfig);
		config.addChild(m_outboundConfig);
	}

	public void restoreState(Config config) {

		// Missing keys fall back to defaults: false for parallel and parent-waits, true for
		// child-exits and for the default subscriber setting, and false for the other two.
		setRunInParallel(config.getBoolean(RUN_IN_PARALLEL, false));
		setChildExitsWhenParentCompletes(config.getBoolean(CHILD_EXITS, true));
		setParentWaitsForChild(config.getBoolean(PARENT_WAITS, false));
		setSubscriberSettingsDefault(config.getBoolean(SUBSCRIBER_SETTINGS_DEFAULT, true));
		setSubscriberSettingsShared(config.getBoolean(SUBSCRIBER_SETTINGS_SHARED, false));
		setSubscriberSettingsIndependent(config.getBoolean(SUBSCRIBER_SETTINGS_INDEPENDENT, false));

		Config inboundConfig = config.getChild(INBOUND);
		Config outboundConfig = config.getChild(OUTBOUND);
		Config rrConfig = config.getChild(RESOURCE_REFERENCE);
		// Bindings are restored into the existing objects rather than replaced, so an absent child
		// leaves whatever bindings this instance already holds.
		if (inboundConfig != null) {
			getInboundBindings().restoreState(inboundConfig);

		}
		if (outboundConfig != null) {
			getOutboundBindings().restoreState(outboundConfig);

		}
		// Without a saved reference child, the current reference is kept rather than cleared.
		if(rrConfig != null) {
			setResourceReference(ResourceReference.create(rrConfig));
		}
	}
	

}
