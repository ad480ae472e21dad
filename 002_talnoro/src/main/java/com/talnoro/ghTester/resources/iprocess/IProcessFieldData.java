package com.talnoro.ghTester.resources.iprocess;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.staffware.sso.data.SWFieldType;
import com.staffware.sso.data.vField;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The iProcess field values held in the body of a step's message: one field of the body a case field, its
 * iProcess type kept as the field's meta type ({@link IProcessAPIUtils#getSWFieldType}).
 */
public class IProcessFieldData {

	private final Map<String, MessageField> m_fields = new LinkedHashMap<String, MessageField>();

	public IProcessFieldData(final Message body) {
		if (body != null) {
			for (int i = 0; i < body.size(); i++) {
				final MessageField field = body.get(i);
				if (field.getName() != null && !m_fields.containsKey(field.getName())) {
					m_fields.put(field.getName(), field);
				}
			}
		}
	}

	/**
	 * The fields to send to iProcess, each value converted to the field's type. Fields without a value are
	 * left out, so that the server keeps their values.
	 */
	public vField[] getFields() {
		final List<vField> fields = new ArrayList<vField>();
		for (final MessageField field : m_fields.values()) {
			if (field.getValue() == null) {
				continue;
			}
			final SWFieldType type = IProcessAPIUtils.getSWFieldType(field);
			final vField f = new vField(field.getName(), IProcessAPIUtils.convertFieldValue(field.getValue(), type, field.getName()));
			f.setFieldType(type);
			f.setType(type);
			fields.add(f);
		}
		return fields.toArray(new vField[fields.size()]);
	}

	public boolean fieldExists(final String name) {
		return m_fields.containsKey(name);
	}

	/** The value of the named field as the message holds it, or null. */
	public Object getValue(final String name) {
		final MessageField field = m_fields.get(name);
		return field == null ? null : field.getValue();
	}
}
