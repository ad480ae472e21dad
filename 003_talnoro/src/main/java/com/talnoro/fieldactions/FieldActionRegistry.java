/*
 * Maps each kind of field action, keyed by its outer type and action type, to an Entry holding the
 * class it is known by, the class that is instantiated and a display name. The static block fills
 * the map with the built-in kinds when the class loads, register adds or replaces kinds, and get
 * and create look them up. create builds the action by reflection through its no-argument
 * constructor.
 */
package com.talnoro.fieldactions;

import com.talnoro.fieldactions.masking.AutoValueCreationFieldAction;
import com.talnoro.fieldactions.masking.DataSourceSubstitutionFieldAction;
import com.talnoro.fieldactions.masking.FixedValueSubstitutionFieldAction;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.messageTag.MessageValidateTagAction;
import com.talnoro.fieldactions.validate.nullcomparison.IsNullEqualityAction;
import com.talnoro.fieldactions.validate.nullcomparison.NotNullEqualityAction;
import com.talnoro.fieldactions.validate.element.ElementValidateAction;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.fieldactions.validate.type.TypeAction;
import com.talnoro.fieldactions.value.messageChildrenAction.MessageChildrenAction;
import com.talnoro.fieldactions.value.messageTag.MessageTagAction;
import com.talnoro.fieldactions.value.nullvalue.NullValueAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.fieldactions.validate.regex.RegexAction;
import com.talnoro.fieldactions.validate.schema.SchemaAction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The kinds of field action by outer type and action type, so that saved groups can be read
 * back. Plug-ins register their own kinds (the core plug-in adds Function and Assert).
 */
public final class FieldActionRegistry {

	/** One registered kind: the type it is known by, its class and its display name. */
	public static final class Entry {
		/**
		 * The class the kind is known by; every built-in registration passes the implementation
		 * class here too.
		 */
		private final Class<?> m_type;
		private final Class<? extends FieldAction> m_implementation;
		private final String m_name;

		Entry(final Class<?> type, final Class<? extends FieldAction> implementation, final String name) {
			m_type = type;
			m_implementation = implementation;
			m_name = name;
		}

		public Class<?> getType() {
			return m_type;
		}

		public Class<? extends FieldAction> getImplementation() {
			return m_implementation;
		}

		public String getName() {
			return m_name;
		}
	}

	/**
	 * Keyed by the string from key(). A ConcurrentHashMap lets plug-ins register while other
	 * threads look kinds up, without outside locking.
	 */
	private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<String, Entry>();

	static {
		// The action type alone does not identify a kind: "0" is registered under outer types 1, 0
		// and 2 below, giving the distinct keys "1/0", "0/0" and "2/0".
		register(1, "0", EqualityAction.class, EqualityAction.class, EqualityAction.NAME); //$NON-NLS-1$
		register(1, "1", RegexAction.class, RegexAction.class, RegexAction.NAME); //$NON-NLS-1$
		register(1, "5", IsNullEqualityAction.class, IsNullEqualityAction.class, IsNullEqualityAction.NAME); //$NON-NLS-1$
		register(1, "6", NotNullEqualityAction.class, NotNullEqualityAction.class, NotNullEqualityAction.NAME); //$NON-NLS-1$
		register(1, "7", TypeAction.class, TypeAction.class, TypeAction.NAME); //$NON-NLS-1$
		register(0, "0", ValueAction.class, ValueAction.class, ValueAction.NAME); //$NON-NLS-1$
		register(0, "2", NullValueAction.class, NullValueAction.class, NullValueAction.NAME); //$NON-NLS-1$
		register(0, "100", MessageChildrenAction.class, MessageChildrenAction.class, MessageChildrenAction.NAME); //$NON-NLS-1$
		register(0, "101", MessageTagAction.class, MessageTagAction.class, MessageTagAction.NAME); //$NON-NLS-1$
		register(1, "100", ElementValidateAction.class, ElementValidateAction.class, ElementValidateAction.NAME); //$NON-NLS-1$
		register(1, "101", MessageValidateAction.class, MessageValidateAction.class, MessageValidateAction.NAME); //$NON-NLS-1$
		register(1, "102", MessageValidateTagAction.class, MessageValidateTagAction.class, MessageValidateTagAction.NAME); //$NON-NLS-1$
		register(0, "200", FixedValueSubstitutionFieldAction.class, FixedValueSubstitutionFieldAction.class, FixedValueSubstitutionFieldAction.NAME); //$NON-NLS-1$
		register(0, "201", DataSourceSubstitutionFieldAction.class, DataSourceSubstitutionFieldAction.class, DataSourceSubstitutionFieldAction.NAME); //$NON-NLS-1$
		register(0, "202", AutoValueCreationFieldAction.class, AutoValueCreationFieldAction.class, AutoValueCreationFieldAction.NAME); //$NON-NLS-1$
		register(2, "0", CopyStoreAction.class, CopyStoreAction.class, CopyStoreAction.NAME); //$NON-NLS-1$
		register(1, "104", SchemaAction.class, SchemaAction.class, SchemaAction.NAME); //$NON-NLS-1$
	}

	private FieldActionRegistry() {
	}

	/**
	 * For example, outer type 1 and action type "100" give "1/100". A null action type is
	 * concatenated as "null" and gives "1/null".
	 */
	private static String key(final int outerType, final String actionType) {
		return outerType + "/" + actionType; //$NON-NLS-1$
	}

	/**
	 * put replaces any entry already under the same key. A plug-in registering outer type 1 with
	 * "0" therefore replaces the built-in equality kind.
	 */
	public static void register(final int outerType, final String actionType, final Class<?> type, final Class<? extends FieldAction> implementation, final String name) {
		ENTRIES.put(key(outerType, actionType), new Entry(type, implementation, name));
	}

	/**
	 * Returns null where nothing is registered under the key.
	 */
	public static Entry get(final int outerType, final String actionType) {
		return ENTRIES.get(key(outerType, actionType));
	}

	/** A new action of the registered kind, or null where none is registered. */
	public static FieldAction create(final int outerType, final String actionType) {
		final Entry entry = get(outerType, actionType);
		if (entry == null) {
			return null;
		}
		// getDeclaredConstructor also finds a non-public no-argument constructor, but newInstance
		// can still fail on access. That failure, a missing constructor and any exception thrown
		// by the constructor all arrive as a ReflectiveOperationException and are rethrown
		// unchecked, naming the kind.
		try {
			return entry.getImplementation().getDeclaredConstructor().newInstance();
		} catch (final ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create field action " + entry.getName(), e); //$NON-NLS-1$
		}
	}
}
