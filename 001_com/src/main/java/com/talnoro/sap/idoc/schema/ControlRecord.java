/*
 * Describes the fields of an IDoc control record and reads or writes them on an IDocDocument by
 * reflection. Each entry pairs a short field name such as "MANDT" with the IDocDocument getter, an
 * optional setter, a description and a Type. A static initializer builds the table once, and a
 * second one builds a name index over it. The public accessors look a field up by position or by
 * name and then call the shared X_getValue or X_setValue helpers. Those helpers print reflection
 * and conversion failures and swallow them.
 */
package com.talnoro.sap.idoc.schema;

import com.talnoro.a3.a3utils.typemapping.JavaTypeMapper;
import com.talnoro.a3.a3utils.typemapping.Mapping;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.sap.conn.idoc.IDocDocument;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ControlRecord {

	/**
	 * Binds one control-record name to the getter and optional setter of a single IDocDocument
	 * property, plus the Type used to convert values before they are written.
	 */
	private static class ControlRecordField {
		private final Method m_getter;
		private final Method m_setter;
		private final String m_name;
		private final String m_description;
		private final Type m_type;

		/**
		 * The getter "get" + property must exist, or NoSuchMethodException escapes and aborts the
		 * whole static table. The setter is looked up only when readOnly is false, and a missing
		 * setter leaves m_setter null instead of failing.
		 */
		ControlRecordField(final String name, final String property, final boolean readOnly, final String description, final Type type) throws NoSuchMethodException {
			m_getter = IDocDocument.class.getMethod("get" + property);
			final Class<?> propertyType = m_getter.getReturnType();
			Method setter = null;
			try {
				if (!readOnly) {
					// The setter must take exactly the getter's return class; for example,
					// getClient returning String requires setClient(String).
					setter = IDocDocument.class.getMethod("set" + property, propertyType);
				}
			} catch (final NoSuchMethodException ignored) {
				// can't set
			}

			m_setter = setter;

			m_name = name;
			m_description = description;
			if (type != null) {
				m_type = type;
			} else {
				// When no Type is given, it is derived from the getter's return class name through
				// JavaTypeMapper.
				final Mapping mapping = JavaTypeMapper.getInstance().getMapping(propertyType.getName());
				m_type = mapping.getType();
			}
		}

		public String getName() {
			return m_name;
		}

		public String getDescription() {
			return m_description;
		}

		public Type getType() {
			return m_type;
		}

		public Object getValue(final IDocDocument idoc) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
			return m_getter.invoke(idoc);
		}

		/**
		 * With no setter, meaning a read-only entry or no matching method, the call does nothing,
		 * so writes to IDOCTYP, CIMTYP or TABNAM are dropped silently.
		 */
		public void setValue(final IDocDocument idoc, final Object value) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
			if (m_setter != null) {
				m_setter.invoke(idoc, value);
			}
		}
	}

	/**
	 * Builds a writable entry with an explicit Type, which overrides the mapping taken from the
	 * getter's return class.
	 */
	private static ControlRecordField crf(final String name, final String property, final String description, final Type type) throws NoSuchMethodException {
		return new ControlRecordField(name, property, false, description, type);
	}

	/**
	 * Builds a writable entry whose Type comes from the getter's return class.
	 */
	private static ControlRecordField crf(final String name, final String property, final String description) throws NoSuchMethodException {
		return crf(name, property, description, null);
	}

	/**
	 * Builds a read-only entry, so setValue on it never invokes a setter.
	 */
	private static ControlRecordField rocrf(final String name, final String property, final String description) throws NoSuchMethodException {
		return new ControlRecordField(name, property, true, description, null);
	}

	/**
	 * Array order fixes the indices used by the int-based accessors: ARCKEY is 0 and TEST is 36.
	 */
	private static final ControlRecordField[] s_fields;

	static {
		ControlRecordField[] fields;
		try {
			// Only CRETIM is given an explicit Type, TIME, instead of the mapped getter return
			// class.
			final Type TIME = NativeTypes.TIME.getInstance();
			fields = new ControlRecordField[] {
					crf("ARCKEY", "ArchiveKey", "Archive key"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("MANDT", "Client", "Client"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("CREDAT", "CreationDate", "Creation date"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("CRETIM", "CreationTime", "Creation time", TIME), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					crf("DIRECT", "Direction", "Direction"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("REFMES", "EDIMessage", "EDI message"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("REFGRP", "EDIMessageGroup", "EDI message group"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("STDMES", "EDIMessageType", "EDI message type"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("STD", "EDIStandardFlag", "EDI standard flag"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("STDVRS", "EDIStandardVersion", "EDI standard version"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("REFINT", "EDITransmissionFile", "EDI transmission file"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("EXPRSS", "ExpressFlag", "Express flag"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("DOCTYP", "IDocCompoundType", "IDoc compound type"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("DOCNUM", "IDocNumber", "IDoc number"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("DOCREL", "IDocSAPRelease", "IDoc SAP release"), //$NON-NLS-1$ //$NON-NLS-2$
					rocrf("IDOCTYP", "IDocType", "IDoc type"), //$NON-NLS-1$ //$NON-NLS-2$
					rocrf("CIMTYP", "IDocTypeExtension", "IDoc type extension"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("MESCOD", "MessageCode", "Message code"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("MESFCT", "MessageFunction", "Message function"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("MESTYP", "MessageType", "Message type"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("OUTMOD", "OutputMode", "Output mode"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("RCVSAD", "RecipientAddress", "Recipient address"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("RCVLAD", "RecipientLogicalAddress", "Recipient logical address"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("RCVPFC", "RecipientPartnerFunction", "Recipient partner function"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("RCVPRN", "RecipientPartnerNumber", "Recipient partner number"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("RCVPRT", "RecipientPartnerType", "Recipient partner type"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("RCVPOR", "RecipientPort", "Recipient port"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("SNDSAD", "SenderAddress", "Sender address"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("SNDLAD", "SenderLogicalAddress", "Sender logical address"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("SNDPFC", "SenderPartnerFunction", "Sender partner function"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("SNDPRN", "SenderPartnerNumber", "Sender partner number"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("SNDPRT", "SenderPartnerType", "Sender partner type"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("SNDPOR", "SenderPort", "Sender port"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("SERIAL", "Serialization", "Serialisation"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("STATUS", "Status", "Status"), //$NON-NLS-1$ //$NON-NLS-2$
					rocrf("TABNAM", "TableStructureName", "Table structure name"), //$NON-NLS-1$ //$NON-NLS-2$
					crf("TEST", "TestFlag", "Test flag"), //$NON-NLS-1$ //$NON-NLS-2$
			};
		} catch (final NoSuchMethodException nsme) {
			// A single missing getter leaves the table empty, so getNumFields returns 0 and every
			// name lookup finds nothing.
			Logger.getLogger(ControlRecord.class.getName()).log(Level.SEVERE, "Failed to create IDoc Control Record Fields", nsme); //$NON-NLS-1$
			fields = new ControlRecordField[] {};
		}

		s_fields = fields;
	}

	/**
	 * This block must stay after the one that assigns s_fields, because static initializers run in
	 * textual order and s_fields would otherwise still be null.
	 */
	private static Map<String, ControlRecordField> s_fieldMap;
	static {
		s_fieldMap = new HashMap<String, ControlRecordField>();
		for (int i = 0; i < s_fields.length; i++) {
			s_fieldMap.put(s_fields[i].getName(), s_fields[i]);
		}
	}

	/**
	 * Returns 37 when every getter was found and 0 otherwise.
	 */
	public static int getNumFields() {
		return s_fields.length;
	}

	/**
	 * The index must lie from 0 to getNumFields() - 1, or the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getFieldName(final int i) {
		return s_fields[i].getName();
	}

	public static String getFieldDescription(final int i) {
		return s_fields[i].getDescription();
	}

	public static Type getFieldType(final int i) {
		return s_fields[i].getType();
	}

	public static Object getValue(final IDocDocument idoc, final int fieldIndex) {
		return X_getValue(idoc, s_fields[fieldIndex]);
	}

	/**
	 * The name must match a table name exactly and with the same case, such as "DOCNUM".
	 */
	public static Object getValue(final IDocDocument idoc, final String fieldName) {
		return X_getValue(idoc, s_fieldMap.get(fieldName));
	}

	public static void setValue(final IDocDocument idoc, final int fieldIndex, final Object value) {
		X_setValue(idoc, s_fields[fieldIndex], value);
	}

	public static void setValue(final IDocDocument idoc, final String fieldName, final Object value) {
		X_setValue(idoc, s_fieldMap.get(fieldName), value);
	}

	/**
	 * Returns null both when the getter returns null and when reflection fails, so callers cannot
	 * tell the two apart.
	 */
	private static Object X_getValue(final IDocDocument idoc, final ControlRecordField field) {
		try {
			return field.getValue(idoc);
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		} catch (final IllegalAccessException e) {
			e.printStackTrace();
		} catch (final InvocationTargetException e) {
			e.printStackTrace();
		}

		return null;
	}

	private static void X_setValue(final IDocDocument idoc, final ControlRecordField field, final Object value) {
		try {
			// The value passes through the field's Type.valueOf first; for CRETIM that is the TIME
			// type. A ParseException from that conversion is printed and the setter is not called.
			field.setValue(idoc, field.getType().valueOf(value));
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		} catch (final IllegalAccessException e) {
			e.printStackTrace();
		} catch (final InvocationTargetException e) {
			e.printStackTrace();
		} catch (final ParseException e) {
			e.printStackTrace();
		}
	}

}
