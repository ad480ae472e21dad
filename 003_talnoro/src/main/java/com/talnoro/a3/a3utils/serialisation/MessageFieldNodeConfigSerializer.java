package com.talnoro.a3.a3utils.serialisation;

import java.util.EnumSet;
import java.util.Set;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.compiletypes.ContentType;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorManager;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;

/**
 * Stores a message field node tree in a {@link Config}, and reads it back into a node. The caller
 * names the config of the root; the node's state is in its parameters, its field actions, filters
 * and field expander in child configs, and each child node in a child config called
 * {@link #NODE}, in order. A node read back has the same names, types, contents, flags, actions,
 * field expander, node processor and children; its schema element
 * ({@link MessageFieldNode#getAssocDef()}) is not stored, for it comes back when the schema is
 * applied.
 */
public final class MessageFieldNodeConfigSerializer {

	static final String NODE = "node";
	static final String NAME = "name";
	static final String TYPE = "type";
	static final String CORE_TYPE = "coreType";
	static final String CONTENT_TYPE = "contentType";
	static final String EXPRESSION = "expression";
	/** Set when the node's content is a text value rather than an expression. */
	static final String IS_VALUE = "isValue";
	static final String PRE_PROCESSOR_EXPRESSION = "preProcessorExpression";
	static final String IS_NULL = "isNull";
	static final String META_TYPE = "metaType";
	static final String SCHEMA = "schema";
	static final String NODE_FORMATTER = "nodeFormatter";
	static final String OPTIONAL = "optional";
	static final String REPEATING = "repeating";
	static final String RULE_LOOKUP = "ruleLookup";
	static final String RULE_CACHE_IGNORES = "ruleCacheIgnores";
	static final String FIELD_ACTIONS = "fieldActions";
	static final String FILTER_ACTIONS = "filterActions";
	static final String FIELD_EXPANDER = "fieldExpander";
	static final String NODE_PROCESSOR = "nodeProcessor";
	static final String EXTENSION = "extension";
	static final String ID = "id";
	static final String ENABLED = "enabled";

	private MessageFieldNodeConfigSerializer() {
	}

	/** Writes the node and the tree below it into the config. */
	public static void saveState(final MessageFieldNode node, final Config config) {
		saveFieldsState(node, config);
		for (final MessageFieldNode child : node.getChildren()) {
			final Config childConfig = config.createNew(NODE);
			saveState(child, childConfig);
			config.addChild(childConfig);
		}
	}

	/** Reads the node and the tree below it back, in the default context. */
	public static void restoreState(final MessageFieldNode node, final Config config) {
		restoreState(node, config, DeserialisationContextFactory.createDefaultContext());
	}

	/**
	 * Reads the node and the tree below it back into the node, whose children are replaced. Each
	 * child is made with {@link MessageFieldNode#createNewNode()}, so it is of the node's kind.
	 */
	public static void restoreState(final MessageFieldNode node, final Config config, final DeserialisationContext context) {
		restoreFieldsState(node, config, context);
		node.removeAllChildren();
		for (final Config childConfig : config.getChildrenCalled(NODE)) {
			final MessageFieldNode child = node.createNewNode();
			restoreState(child, childConfig, context);
			node.addChild(child);
		}
	}

	/** Reads back the node's own state, leaving its children as they are. */
	public static void restoreFieldsState(final MessageFieldNode node, final Config config, final DeserialisationContext context) {
		node.setName(config.getString(NAME));
		final Type type = typeOf(config.getString(TYPE));
		final String expression = config.getString(EXPRESSION);
		if (config.getBoolean(IS_VALUE, false)) {
			node.setValue(expression, type);
		} else {
			node.setExpression(expression, type);
		}
		node.setIsNull(config.getBoolean(IS_NULL, false));
		node.setCoreType(typeOf(config.getString(CORE_TYPE)));
		final String contentType = config.getString(CONTENT_TYPE);
		node.setContentType(contentType == null ? null : ContentType.valueOf(contentType));
		if (node instanceof com.talnoro.a3.a3utils.MessageFieldNodeImpl) {
			((com.talnoro.a3.a3utils.MessageFieldNodeImpl) node).setPreProcessorExpression(config.getString(PRE_PROCESSOR_EXPRESSION));
		}
		node.setMetaType(config.getString(META_TYPE));
		node.setSchemaName(config.getString(SCHEMA));
		node.setNodeFormatter(config.getString(NODE_FORMATTER));
		node.setOptional(config.getBoolean(OPTIONAL, false));
		node.setRepeatingNode(config.getBoolean(REPEATING, false));
		node.setRuleLookupEnabled(config.getBoolean(RULE_LOOKUP, true));
		final Set<FieldActionCategory> ignores = EnumSet.noneOf(FieldActionCategory.class);
		final String storedIgnores = config.getString(RULE_CACHE_IGNORES);
		if (storedIgnores != null && !storedIgnores.isEmpty()) {
			for (final String category : storedIgnores.split(",")) {
				ignores.add(FieldActionCategory.valueOf(category));
			}
		}
		node.setFieldActionCategoryRuleCacheIgnores(ignores);
		node.setFieldActionGroup(restoreGroup(config.getChild(FIELD_ACTIONS)));
		node.setFilterActionGroup(restoreGroup(config.getChild(FILTER_ACTIONS)));
		final Config expander = config.getChild(FIELD_EXPANDER);
		FieldExpanderProperties properties = null;
		if (expander != null) {
			properties = new FieldExpanderProperties(null, null);
			properties.loadFrom(expander);
		}
		node.setFieldExpanderProperties(properties);
		final Config processor = config.getChild(NODE_PROCESSOR);
		node.setNodeProcessor(processor == null ? null : restoreNodeProcessor(processor));
	}

