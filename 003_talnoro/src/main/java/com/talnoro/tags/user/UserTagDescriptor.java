package com.talnoro.tags.user;

import com.talnoro.tags.DefaultTagDescriptor;
import com.talnoro.tags.TagProperties;
import com.talnoro.tags.UserTagConstants;

import javax.swing.Icon;

/** The descriptor of user tags made from one set of properties (input, output, data model, scope). */
public class UserTagDescriptor extends DefaultTagDescriptor {

	private final TagProperties m_properties;

	public UserTagDescriptor(final String name, final Icon icon, final TagProperties properties) {
		super(name, icon, 0, true);
		m_properties = properties == null ? new TagProperties() : properties;
	}

	public TagProperties getTagProperties() {
		return m_properties;
	}

	public boolean isInput() {
		return m_properties.isSet(UserTagConstants.INTERFACE_INPUT);
	}

	public boolean isOutput() {
		return m_properties.isSet(UserTagConstants.INTERFACE_OUTPUT);
	}
}
