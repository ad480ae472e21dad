/*
 * Registers the type aliases used for iProcess field types, each a named alias of a native type.
 * They cover a date, a datetime, a time, two double-based numerics and five string-based kinds.
 * getTypes builds a fresh set on every call, so changing the returned set does not affect later
 * calls.
 */
package com.talnoro.ghTester.resources.iprocess.schema;

import com.talnoro.type.AbstractTypePlugin;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.util.HashSet;
import java.util.Set;

public class IProcessTypePlugin extends AbstractTypePlugin {
	
	public static final String DATA_TYPE_NAME = "swDate";
	public static final Type DATE_TYPE = NativeTypes.DATE.createAlias( DATA_TYPE_NAME );
	
	public static final String TIMESTAMP_TYPE_NAME = "swTimestamp";
	public static final Type TIMESTAMP_TYPE = NativeTypes.DATETIME.createAlias(TIMESTAMP_TYPE_NAME);
	
	public static final String TIME_TYPE_NAME = "swTime";
	public static final Type TIME_TYPE = NativeTypes.TIME.createAlias(TIME_TYPE_NAME);
	
	public static final String COMMA_TYPE_NAME = "swComma";
	/**
	 * Comma and numeric fields both map to DOUBLE; they differ only by alias name.
	 */
	public static final Type COMMA_TYPE = NativeTypes.DOUBLE.createAlias(COMMA_TYPE_NAME);
	
	public static final String NUMERIC_TYPE_NAME = "swNumeric";
	public static final Type NUMERIC_TYPE = NativeTypes.DOUBLE.createAlias(NUMERIC_TYPE_NAME);
	
	public static final String UNDEFINED_TYPE_NAME = "swUndefined";
	/**
	 * Undefined, text, memo, composite table and attachment values are all carried as plain
	 * strings.
	 */
	public static final Type UNDEFINED_TYPE = NativeTypes.STRING.createAlias(UNDEFINED_TYPE_NAME);
	
	public static final String TEXT_TYPE_NAME = "swText";
	public static final Type TEXT_TYPE = NativeTypes.STRING.createAlias(TEXT_TYPE_NAME);
	
	public static final String MEMO_TYPE_NAME = "swMemo";
	public static final Type MEMO_TYPE = NativeTypes.STRING.createAlias(MEMO_TYPE_NAME);

	public static final String COMPOSITE_TABLE_TYPE_NAME = "swCompositeTable";
	public static final Type COMPOSITE_TABLE_TYPE = NativeTypes.STRING.createAlias(COMPOSITE_TABLE_TYPE_NAME);
	
	public static final String ATTACHEMENT_TYPE_NAME = "swAttachment";
	public static final Type ATTACHMENT_TYPE = NativeTypes.STRING.createAlias(ATTACHEMENT_TYPE_NAME);
	
	/** {@inheritDoc} */
	@Override
	public String getMessageFormatterID() {
		return "IProcess types";
	}

	/** {@inheritDoc} */
	@Override
	public Set<Type> getTypes() {
		// A new HashSet per call, filled with the ten alias constants declared above.
		Set<Type> list = new HashSet<Type>();
		list.add(ATTACHMENT_TYPE);
		list.add(COMMA_TYPE);
		list.add(COMPOSITE_TABLE_TYPE);
		list.add(DATE_TYPE);
		list.add(MEMO_TYPE);
		list.add(NUMERIC_TYPE);
		list.add(TEXT_TYPE);
		list.add(TIMESTAMP_TYPE);
		list.add(TIME_TYPE);
		list.add(UNDEFINED_TYPE);
		return list;
	}
}
