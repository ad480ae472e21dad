/*
 * Holds a stored procedure's catalog, schema and name, the ids of its IN and OUT schema roots, and
 * an ordered list of parameters, and can write all of these to a Config and read them back.
 * saveState writes each value under one of the key constants and adds one child config per
 * parameter; the Config constructor reads the same keys, so the two must stay in step. equals and
 * hashCode use only catalog, schema and name, so two procedures with different parameters or root
 * ids still count as the same entry in a set or map.
 */
package com.talnoro.jdbc;

import com.talnoro.config.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A stored procedure of a database: where it is, its name, its parameters and the ids of the
 * schema roots of its IN and OUT messages.
 */
public class StoredProcedure {

	/**
	 * saveState and the Config constructor both use these keys, so changing one changes the stored
	 * format on both sides at once.
	 */
	private static final String CATALOG = "catalog";
	private static final String SCHEMA = "schema";
	private static final String NAME = "name";
	private static final String IN_ROOT = "inRootID";
	private static final String OUT_ROOT = "outRootID";
	private static final String PARAMETER = "parameter";
	private static final String META_TYPE = "metaType";
	private static final String GROUP = "group";
	private static final String DIRECTION = "direction";

	/**
	 * A parameter of the procedure.
	 */
	public static final class Parameter {
		private final String m_name;
		private final String m_metaType;
		private final Integer m_group;
		private final String m_direction;

		Parameter(String name, String metaType, Integer group, String direction) {
			m_name = name;
			m_metaType = metaType;
			m_group = group;
			m_direction = direction;
		}

		public String getName() {
			return m_name;
		}

		public String getMetaType() {
			return m_metaType;
		}

		/** The schema group of the parameter's field, or null. */
		public Integer getGroup() {
			return m_group;
		}

		/**
		 * @return "IN" or "OUT"
		 */
		public String getDirection() {
			return m_direction;
		}
	}

	private final String m_catalog;
	private final String m_schema;
	private final String m_name;
	private String m_inRootID;
	private String m_outRootID;
	/**
	 * Parameters stay in the order they were added, which is the order saveState writes them and
	 * the Config constructor adds them back.
	 */
	private final List<Parameter> m_parameters = new ArrayList<Parameter>();

	public StoredProcedure(String catalog, String schema, String name) {
		m_catalog = catalog;
		m_schema = schema;
		m_name = name;
	}

	/**
	 * @param config a config written by {@link #saveState(Config)}
	 */
	public StoredProcedure(Config config) {
		// Passes "" as the default for catalog, schema and name, and saveState writes "" for null.
		// A procedure saved with a null part therefore comes back with "" there, and by equals it
		// is no longer equal to the one that was saved.
		this(config.getString(CATALOG, ""), config.getString(SCHEMA, ""), config.getString(NAME, ""));
		m_inRootID = config.getString(IN_ROOT, null);
		m_outRootID = config.getString(OUT_ROOT, null);
		for (Config p : config.getChildrenCalled(PARAMETER)) {
			// The group is stored as text and read twice: first with a null default to test
			// whether it is there, then parsed. Integer.valueOf throws NumberFormatException if
			// the text is not a whole number. The direction falls back to "IN".
			addParameter(p.getString(NAME, ""), p.getString(META_TYPE, null), p.getString(GROUP, null) == null ? null : Integer.valueOf(p.getString(GROUP)),
					p.getString(DIRECTION, "IN"));
		}
	}

	public void saveState(Config config) {
		config.set(CATALOG, m_catalog == null ? "" : m_catalog);
		config.set(SCHEMA, m_schema == null ? "" : m_schema);
		config.set(NAME, m_name == null ? "" : m_name);
		// Root ids, metaType and group are written only when they are non-null, so the reader's
		// null defaults restore them as null.
		if (m_inRootID != null) {
			config.set(IN_ROOT, m_inRootID);
		}
		if (m_outRootID != null) {
			config.set(OUT_ROOT, m_outRootID);
		}
		for (Parameter p : m_parameters) {
			Config pc = config.createNew(PARAMETER);
			pc.set(NAME, p.getName());
			if (p.getMetaType() != null) {
				pc.set(META_TYPE, p.getMetaType());
			}
			if (p.getGroup() != null) {
				pc.set(GROUP, p.getGroup());
			}
			pc.set(DIRECTION, p.getDirection());
			config.addChild(pc);
		}
	}

	public String getCatalog() {
		return m_catalog;
	}

	public String getSchema() {
		return m_schema;
	}

	public String getName() {
		return m_name;
	}

	public void setInRootID(String inRootID) {
		m_inRootID = inRootID;
	}

	public void setOutRootID(String outRootID) {
		m_outRootID = outRootID;
	}

	/**
	 * @param direction "IN" or "OUT"
	 */
	public void addParameter(String name, String metaType, Integer group, String direction) {
		m_parameters.add(new Parameter(name, metaType, group, direction));
	}

	/**
	 * Procedures are equal when they have the same catalog, schema and name.
	 */
	@Override
	public boolean equals(Object o) {
		// The instanceof test also turns away null, so equals(null) is false.
		if (!(o instanceof StoredProcedure)) {
			return false;
		}
		StoredProcedure p = (StoredProcedure) o;
		// Objects.equals counts two nulls as equal, so null parts match each other but not "".
		return Objects.equals(m_catalog, p.m_catalog) && Objects.equals(m_schema, p.m_schema) && Objects.equals(m_name, p.m_name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_catalog, m_schema, m_name);
	}

	@Override
	public String toString() {
		return m_name;
	}
}
