/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.sdm.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ilog.views.sdm.IlvSDMEngine;

/** Names of renderers: an alias names the renderer class an engine uses for a kind of rendering. */
public final class IlvRendererUtil {
	private static final Map<String, String> ALIASES = new ConcurrentHashMap<>();

	private IlvRendererUtil() {
	}

	public static void addRendererAlias(String alias, String className) {
		ALIASES.put(alias, className);
	}

	public static String getRendererClassName(String alias) {
		return ALIASES.get(alias);
	}

	/** The renderer of the given kind ("SubGraph", "GraphLayout") in the engine's chain. */
	public static IlvSDMRenderer getRenderer(IlvSDMEngine engine, String alias) {
		return engine.getRenderer(alias);
	}
}
