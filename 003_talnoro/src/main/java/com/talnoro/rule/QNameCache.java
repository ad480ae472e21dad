package com.talnoro.rule;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the qualified names worked out for nodes while a large comparison runs, so that each is
 * worked out once. It is enabled only for the comparison, as the names change when nodes do.
 */
public final class QNameCache {

	private static final Map<MessageFieldNode, String> CACHE = Collections.synchronizedMap(new WeakHashMap<MessageFieldNode, String>());
	private static volatile boolean s_enabled;

	private QNameCache() {
	}

	/** Turns the cache on or off; turning it off forgets every name kept. */
	public static void setEnabled(final boolean enabled) {
		s_enabled = enabled;
		if (!enabled) {
			CACHE.clear();
		}
	}

	public static boolean isEnabled() {
		return s_enabled;
	}

	static String get(final MessageFieldNode node) {
		return s_enabled ? CACHE.get(node) : null;
	}

	static void put(final MessageFieldNode node, final String qname) {
		if (s_enabled) {
			CACHE.put(node, qname);
		}
	}
}
