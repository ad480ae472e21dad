/*
 * Gathers name and version rows once, in the constructor, and serves them as a read-only
 * two-column Swing table. Under OSGi the rows are all other bundles that have a symbolic name;
 * otherwise they are the .jar entries of java.class.path, with empty versions. A TreeMap keeps the
 * rows sorted by name and lets a repeated name keep the last value. Both arrays are copied from it
 * in one key order, so index i is one row in each.
 */
package com.talnoro.utils;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * A table of the outside components the product runs with: the installed plug-ins and their
 * versions when it runs in OSGi, else the jars of the class path. Sorted by name.
 */
public class ThirdPartyInfoMOD extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final String[] m_names;
	private final String[] m_versions;

	public ThirdPartyInfoMOD() {
		final Map<String, String> rows = new TreeMap<String, String>();
		final Bundle self = FrameworkUtil.getBundle(ThirdPartyInfoMOD.class);
		// Outside an OSGi framework getBundle yields null, so the class path branch is taken
		// instead.
		if (self != null && self.getBundleContext() != null) {
			for (final Bundle b : self.getBundleContext().getBundles()) {
				if (b != self && b.getSymbolicName() != null) {
					rows.put(b.getSymbolicName(), b.getVersion().toString());
				}
			}
		} else {
			for (final String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
				if (entry.endsWith(".jar")) {
					rows.put(new File(entry).getName(), "");
				}
			}
		}
		m_names = rows.keySet().toArray(new String[0]);
		m_versions = rows.values().toArray(new String[0]);
	}

	@Override
	public int getRowCount() {
		return m_names.length;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(final int column) {
		return column == 0 ? "Name" : "Version";
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex) {
		return String.class;
	}

	@Override
	public Object getValueAt(final int row, final int column) {
		return column == 0 ? m_names[row] : m_versions[row];
	}
}
