package com.talnoro.schema;

/** One application information entry of an annotation: where it comes from, and its content. */
public class AppInfo {

	private final String m_source;
	private final String m_content;

	public AppInfo(final String source, final String content) {
		m_source = source;
		m_content = content;
	}

	public String getSource() {
		return m_source;
	}

	public String getContent() {
		return m_content;
	}
}