	/** Extensions that no started plug-in contributes are left out. */
	private static INodeProcessorConfiguration restoreNodeProcessor(final Config config) {
		final INodeProcessorConfiguration processor = NodeProcessorManager.getInstance().createNodeProcessorConfiguration(config.getString(ID));
		for (final Config stored : config.getChildrenCalled(EXTENSION)) {
			final NodeProcessorExtension extension;
			try {
				extension = NodeProcessorManager.createNodeFormatterExtensionInstance(stored.getString(ID));
			} catch (final IllegalArgumentException e) {
				continue;
			}
			extension.setEnabled(stored.getBoolean(ENABLED, true));
			if (!stored.getChildren().isEmpty()) {
				extension.restoreState(stored.getChildren().get(0));
			}
			processor.addNodeProcessorExtension(extension);
		}
		return processor;
	}

	private static void saveNodeProcessor(final INodeProcessorConfiguration processor, final Config config) {
		final Config stored = config.createNew(NODE_PROCESSOR);
		stored.set(ID, processor.getID());
		for (final String id : processor.getExtensionIds()) {
			final NodeProcessorExtension extension = processor.getExtension(id);
			final Config storedExtension = stored.createNew(EXTENSION);
			storedExtension.set(ID, id);
			storedExtension.set(ENABLED, extension.isEnabled());
			final Config state = extension.saveState();
			if (state != null) {
				storedExtension.addChild(state);
			}
			stored.addChild(storedExtension);
		}
		config.addChild(stored);
	}

	/**
	 * Gives the node a new field action group read from the config, as {@link FieldActionGroup#saveState}
	 * wrote it.
	 *
	 * @param ensureDefaults true to add the node's default primary action when the group has none
	 */
	public static void setFieldActionGroup(final MessageFieldNode node, final Config config, final boolean ensureDefaults) {
		final FieldActionGroup group = restoreGroup(config);
		node.setFieldActionGroup(group);
		if (ensureDefaults) {
			node.ensureActionDefaults(group);
		}
	}

	private static void saveFieldsState(final MessageFieldNode node, final Config config) {
		config.set(NAME, node.getName());
		config.set(TYPE, typeName(node.getType()));
		config.set(CORE_TYPE, typeName(node.getCoreType()));
		config.set(CONTENT_TYPE, node.getContentType() == null ? null : node.getContentType().toString());
		if (node.getValue() instanceof String) {
			config.set(EXPRESSION, (String) node.getValue());
			config.set(IS_VALUE, true);
		} else {
			config.set(EXPRESSION, node.getNodeContents());
		}
		config.set(PRE_PROCESSOR_EXPRESSION, node.getPreProcessorExpression());
		if (node.isNull()) {
			config.set(IS_NULL, true);
		}
		config.set(META_TYPE, node.getMetaType());
		config.set(SCHEMA, node.getSchemaName());
		config.set(NODE_FORMATTER, node.getNodeFormatter());
		if (node.isOptional()) {
			config.set(OPTIONAL, true);
		}
		if (node.isRepeatingNode()) {
			config.set(REPEATING, true);
		}
		if (!node.isRuleLookupEnabled()) {
			config.set(RULE_LOOKUP, false);
		}
		if (!node.getFieldActionCategoryRuleCacheIgnores().isEmpty()) {
			final StringBuilder ignores = new StringBuilder();
			for (final FieldActionCategory category : node.getFieldActionCategoryRuleCacheIgnores()) {
				ignores.append(ignores.length() == 0 ? "" : ",").append(category.name());
			}
			config.set(RULE_CACHE_IGNORES, ignores.toString());
		}
		saveGroup(node.getFieldActionGroup(), config, FIELD_ACTIONS);
		saveGroup(node.getFilterActionGroup(), config, FILTER_ACTIONS);
		if (node.getFieldExpanderProperties() != null) {
			final Config expander = config.createNew(FIELD_EXPANDER);
			node.getFieldExpanderProperties().saveTo(expander);
			config.addChild(expander);
		}
		if (node.getNodeProcessor() != null) {
			saveNodeProcessor(node.getNodeProcessor(), config);
		}
	}

	private static void saveGroup(final FieldActionGroup group, final Config config, final String name) {
		if (group != null && !group.isEmpty()) {
			final Config groupConfig = config.createNew(name);
			group.saveState(groupConfig);
			config.addChild(groupConfig);
		}
	}

	private static FieldActionGroup restoreGroup(final Config config) {
		final FieldActionGroup group = new FieldActionGroup();
		if (config != null) {
			group.restoreState(config);
		}
		return group;
	}

	/** A type is stored by its native type number. */
	private static String typeName(final Type type) {
		return type == null ? null : String.valueOf(type.getType());
	}

	private static Type typeOf(final String stored) {
		return stored == null ? null : TypeManager.getTypeManager().getPrimitiveType(Integer.parseInt(stored));
	}
}
