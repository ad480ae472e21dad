package com.talnoro.schema;

import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

/**
 * A field of a definition: its ID names either a scalar ("#String", ...) or another definition of
 * the schema, and it occurs between minOccurs and maxOccurs times (-1: unbounded).
 */
public class AssocDef extends SchemaElement<AssocDef> {

	private int m_minOccurs = 1;
	private int m_maxOccurs = 1;
	private int m_defaultOccurs = -1;
	private int m_group;
	private boolean m_any;
	private boolean m_anySimpleType;
	private boolean m_noEmptyNames;
	private boolean m_valueFixed;
	private String m_value;
	private Annotation m_annotation;
	private Restrictions m_restrictions;

	/**
	 * @param scalarId a scalar's core ID, "#" and a native type's name such as "#Integer"
	 * @return the native type that it names; string for any other ID
	 */
	public static Type convertSchemaTypeToPrimitive(final String scalarId) {
		if (scalarId != null) {
			final String name = normalise(scalarId.startsWith("#") ? scalarId.substring(1) : scalarId);
			for (final NativeTypes type : NativeTypes.values()) {
				if (normalise(type.getName()).equals(name) || normalise(type.name()).equals(name)) {
					return type.getInstance();
				}
			}
		}
		return NativeTypes.STRING.getInstance();
	}

	private static String normalise(final String name) {
		return name.replace("-", "").replace("_", "").replace(" ", "").toLowerCase();
	}

	public int getMinOccurs() {
		return m_minOccurs;
	}

	public void setMinOccurs(final int minOccurs) {
		m_minOccurs = minOccurs;
	}

	/** @return the most occurrences, -1 for unbounded */
	public int getMaxOccurs() {
		return m_maxOccurs;
	}

	public void setMaxOccurs(final int maxOccurs) {
		m_maxOccurs = maxOccurs;
	}

	/** @return how many occurrences a new message gets; minOccurs unless set */
	public int getDefaultOccurs() {
		return m_defaultOccurs < 0 ? m_minOccurs : m_defaultOccurs;
	}

	public void setDefaultOccurs(final int defaultOccurs) {
		m_defaultOccurs = defaultOccurs;
	}

	/** @return the number of the choice or all group that the field belongs to, 0 for none */
	public int getGroup() {
		return m_group;
	}

	public void setGroup(final int group) {
		m_group = group;
	}

	/** @return true for a wildcard field, which takes any element */
	public boolean isAny() {
		return m_any;
	}

	public void setAny(final boolean any) {
		m_any = any;
	}

	public boolean isAnySimpleType() {
		return m_anySimpleType;
	}

	public void setAnySimpleType(final boolean anySimpleType) {
		m_anySimpleType = anySimpleType;
	}

	public boolean isNoEmptyNames() {
		return m_noEmptyNames;
	}

	public void setNoEmptyNames(final boolean noEmptyNames) {
		m_noEmptyNames = noEmptyNames;
	}

	/** @return the fixed or default value, or null */
	public String getValue() {
		return m_value;
	}

	public void setValue(final String value) {
		m_value = value;
	}

	public boolean isValueFixed() {
		return m_valueFixed;
	}

	public void setValueFixed(final boolean valueFixed) {
		m_valueFixed = valueFixed;
	}

	public Annotation getAnnotation() {
		return m_annotation;
	}

	public void setAnnotation(final Annotation annotation) {
		m_annotation = annotation;
	}

	public boolean hasRestrictions() {
		return m_restrictions != null && m_restrictions.getChildCount() > 0;
	}

	/** @return the facets of the field's values, created empty on first use */
	public Restrictions getRestrictionsChild() {
		if (m_restrictions == null) {
			m_restrictions = new Restrictions();
		}
		return m_restrictions;
	}

	/** @return true when the ID names a scalar rather than a definition */
	public boolean isScalar() {
		return getID() != null && getID().startsWith("#");
	}

	/** @return the definition of the schema that the ID names, or null */
	public Definition getReferencedDefinition() {
		final Schema schema = getSchema();
		if (schema == null || getID() == null) {
			return null;
		}
		return schema.getDefinitions().getChild(getID());
	}
}
