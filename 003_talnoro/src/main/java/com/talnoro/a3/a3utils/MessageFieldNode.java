package com.talnoro.a3.a3utils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.talnoro.a3.a3utils.compiletypes.ContentType;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.path.PathNode;
import com.talnoro.node.INode;
import com.talnoro.node.NodeActionSupport;
import com.talnoro.node.NodeActionType;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionFactory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.schema.AssocDef;
import com.talnoro.type.Type;

/**
 * A node of a message tree, as tests, stubs and the recording studio edit, compare and store it: a
 * name and a type, a value or an expression (text that may hold tags), its children, the schema
 * element it stands for, and the field actions (validations, filters, stores) applied to it. A
 * publisher node is a message to send; a subscriber node is a message expected. Field actions read
 * and write the node as a {@link FieldActionObject}, paths walk it as a {@link PathNode}, and the
 * editors ask it which of their actions it allows ({@link NodeActionSupport}).
 * {@link MessageFieldNodeImpl} holds the state; {@link MessageFieldNodes} creates the nodes.
 */
public interface MessageFieldNode extends INode<MessageFieldNode>, PathNode<MessageFieldNode>, FieldActionObject, NodeActionSupport, Cloneable {

	/** The key of the node's metadata that holds its autosuggest values. */
	String METADATA_AUTOSUGGEST = "autosuggest";

	String getName();

	void setName(String name);

	Type getType();

	void setType(Type type);

	/** @return the type that the node's content had before a field expander expanded it */
	Type getCoreType();

	void setCoreType(Type type);

	ContentType getContentType();

	void setContentType(ContentType contentType);

	/** @return the typed value, null when the node holds an expression or nothing */
	Object getValue();

	void setValue(Object value, Type type);

	/** @return the text of the node, tags included */
	String getExpression();

	void setExpression(String expression, Type type);

	/** Sets the content as text: the text of the object, or none for null. */
	void setExpression(Object expression, Type type);

	/** @return the value as text when asked for the value, else the expression */
	String getExpression(boolean value);

	/**
	 * @return the expression of the first enabled action of the group that has one (the value
	 *         sent, or the value expected), else the node's expression
	 */
	default String getExpression(final FieldActionGroup group) {
		if (group != null) {
			for (final FieldAction action : group) {
				if (action.isEnabled() && action instanceof TagExpressionAction) {
					return ((TagExpressionAction) action).getExpression();
				}
			}
		}
		return getExpression();
	}

	/** @return the expression as given before any processing of the node */
	String getPreProcessorExpression();

	/** @return the text of the node's content: its expression, or its value as text */
	String getNodeContents();

	boolean isNull();

	void setIsNull(boolean isNull);

	String getMetaType();

	void setMetaType(String metaType);

	String getSchemaName();

	void setSchemaName(String schemaName);

	AssocDef getAssocDef();

	void setAssocDef(AssocDef assocDef);

	/** @return the ID of the schema element the node stands for, or null */
	String getAssocDefID();

	String getNodeFormatter();

	void setNodeFormatter(String nodeFormatterID);

	INodeProcessorConfiguration getNodeProcessor();

	void setNodeProcessor(INodeProcessorConfiguration nodeProcessor);

	FieldExpanderProperties getFieldExpanderProperties();

	void setFieldExpanderProperties(FieldExpanderProperties properties);

	/** @return true when a field expander expanded the node's content into children */
	boolean isExpanded();

	boolean isOptional();

	void setOptional(boolean optional);

	boolean isRepeatingNode();

	void setRepeatingNode(boolean repeating);

	boolean isMatchesSchema();

	void setMatchesSchema(boolean matches);

	String getErrorString();

	void setErrorString(String error);

	boolean isRuleLookupEnabled();

	void setRuleLookupEnabled(boolean enabled);

	Set<FieldActionCategory> getFieldActionCategoryRuleCacheIgnores();

	void setFieldActionCategoryRuleCacheIgnores(Set<FieldActionCategory> ignores);

	/** @return true for the node of a message to send, false for one expected or filtered */
	boolean isPublisher();

	/** @return true when the node's type is a message, that is when it holds children */
	boolean isMessage();

	/** @return the actions that modify, validate or store the node */
	FieldActionGroup getFieldActionGroup();

	void setFieldActionGroup(FieldActionGroup group);

	/** @return the actions that decide whether a received message matches */
	FieldActionGroup getFilterActionGroup();

	void setFilterActionGroup(FieldActionGroup group);

	/** @return the factory of the field actions that this kind of node takes */
	FieldActionFactory getFieldActionFactory();

	/** Puts the node's default primary action into the group when the group has none. */
	void ensureActionDefaults(FieldActionGroup group);

	/** @return the first action of the node's primary category, or null */
	FieldAction getPrimaryAction();

	/**
	 * @return the first action of the group in the node's primary category, or null; a filter's
	 *         actions are checks (validate actions) that select
	 */
	default FieldAction getPrimaryAction(final FieldActionGroup group) {
		final FieldActionCategory primary = getPrimaryActionCategory() == FieldActionCategory.FILTER ? FieldActionCategory.VALIDATE : getPrimaryActionCategory();
		for (final FieldAction action : group) {
			if (action.getCategory() == primary) {
				return action;
			}
		}
		return null;
	}

	/** @return VALIDATE for an expected node, VALUE for one to send */
	FieldActionCategory getPrimaryActionCategory();

	/** @return true when the node's primary action is edited before the others */
	boolean isPreEditAction();

	/** @return the values shared by every node of the tree, kept at the root */
	Map<Object, Object> getTreeContext();

	/** @return the node's metadata, such as {@link #METADATA_AUTOSUGGEST} */
	Map<String, Object> getMetaData();

	MessageFieldNode getParent();

	/** @return the path from the root to this node, both included */
	MessageFieldNode[] getPath();

	/** @return the node's place among its parent's children, -1 for a root */
	int getIndex();

	MessageFieldNode getNextSibling();

	boolean isLeaf();

	int getChildCount();

	MessageFieldNode getChild(int index);

	/** @return the first child of that name, or null */
	default MessageFieldNode getChild(final String name) {
		for (final MessageFieldNode child : getChildren()) {
			if (name.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	/** @return the live list of children */
	List<MessageFieldNode> getChildren();

	/** @return an unmodifiable view of the children */
	List<MessageFieldNode> getChildrenRO();

	/** @return the children reached by following the names, one level a name; empty if none */
	MessageFieldNode[] findChildren(String[] names);

	void addChild(MessageFieldNode child);

	void addChild(MessageFieldNode child, int index);

	MessageFieldNode removeChild(int index);

	void removeAllChildren();

	/** Removes this node from its parent. */
	void remove();

	/** Allows or forbids the user's action on the node. */
	void setSupportedAction(NodeActionType type, boolean supported);

	void setSupportedAction(Set<NodeActionType> types, boolean supported);

	/** @return a new empty node of the same kind, with the same field action factory */
	MessageFieldNode createNewNode();

	/** @return a deep copy of the tree below and including this node, without a parent */
	MessageFieldNode cloneNode();

	/** @return a copy of this node alone, without children or parent */
	MessageFieldNode cloneNodeShallow();

	/** Makes this node a deep copy of the source, keeping this node's place in its tree. */
	void copyOf(MessageFieldNode source);

	/** Like {@link #copyOf(MessageFieldNode)}, mapping the source's field actions with the strategy. */
	void copyOf(MessageFieldNode source, FieldActionMappingStrategy strategy);
}
