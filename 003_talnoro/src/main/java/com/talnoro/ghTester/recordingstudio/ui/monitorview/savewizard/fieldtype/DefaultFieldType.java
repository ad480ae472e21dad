package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.fieldtype;

import java.util.Objects;

/**
 * A field type named by the user, identified by its name. Two instances with the same name are
 * the same field type.
 */
public class DefaultFieldType implements FieldType {

	private final String id;

	public DefaultFieldType(final String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof DefaultFieldType && Objects.equals(id, ((DefaultFieldType) obj).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public String toString() {
		return id;
	}
}
