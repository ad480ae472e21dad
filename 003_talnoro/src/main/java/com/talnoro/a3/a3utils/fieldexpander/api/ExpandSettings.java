package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ContextInfo;

/**
 * How a field is expanded: whether the new nodes get values as well as expressions, the settings
 * of the nodes built from a schema, and the tags that the content may refer to.
 */
public class ExpandSettings {

	private final boolean m_setValue;
	private final MessageFieldNodeSettings m_settings;
	private final TagDataStore m_tagDataStore;
	private final ContextInfo m_contextInfo = new ContextInfo();

	public ExpandSettings(final boolean setValue) {
		this(setValue, null, null);
	}

	public ExpandSettings(final boolean setValue, final MessageFieldNodeSettings settings, final TagDataStore tagDataStore) {
		m_setValue = setValue;
		m_settings = settings;
		m_tagDataStore = tagDataStore;
	}

	/** @return true to give the new nodes values as well as expressions */
	public boolean isSetValue() {
		return m_setValue;
	}

	/** @return the settings of the nodes built from a schema, or null for the defaults */
	public MessageFieldNodeSettings getMessageFieldNodeSettings() {
		return m_settings;
	}

	/** @return the tags that the content may refer to, or null */
	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	/** @return the values that the nodes built during the expansion share */
	public ContextInfo getContextInfo() {
		return m_contextInfo;
	}
}
