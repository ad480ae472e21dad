package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

/**
 * An optional change that a transport template can make to a header field of a recorded message
 * when the message is reused: the field, the kind of change, and whether the user wants it.
 */
public class TransformationEntry {

	private final String m_transformingNodeName;
	private final String m_transformationType;
	private boolean m_enabled;

	public TransformationEntry(final String transformingNodeName, final String transformationType, final boolean enabled) {
		m_transformingNodeName = transformingNodeName;
		m_transformationType = transformationType;
		m_enabled = enabled;
	}

	/** @return the name of the header field that the change applies to */
	public String getTransformingNodeName() {
		return m_transformingNodeName;
	}

	/** @return the kind of change, as the user sees it */
	public String getTransformationType() {
		return m_transformationType;
	}

	public boolean isEnabled() {
		return m_enabled;
	}

	public void setEnabled(final boolean enabled) {
		m_enabled = enabled;
	}
}
