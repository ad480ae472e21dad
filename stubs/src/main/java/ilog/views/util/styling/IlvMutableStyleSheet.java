/*
 * Stand-in for ILOG JViews (commercial charting and diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.util.styling;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A CSS style sheet that can be changed rule by rule: selectors, each with property
 * declarations. toString() gives the CSS text.
 */
public class IlvMutableStyleSheet {
	private final IlvStylable stylable;
	private final Map<String, Map<String, String>> rules = new LinkedHashMap<>();

	public IlvMutableStyleSheet(IlvStylable stylable) {
		this.stylable = stylable;
	}

	public IlvStylable getStylable() {
		return stylable;
	}

	/**
	 * Adds the rules of the given CSS text; declarations already present are replaced. Text that
	 * is not CSS throws IllegalArgumentException.
	 */
	public void readStyleSheet(String css) {
		if (css == null) {
			return;
		}
		String text = css.replaceAll("(?s)/\\*.*?\\*/", "");
		int pos = 0;
		while (true) {
			int open = text.indexOf('{', pos);
			if (open < 0) {
				if (!text.substring(pos).trim().isEmpty()) {
					throw new IllegalArgumentException("Unexpected text: " + text.substring(pos).trim());
				}
				return;
			}
			int close = text.indexOf('}', open);
			if (close < 0) {
				throw new IllegalArgumentException("Missing } after " + text.substring(pos, open).trim());
			}
			String selector = text.substring(pos, open).trim();
			for (String declaration : text.substring(open + 1, close).split(";")) {
				int colon = declaration.indexOf(':');
				if (colon > 0) {
					setDeclaration(selector, declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
				} else if (!declaration.trim().isEmpty()) {
					throw new IllegalArgumentException("Bad declaration in " + selector + ": " + declaration.trim());
				}
			}
			rules.computeIfAbsent(selector, s -> new LinkedHashMap<>());
			pos = close + 1;
		}
	}

	public Iterator<String> getRuleSelectors() {
		return rules.keySet().iterator();
	}

	public boolean containsRule(String selector) {
		return rules.containsKey(selector);
	}

	public void removeRule(String selector) {
		rules.remove(selector);
	}

	public Iterator<String> getDeclaredProperties(String selector) {
		Map<String, String> rule = rules.get(selector);
		return rule == null ? java.util.Collections.emptyIterator() : rule.keySet().iterator();
	}

	public String getDeclaration(String selector, String property) {
		Map<String, String> rule = rules.get(selector);
		return rule == null ? null : rule.get(property);
	}

	public void setDeclaration(String selector, String property, String value) {
		rules.computeIfAbsent(selector, s -> new LinkedHashMap<>()).put(property, value);
	}

	public void removeDeclaration(String selector, String property) {
		Map<String, String> rule = rules.get(selector);
		if (rule != null) {
			rule.remove(property);
		}
	}

	@Override
	public String toString() {
		StringBuilder css = new StringBuilder();
		rules.forEach((selector, declarations) -> {
			css.append(selector).append(" {\n");
			declarations.forEach((p, v) -> css.append("  ").append(p).append(": ").append(v).append(";\n"));
			css.append("}\n");
		});
		return css.toString();
	}
}
