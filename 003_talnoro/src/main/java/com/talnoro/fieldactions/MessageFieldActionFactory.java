package com.talnoro.fieldactions;

import com.talnoro.config.Config;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.tags.TagDataStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Creates field actions (new, or read back from a config) and holds the editors of the kinds plug-ins add. */
public final class MessageFieldActionFactory {

	private static final Map<Class<?>, FieldActionComponentFactory> COMPONENT_FACTORIES = new ConcurrentHashMap<Class<?>, FieldActionComponentFactory>();

	private MessageFieldActionFactory() {
	}

	/** Registers the editor of the actions of a type (a class or an interface they implement). */
	public static void registerComponentFactory(final Class<?> type, final FieldActionComponentFactory factory) {
		COMPONENT_FACTORIES.put(type, factory);
	}

	/** The registered editor factory of the action, or null. */
	public static FieldActionComponentFactory getComponentFactory(final FieldAction action) {
		for (final Map.Entry<Class<?>, FieldActionComponentFactory> e : COMPONENT_FACTORIES.entrySet()) {
			if (e.getKey().isInstance(action)) {
				return e.getValue();
			}
		}
		return null;
	}

	/**
	 * A new action of the category: the kind registered under the action type where one is
	 * given, else the category's default (value, equality, store, equality filter).
	 */
	public static FieldAction getFieldActionInstance(final FieldActionCategory category, final String actionType) {
		if (actionType != null) {
			final FieldAction action = FieldActionRegistry.create(category.getOuterType(), actionType);
			if (action != null) {
				return action;
			}
		}
		switch (category) {
		case VALUE:
			return new ValueAction();
		case STORE:
			return new CopyStoreAction();
		default:
			return new EqualityAction();
		}
	}

	/** The action that FieldActionGroup saved into the config, or null where its kind is not registered. */
	public static FieldAction getFieldActionInstance(final Config config) {
		final FieldAction action = FieldActionRegistry.create(config.getInt(FieldActionGroup.OUTER_TYPE, -1), config.getString(FieldActionGroup.ACTION_TYPE, null));
		if (action != null) {
			action.restoreState(config);
		}
		return action;
	}

	/** Creates a user tag for each enabled store action of the group whose tag the store lacks. */
	public static void addNewStoreActionTags(final FieldActionGroup group, final TagDataStore store) {
		if (group == null || store == null) {
			return;
		}
		for (final FieldAction action : group) {
			if (action instanceof StoreAction && action.isEnabled()) {
				final String tagName = ((StoreAction) action).getTagName();
				if (tagName != null && !tagName.isEmpty() && !store.contains(tagName) && store.canCreate(tagName)) {
					store.newValue(tagName, null, null);
				}
			}
		}
	}
}
