/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** A field value; the value of an empty field is an SWEmptyField. */
public class vField {
	private String name;
	private Object value;
	private SWFieldType fieldType;
	private SWFieldType type;

	public vField() {
	}

	public vField(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public SWFieldType getFieldType() {
		return fieldType;
	}

	public void setFieldType(SWFieldType fieldType) {
		this.fieldType = fieldType;
	}

	public SWFieldType getType() {
		return type;
	}

	public void setType(SWFieldType type) {
		this.type = type;
	}
}
