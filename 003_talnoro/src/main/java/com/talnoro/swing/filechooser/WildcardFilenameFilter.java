package com.talnoro.swing.filechooser;

import com.talnoro.utils.ComplexWildcardPathProcessor;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files whose names match one of the include patterns and none of the exclude
 * patterns ('*', '?', separated by ';' or ','); directories pass only when asked for.
 */
public class WildcardFilenameFilter implements FileFilter {

	private final IWildcardPathProcessor m_processor;
	private final boolean m_acceptDirectories;

	public WildcardFilenameFilter(final String includes, final String excludes, final boolean acceptDirectories) {
		m_processor = new ComplexWildcardPathProcessor(includes, excludes);
		m_acceptDirectories = acceptDirectories;
	}

	@Override
	public boolean accept(final File file) {
		if (file.isDirectory()) {
			return m_acceptDirectories;
		}
		return m_processor.accept(file.getName());
	}
}
