package com.talnoro.interactiveguides.guideaccessibles;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Every guide accessible currently registered, by its qualified name. */
public class GuideAccessibleRegistry {

	public static final GuideAccessibleRegistry INSTANCE = new GuideAccessibleRegistry();

	private final Map<String, GuideAccessible> accessibles = new ConcurrentHashMap<>();

	public void add(String name, GuideAccessible accessible) {
		accessibles.put(name, accessible);
	}

	/** Returns null when nothing is registered under that name. */
	public GuideAccessible get(String name) {
		return name == null ? null : accessibles.get(name);
	}

	/** Drops the name and every name registered below it ("name.…"). */
	public void removeTree(String name) {
		accessibles.keySet().removeIf(k -> k.equals(name) || k.startsWith(name + "."));
	}
}
