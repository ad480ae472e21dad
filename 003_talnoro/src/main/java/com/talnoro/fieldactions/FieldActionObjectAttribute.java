package com.talnoro.fieldactions;

/** The attributes of a field: its name, value, type (a com.talnoro.type.Type), parent field and repeat index. */
public enum FieldActionObjectAttribute {
	NAME, VALUE, TYPE, PARENT, REPEATED_INSTANCE
}
