package com.talnoro.utils.files;

import java.io.File;
import java.util.Map;

/**
 * A file shown under another name: {@link #getName()} gives the display name that the map holds
 * for the file's name (for example a translated report name), or the file's own name.
 */
public class NameMappingFile extends File {

	private static final long serialVersionUID = 1L;

	private final String m_displayName;

	public NameMappingFile(final File file, final Map<String, String> names) {
		super(file.getPath());
		final String mapped = names.get(file.getName());
		m_displayName = mapped == null ? file.getName() : mapped;
	}

	@Override
	public String getName() {
		return m_displayName;
	}
}
