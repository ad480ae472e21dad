package com.talnoro.rule;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.utils.PairValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The rule cache of the open project: rules kept by the place of a schema that they apply to, the
 * target namespace of the schema (or the schema's name when it has none) and the path of element
 * names from the message's root. Every field found at that place in any message gets the rule. The
 * rules are saved in the project's rule cache directory.
 */
public final class RuleCacheRegistry {

	static final String RULES_FILE = "rules.xml";

	private static final RuleCacheRegistry INSTANCE = new RuleCacheRegistry();

	/** scope (namespace or schema name), then path of names, then the rules there */
	private final Map<String, Map<List<String>, List<Rule>>> m_rules = new LinkedHashMap<String, Map<List<String>, List<Rule>>>();
	private File m_baseDirectory;

	private RuleCacheRegistry() {
	}

	public static RuleCacheRegistry getInstance() {
		return INSTANCE;
	}

	/** Reads the rules of the directory, forgetting those held; null leaves the cache empty. */
	public synchronized void setBaseDirectory(final File baseDirectory) {
		m_baseDirectory = baseDirectory;
		m_rules.clear();
		if (baseDirectory == null) {
			return;
		}
		final File file = new File(baseDirectory, RULES_FILE);
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				restore(SimpleXMLConfig.create(in));
			} catch (final Exception e) {
				Logger.getLogger(RuleCacheRegistry.class.getName()).log(Level.WARNING, "Cannot read the rule cache " + file, e);
			}
		}
	}

	public synchronized File getBaseDirectory() {
		return m_baseDirectory;
	}

	/** @return the target namespace of the schema of the node's message, or null */
	public String getTargetNamespace(final MessageFieldNode node) {
		final String schemaName = schemaNameOf(node);
		if (schemaName == null) {
			return null;
		}
		final Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(schemaName);
		return schema == null ? null : schema.getTargetNamespace();
	}

	/**
	 * Sets the rule of the node's place for the rule's contexts, replacing the rules there of any of
	 * those contexts; a null rule removes every rule of that place.
	 */
	public void setRuleOnPayload(final MessageFieldNode node, final Rule rule) {
		final String scope = scopeOf(node);
		if (scope == null) {
			return;
		}
		synchronized (this) {
			final Map<List<String>, List<Rule>> byPath = m_rules.computeIfAbsent(scope, k -> new LinkedHashMap<List<String>, List<Rule>>());
			final List<String> path = pathOf(node);
			if (rule == null) {
				byPath.remove(path);
			} else {
				put(byPath, path, rule);
			}
			save();
		}
	}

	/** Sets rules on the places of a namespace's schemas: each path with the rules there. */
	public synchronized void setRuleOnSchemaPath(final String targetNamespace,
			final List<? extends PairValue<? extends List<String>, ? extends Collection<Rule>>> rules) {
		final Map<List<String>, List<Rule>> byPath = m_rules.computeIfAbsent(targetNamespace == null ? "" : targetNamespace,
				k -> new LinkedHashMap<List<String>, List<Rule>>());
		for (final PairValue<? extends List<String>, ? extends Collection<Rule>> entry : rules) {
			for (final Rule rule : entry.getSecond()) {
				put(byPath, new ArrayList<String>(entry.getFirst()), rule);
			}
		}
		save();
	}

	private static void put(final Map<List<String>, List<Rule>> byPath, final List<String> path, final Rule rule) {
		final List<Rule> rules = byPath.computeIfAbsent(path, k -> new ArrayList<Rule>());
		rules.removeIf(r -> r.getContexts().stream().anyMatch(rule::appliesTo));
		rules.add(rule);
	}

	/** @return the rule of the node's place for that context, enabled or not, or null */
	public synchronized Rule getRuleOnPayload(final MessageFieldNode node, final RuleMatchingContext context) {
		final String scope = scopeOf(node);
		final Map<List<String>, List<Rule>> byPath = scope == null ? null : m_rules.get(scope);
		final List<Rule> rules = byPath == null ? null : byPath.get(pathOf(node));
		if (rules != null) {
			for (final Rule rule : rules) {
				if (rule.appliesTo(context)) {
					return rule;
				}
			}
		}
		return null;
	}

	/** @return the enabled validation rule of the node's place, or null */
	public Rule getEnabledRuleOnPayload(final MessageFieldNode node) {
		final Rule rule = getRuleOnPayload(node, RuleMatchingContexts.DEFAULT);
		return rule != null && rule.isEnabled() ? rule : null;
	}

	public boolean isEnabledOnPayload(final MessageFieldNode node) {
		return getEnabledRuleOnPayload(node) != null;
	}

	/** @return every rule of that context */
	public synchronized List<Rule> getRules(final RuleMatchingContext context) {
		final List<Rule> ret = new ArrayList<Rule>();
		for (final Map<List<String>, List<Rule>> byPath : m_rules.values()) {
			for (final List<Rule> rules : byPath.values()) {
				for (final Rule rule : rules) {
					if (rule.appliesTo(context)) {
						ret.add(rule);
					}
				}
			}
		}
		return ret;
	}

	/** @return true when a data masking rule is enabled */
	public boolean hasDataMasks() {
		return getRules(DataMaskRuleMatchingContexts.DATA_MASKING).stream().anyMatch(Rule::isEnabled);
	}

	/**
	 * Gives the node, and its descendants if asked, the actions of the enabled validation rule of
	 * its place. A node that has rule lookup turned off keeps its own actions, and so do the
	 * categories of actions that the node ignores the rule cache for.
	 */
	public void apply(final MessageFieldNode node, final boolean recurse) {
		if (node == null) {
			return;
		}
		if (node.isRuleLookupEnabled()) {
			final Rule rule = getEnabledRuleOnPayload(node);
			if (rule != null) {
				final FieldActionGroup actions = merge(node.getFieldActionGroup(), rule.getFieldActionGroup(), node);
				if (actions != null) {
					node.setFieldActionGroup(actions);
				}
				if (rule.getFilterActionGroup() != null
						&& !ignores(node, FieldActionCategory.FILTER)) {
					node.setFilterActionGroup(new FieldActionGroup(rule.getFilterActionGroup()));
				}
			}
		}
		if (recurse) {
			for (final MessageFieldNode child : node.getChildrenRO()) {
				apply(child, true);
			}
		}
	}

	/** @return the rule's actions, keeping the node's own of the categories that it ignores the cache for */
	private static FieldActionGroup merge(final FieldActionGroup own, final FieldActionGroup ruled, final MessageFieldNode node) {
		if (ruled == null) {
			return null;
		}
		final FieldActionGroup ret = new FieldActionGroup();
		for (final com.talnoro.fieldactions.FieldAction action : ruled) {
			if (!ignores(node, action.getCategory())) {
				ret.add(action.cloneAction());
			}
		}
		if (own != null) {
			for (final com.talnoro.fieldactions.FieldAction action : own) {
				if (ignores(node, action.getCategory())) {
					ret.add(action);
				}
			}
		}
		return ret;
	}

	private static boolean ignores(final MessageFieldNode node, final FieldActionCategory category) {
		return node.getFieldActionCategoryRuleCacheIgnores() != null && node.getFieldActionCategoryRuleCacheIgnores().contains(category);
	}

	/** @return the schema name of the node's message: the nearest that the node or a parent has */
	static String schemaNameOf(final MessageFieldNode node) {
		for (MessageFieldNode n = node; n != null; n = n.getParent()) {
			if (n.getSchemaName() != null && !n.getSchemaName().isEmpty()) {
				return n.getSchemaName();
			}
		}
		return null;
	}

	/** @return the target namespace of the node's schema, else the schema's name; null for none */
	private String scopeOf(final MessageFieldNode node) {
		final String namespace = getTargetNamespace(node);
		return namespace != null ? namespace : schemaNameOf(node);
	}

	/** @return the names of the node and its parents, from the message's root */
	static List<String> pathOf(final MessageFieldNode node) {
		final List<String> path = new ArrayList<String>();
		for (MessageFieldNode n = node; n != null; n = n.getParent()) {
			path.add(0, n.getName());
		}
		return path;
	}

	private void save() {
		if (m_baseDirectory == null) {
			return;
		}
		final SimpleXMLConfig config = new SimpleXMLConfig("rules");
		for (final Map.Entry<String, Map<List<String>, List<Rule>>> scope : m_rules.entrySet()) {
			for (final Map.Entry<List<String>, List<Rule>> place : scope.getValue().entrySet()) {
				for (final Rule rule : place.getValue()) {
					final Config c = child(config, "rule");
					c.set("scope", scope.getKey());
					c.set("path", String.join("/", place.getKey()));
					c.set("enabled", rule.isEnabled());
					c.set("comment", rule.getComment());
					final List<String> contexts = new ArrayList<String>();
					for (final RuleMatchingContext context : rule.getContexts()) {
						contexts.add(context.name());
					}
					c.set("contexts", String.join(",", contexts));
					if (rule.getFieldActionGroup() != null) {
						rule.getFieldActionGroup().saveState(child(c, "fieldActions"));
					}
					if (rule.getFilterActionGroup() != null) {
						rule.getFilterActionGroup().saveState(child(c, "filterActions"));
					}
				}
			}
		}
		m_baseDirectory.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(m_baseDirectory, RULES_FILE))) {
			config.saveToStream(out);
		} catch (final IOException e) {
			Logger.getLogger(RuleCacheRegistry.class.getName()).log(Level.WARNING, "Cannot save the rule cache in " + m_baseDirectory, e);
		}
	}

	private void restore(final Config config) {
		for (final Config c : config.getChildrenCalled("rule")) {
			final List<RuleMatchingContext> contexts = new ArrayList<RuleMatchingContext>();
			for (final String name : c.getString("contexts", "").split(",")) {
				final RuleMatchingContext context = contextOf(name);
				if (context != null) {
					contexts.add(context);
				}
			}
			final Rule rule = new Rule(new java.util.LinkedHashSet<RuleMatchingContext>(contexts));
			rule.setEnabled(c.getBoolean("enabled", true));
			rule.setComment(c.getString("comment", null));
			if (c.getChild("fieldActions") != null) {
				final FieldActionGroup group = new FieldActionGroup();
				group.restoreState(c.getChild("fieldActions"));
				rule.setFieldActionGroup(group);
			}
			if (c.getChild("filterActions") != null) {
				final FieldActionGroup group = new FieldActionGroup();
				group.restoreState(c.getChild("filterActions"));
				rule.setFilterActionGroup(group);
			}
			final List<String> path = new ArrayList<String>(Arrays.asList(c.getString("path", "").split("/", -1)));
			put(m_rules.computeIfAbsent(c.getString("scope", ""), k -> new LinkedHashMap<List<String>, List<Rule>>()), path, rule);
		}
	}

	private static RuleMatchingContext contextOf(final String name) {
		for (final RuleMatchingContext context : RuleMatchingContexts.values()) {
			if (context.name().equals(name)) {
				return context;
			}
		}
		for (final RuleMatchingContext context : DataMaskRuleMatchingContexts.values()) {
			if (context.name().equals(name)) {
				return context;
			}
		}
		return null;
	}

	private static Config child(final Config parent, final String name) {
		final Config child = parent.createNew(name);
		parent.addChild(child);
		return child;
	}
}
