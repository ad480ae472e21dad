package com.talnoro.ghTester.mapper;

/**
 * One row of the field-to-tag mapping table: a field of the test data and the tag its value is
 * stored in (null when it is not mapped).
 */
public class FieldMapping {

	/**
	 * Whether the field is one the test data has, or one a stored mapping names that the data no
	 * longer has.
	 */
	public enum FieldMappingType {
		DATA_FIELD, MISSING_DATA_FIELD
	}

	private final String m_fieldName;
	private final FieldMappingType m_type;
	private String m_tagName;

	public FieldMapping(String fieldName, String tagName) {
		this(fieldName, tagName, FieldMappingType.DATA_FIELD);
	}

	public FieldMapping(String fieldName, String tagName, FieldMappingType type) {
		m_fieldName = fieldName;
		m_tagName = tagName;
		m_type = type;
	}

	public String getFieldName() {
		return m_fieldName;
	}

	public String getTagName() {
		return m_tagName;
	}

	public void setTagName(String tagName) {
		m_tagName = tagName;
	}

	public FieldMappingType getType() {
		return m_type;
	}
}
