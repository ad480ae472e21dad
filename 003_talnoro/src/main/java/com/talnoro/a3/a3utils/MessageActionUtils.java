package com.talnoro.a3.a3utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.regex.RegexAction;
import com.talnoro.tags.TagUtils;

/**
 * Finds the tags that the messages of an action use.
 */
public final class MessageActionUtils {

	/** The outer type of the store actions of a field action group. */
	private static final int STORE_ACTIONS = 2;

	private MessageActionUtils() {
	}

	/**
	 * @return the tags that the nodes' contents and actions refer to and, if asked, those their
	 *         store actions store into, each once, in the order they are met
	 */
	public static String[] getTags(final boolean includeStoreActions, final MessageFieldNode[] nodes) {
		final Set<String> tags = new LinkedHashSet<>();
		for (final MessageFieldNode root : nodes) {
			MessageFieldNodes.doDepthFirstWalk(root, node -> {
				if (node.getExpression() != null) {
					tags.addAll(TagUtils.extractTagNames(node.getExpression()));
				}
				final List<String> referenced = new ArrayList<>();
				for (final FieldAction action : node.getFieldActionGroup()) {
					if (action.getOuterType() != STORE_ACTIONS) {
						action.getTagNames(referenced);
					}
				}
				for (final FieldAction action : node.getFilterActionGroup()) {
					action.getTagNames(referenced);
				}
				tags.addAll(referenced);
			});
		}
		if (includeStoreActions) {
			for (final String tag : getStoreTags(nodes)) {
				tags.add(tag);
			}
		}
		return tags.toArray(new String[0]);
	}

	/** @return the tags that the store actions of the nodes store into, each once */
	public static String[] getStoreTags(final MessageFieldNode[] nodes) {
		final Set<String> tags = new LinkedHashSet<>();
		for (final MessageFieldNode root : nodes) {
			MessageFieldNodes.doDepthFirstWalk(root, node -> {
				for (final FieldAction action : node.getFieldActionGroup().getActionsOfType(STORE_ACTIONS)) {
					tags.add(((StoreAction) action).getTagName());
				}
			});
		}
		return tags.toArray(new String[0]);
	}

	/** @return the node's first equality action, or null */
	public static EqualityAction getActionOfTypeEquality(final MessageFieldNode node) {
		return getActionOfType(node, EqualityAction.class);
	}

	/** @return the node's first regular expression action, or null */
	public static RegexAction getActionOfTypeRegex(final MessageFieldNode node) {
		return getActionOfType(node, RegexAction.class);
	}

	private static <T extends FieldAction> T getActionOfType(final MessageFieldNode node, final Class<T> type) {
		for (final FieldAction action : node.getFieldActionGroup()) {
			if (type.isInstance(action)) {
				return type.cast(action);
			}
		}
		return null;
	}

	/** @return the tags that the values of a stored configuration refer to, each once */
	public static String[] saveTagsFromState(final Config config) {
		final Set<String> tags = new LinkedHashSet<>();
		collectTags(config, tags);
		return tags.toArray(new String[0]);
	}

	private static void collectTags(final Config config, final Set<String> tags) {
		if (config == null) {
			return;
		}
		for (final String value : config.getParameters().values()) {
			if (value != null) {
				tags.addAll(TagUtils.extractTagNames(value));
			}
		}
		if (config.getTextValue() != null) {
			tags.addAll(TagUtils.extractTagNames(config.getTextValue()));
		}
		for (final Config child : config.getChildren()) {
			collectTags(child, tags);
		}
	}
}
