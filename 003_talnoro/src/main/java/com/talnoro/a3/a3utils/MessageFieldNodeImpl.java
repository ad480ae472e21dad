/*
 * The state of a message field node and its links into a tree, as one mutable object. Each node
 * keeps its parent and a list of children, which addChild and removeChild keep in step through
 * setParent, while the tree context lives only in the root and every other node reaches it through
 * its parent. Content is held as a typed value, an expression text or both: setValue fills both,
 * and setExpression drops the value. cloneNode builds on cloneNodeShallow, and copyOf rebuilds
 * children through createNewNode, so copies take the class of the node that copies and not of the
 * source. The methods that tell the node's kind (isPublisher, getFieldActionFactory,
 * getPrimaryActionCategory, isPreEditAction) return the answers for a message to send.
 */
package com.talnoro.a3.a3utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.talnoro.a3.a3utils.compiletypes.ContentType;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionFactory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.node.NodeActionType;
import com.talnoro.schema.AssocDef;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

/**
 * The state of a message field node. A plain instance is the node of a message to send; the
 * subclasses are the nodes of messages expected ({@link SubscriberMessageFieldNode}), filtered
 * ({@link FilterMessageFieldNode}) or validated ({@link ValidationMessageFieldNode}).
 */
public class MessageFieldNodeImpl implements MessageFieldNode {

	private String m_name;
	private Type m_type;
	private Type m_coreType;
	private ContentType m_contentType;
	/**
	 * The typed content; null when the node holds only an expression, is null, or is a message.
	 */
	private Object m_value;
	/**
	 * The content as text; after setValue it is the value's text, so getNodeContents reads the
	 * same either way.
	 */
	private String m_expression;
	private String m_preProcessorExpression;
	/**
	 * True only for a node that is not a message and was given a null value, or set so directly;
	 * setExpression clears it.
	 */
	private boolean m_isNull;
	private String m_metaType;
	private String m_schemaName;
	private AssocDef m_assocDef;
	private String m_nodeFormatter;
	private INodeProcessorConfiguration m_nodeProcessor;
	private FieldExpanderProperties m_fieldExpanderProperties;
	private boolean m_optional;
	private boolean m_repeating;
	/**
	 * A new node matches its schema until something sets otherwise.
	 */
	private boolean m_matchesSchema = true;
	private String m_errorString;
	private boolean m_ruleLookupEnabled = true;
	/**
	 * The setter swaps a null set for an empty one, so this set is not null unless a subclass
	 * assigns it.
	 */
	private Set<FieldActionCategory> m_ruleCacheIgnores = new HashSet<>();
	/**
	 * Both action groups are replaced by empty groups when set to null, so callers may iterate
	 * them without a null check.
	 */
	private FieldActionGroup m_fieldActionGroup = new FieldActionGroup();
	private FieldActionGroup m_filterActionGroup = new FieldActionGroup();
	/**
	 * Used only while this node is a root; it is created on first use by getTreeContext.
	 */
	private Map<Object, Object> m_treeContext;
	private Map<String, Object> m_metaData = new HashMap<>();
	/** The editing actions are allowed at first; the comparison, viewing and repair actions are not. */
	private Set<NodeActionType> m_supportedActions = EnumSet.range(NodeActionType.ADD_CHILD, NodeActionType.SELECT_SCHEMA);
	/**
	 * Set only through setParent, which addChild and removeChild call on MessageFieldNodeImpl
	 * children.
	 */
	private MessageFieldNode m_parent;
	/**
	 * The live list that getChildren returns; add and remove through addChild and removeChild so
	 * the children's parent links stay right.
	 */
	private List<MessageFieldNode> m_children = new ArrayList<>();

	public MessageFieldNodeImpl() {
		// A nameless message node; createNewNode needs this constructor in every subclass.
		this(null, NativeTypes.MESSAGE.getInstance());
	}

	public MessageFieldNodeImpl(final String name, final Type type) {
		m_name = name;
		m_type = type;
	}

	public MessageFieldNodeImpl(final String name, final Object value, final Type type) {
		this(name, type);
		// Goes through setValue so the expression and the null flag follow the value.
		setValue(value, type);
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public void setName(final String name) {
		m_name = name;
	}

	@Override
	public Type getType() {
		return m_type;
	}

	@Override
	public void setType(final Type type) {
		m_type = type;
	}

	@Override
	public Type getCoreType() {
		return m_coreType;
	}

	@Override
	public void setCoreType(final Type type) {
		m_coreType = type;
	}

	@Override
	public ContentType getContentType() {
		return m_contentType;
	}

	@Override
	public void setContentType(final ContentType contentType) {
		m_contentType = contentType;
	}

	@Override
	public Object getValue() {
		return m_value;
	}

	/** Sets the typed value; its text becomes the expression, and a null value leaves none. */
	@Override
	public void setValue(final Object value, final Type type) {
		// The type is set first because isMessage reads m_type: setValue(null, message type)
		// leaves m_isNull false, while setValue(null, a string type) sets it true.
		m_type = type;
		m_value = value;
		m_expression = value == null ? null : String.valueOf(value);
		m_isNull = value == null && !isMessage();
	}

	@Override
	public String getExpression() {
		return m_expression;
	}

	/** Sets the text; a value set before is dropped, for the text now stands for the content. */
	@Override
	public void setExpression(final String expression, final Type type) {
		m_type = type;
		m_expression = expression;
		// A value and an expression are not kept apart here: the text replaces the value, and
		// getAttribute(VALUE) then returns the text.
		m_value = null;
		m_isNull = false;
	}

	@Override
	public void setExpression(final Object expression, final Type type) {
		setExpression(expression == null ? null : String.valueOf(expression), type);
	}

	@Override
	public String getExpression(final boolean value) {
		if (value) {
			// Asked for the value, the node gives the value's text, which is null when only an
			// expression was set.
			return m_value == null ? null : String.valueOf(m_value);
		}
		return m_expression;
	}

	/**
	 * VALUE is the value, or the expression where there is none; REPEATED_INSTANCE is the node's
	 * place among its siblings of the same name when it repeats, else null.
	 */
	@Override
	public Object getAttribute(final FieldActionObjectAttribute attribute) {
		switch (attribute) {
		case NAME:
			return m_name;
		case VALUE:
			return m_value != null ? m_value : m_expression;
		case TYPE:
			return m_type;
		case PARENT:
			return m_parent;
		case REPEATED_INSTANCE:
			// Only a repeating node reports its place; a lone node reports null rather than 0.
			return m_repeating ? Integer.valueOf(sameNameIndex()) : null;
		default:
			return null;
		}
	}

	/** Sets the name, the value (with the node's type) or the type; the parent and place cannot be set. */
	@Override
	public void setAttribute(final FieldActionObjectAttribute attribute, final Object value) {
		switch (attribute) {
		case NAME:
			m_name = (String) value;
			break;
		case VALUE:
			// The value keeps the node's current type, and its text becomes the new expression.
			setValue(value, m_type);
			break;
		case TYPE:
			m_type = (Type) value;
			break;
		default:
			// PARENT, REPEATED_INSTANCE and any other attribute are read-only here.
			throw new UnsupportedOperationException("The " + attribute + " of a node cannot be set");
		}
	}

	/**
	 * Counts the siblings before this one that share its name, such as 2 for the third child in
	 * children named a, b, a, a; a root gives 0.
	 */
	private int sameNameIndex() {
		int index = 0;
		if (m_parent != null) {
			for (final MessageFieldNode sibling : m_parent.getChildren()) {
				// Siblings are compared by identity, so a copy with equal content does not end the
				// count.
				if (sibling == this) {
					break;
				}
				if (Objects.equals(m_name, sibling.getName())) {
					index++;
				}
			}
		}
		return index;
	}

	@Override
	public String getPreProcessorExpression() {
		return m_preProcessorExpression;
	}

	public void setPreProcessorExpression(final String expression) {
		m_preProcessorExpression = expression;
	}

	@Override
	public String getNodeContents() {
		// The expression wins, so after setExpression the text shows even where a value was set
		// before.
		if (m_expression != null) {
			return m_expression;
		}
		return m_value == null ? null : String.valueOf(m_value);
	}

	@Override
	public boolean isNull() {
		return m_isNull;
	}

	@Override
	public void setIsNull(final boolean isNull) {
		m_isNull = isNull;
	}

	@Override
	public String getMetaType() {
		return m_metaType;
	}

	@Override
	public void setMetaType(final String metaType) {
		m_metaType = metaType;
	}

	@Override
	public String getSchemaName() {
		return m_schemaName;
	}

	@Override
	public void setSchemaName(final String schemaName) {
		m_schemaName = schemaName;
	}

	@Override
	public AssocDef getAssocDef() {
		return m_assocDef;
	}

	@Override
	public void setAssocDef(final AssocDef assocDef) {
		m_assocDef = assocDef;
	}

	@Override
	public String getAssocDefID() {
		return m_assocDef == null ? null : m_assocDef.getID();
	}

	@Override
	public String getNodeFormatter() {
		return m_nodeFormatter;
	}

	@Override
	public void setNodeFormatter(final String nodeFormatterID) {
		m_nodeFormatter = nodeFormatterID;
	}

	@Override
	public INodeProcessorConfiguration getNodeProcessor() {
		return m_nodeProcessor;
	}

	@Override
	public void setNodeProcessor(final INodeProcessorConfiguration nodeProcessor) {
		m_nodeProcessor = nodeProcessor;
	}

	@Override
	public FieldExpanderProperties getFieldExpanderProperties() {
		return m_fieldExpanderProperties;
	}

	@Override
	public void setFieldExpanderProperties(final FieldExpanderProperties properties) {
		m_fieldExpanderProperties = properties;
	}

	@Override
	public boolean isExpanded() {
		// Having field expander properties is what makes a node count as expanded.
		return m_fieldExpanderProperties != null;
	}

	@Override
	public boolean isOptional() {
		return m_optional;
	}

	@Override
	public void setOptional(final boolean optional) {
		m_optional = optional;
	}

	@Override
	public boolean isRepeatingNode() {
		return m_repeating;
	}

	@Override
	public void setRepeatingNode(final boolean repeating) {
		m_repeating = repeating;
	}

	@Override
	public boolean isMatchesSchema() {
		return m_matchesSchema;
	}

	@Override
	public void setMatchesSchema(final boolean matches) {
		m_matchesSchema = matches;
	}

	@Override
	public String getErrorString() {
		return m_errorString;
	}

	@Override
	public void setErrorString(final String error) {
		m_errorString = error;
	}

	@Override
	public boolean isRuleLookupEnabled() {
		return m_ruleLookupEnabled;
	}

	@Override
	public void setRuleLookupEnabled(final boolean enabled) {
		m_ruleLookupEnabled = enabled;
	}

	@Override
	public Set<FieldActionCategory> getFieldActionCategoryRuleCacheIgnores() {
		return m_ruleCacheIgnores;
	}

	/** A null set clears the ignores. */
	@Override
	public void setFieldActionCategoryRuleCacheIgnores(final Set<FieldActionCategory> ignores) {
		// Nothing is copied: the set given is kept and later changes to it show in the node.
		m_ruleCacheIgnores = ignores == null ? new HashSet<>() : ignores;
	}

	@Override
	public boolean isPublisher() {
		return true;
	}

	@Override
	public boolean isMessage() {
		// Compares the type's identifiers rather than Type objects, so any Type instance of the
		// message type counts.
		return m_type != null && m_type.getType() == NativeTypes.MESSAGE.getType();
	}

	@Override
	public FieldActionGroup getFieldActionGroup() {
		return m_fieldActionGroup;
	}

	@Override
	public void setFieldActionGroup(final FieldActionGroup group) {
		m_fieldActionGroup = group == null ? new FieldActionGroup() : group;
	}

	@Override
	public FieldActionGroup getFilterActionGroup() {
		return m_filterActionGroup;
	}

	@Override
	public void setFilterActionGroup(final FieldActionGroup group) {
		m_filterActionGroup = group == null ? new FieldActionGroup() : group;
	}

	/** A node to send takes value and store actions. */
	@Override
	public FieldActionFactory getFieldActionFactory() {
		// A node to send takes value and store actions; the other kinds' factories are in
		// Factories.
		return Factories.PUBLISH;
	}

	/** The default action of the primary category goes first, when the group has none of that category. */
	@Override
	public void ensureActionDefaults(final FieldActionGroup group) {
		// The interface's getPrimaryAction looks for a VALIDATE action when the primary category
		// is FILTER, so a filter node is satisfied by a check.
		if (getPrimaryAction(group) != null) {
			return;
		}
		// Where the factory gives no action for the category, the group is left as it was.
		final FieldAction action = MessageFieldActionFactory.getFieldActionInstance(getPrimaryActionCategory(), null);
		if (action != null) {
			// Inserted at the front so the primary action comes before any store or other action
			// already in the group.
			group.add(0, action);
		}
	}

	/** @return the first action of the primary category, or null */
	@Override
	public FieldAction getPrimaryAction() {
		return getPrimaryAction(m_fieldActionGroup);
	}

	@Override
	public FieldActionCategory getPrimaryActionCategory() {
		return FieldActionCategory.VALUE;
	}

	@Override
	public boolean isPreEditAction() {
		return false;
	}

	/** The context is one map for the whole tree, kept at its root. */
	@Override
	public Map<Object, Object> getTreeContext() {
		// Each node passes the call to its parent until the root, so every node of a tree shares
		// one map.
		if (m_parent != null) {
			return m_parent.getTreeContext();
		}
		if (m_treeContext == null) {
			m_treeContext = new HashMap<>();
		}
		return m_treeContext;
	}

	@Override
	public Map<String, Object> getMetaData() {
		return m_metaData;
	}

	@Override
	public boolean isActionSupported(final NodeActionType type) {
		return m_supportedActions.contains(type);
	}

	@Override
	public void setSupportedAction(final NodeActionType type, final boolean supported) {
		if (supported) {
			m_supportedActions.add(type);
		} else {
			m_supportedActions.remove(type);
		}
	}

	@Override
	public void setSupportedAction(final Set<NodeActionType> types, final boolean supported) {
		for (final NodeActionType type : types) {
			setSupportedAction(type, supported);
		}
	}

	@Override
	public MessageFieldNode getParent() {
		return m_parent;
	}

	/** Set by the parent as it takes or lets go of this node. */
	protected void setParent(final MessageFieldNode parent) {
		m_parent = parent;
	}

	@Override
	public MessageFieldNode[] getPath() {
		final List<MessageFieldNode> path = new ArrayList<>();
		// Walks up from this node and inserts each one at the front, so root, order, item comes
		// back in that order for the item node.
		for (MessageFieldNode n = this; n != null; n = n.getParent()) {
			path.add(0, n);
		}
		return path.toArray(new MessageFieldNode[0]);
	}

	@Override
	public int getIndex() {
		// The place is found by identity; -1 for a root, and also for a node whose parent's list
		// does not hold it.
		return m_parent == null ? -1 : indexIn(m_parent.getChildren(), this);
	}

	@Override
	public MessageFieldNode getNextSibling() {
		if (m_parent == null) {
			return null;
		}
		final int next = getIndex() + 1;
		// A last child has no next sibling and gets null.
		return next < m_parent.getChildCount() ? m_parent.getChild(next) : null;
	}

	@Override
	public boolean isLeaf() {
		return m_children.isEmpty();
	}

	@Override
	public int getChildCount() {
		return m_children.size();
	}

	@Override
	public MessageFieldNode getChild(final int index) {
		return m_children.get(index);
	}

	@Override
	public List<MessageFieldNode> getChildren() {
		return m_children;
	}

	@Override
	public List<MessageFieldNode> getChildrenRO() {
		return Collections.unmodifiableList(m_children);
	}

	@Override
	public MessageFieldNode[] findChildren(final String[] names) {
		// Goes down one level per name, gathering every match at each level: names order and item
		// give all the item children of all the order children; no names give this node alone.
		List<MessageFieldNode> level = Collections.singletonList(this);
		for (final String name : names) {
			final List<MessageFieldNode> next = new ArrayList<>();
			for (final MessageFieldNode node : level) {
				for (final MessageFieldNode child : node.getChildren()) {
					if (Objects.equals(name, child.getName())) {
						next.add(child);
					}
				}
			}
			level = next;
		}
		return level.toArray(new MessageFieldNode[0]);
	}

	@Override
	public void addChild(final MessageFieldNode child) {
		addChild(child, m_children.size());
	}

	/** The child leaves the parent it had, if any. */
	@Override
	public void addChild(final MessageFieldNode child, final int index) {
		// Detaching first keeps a node in one list at most; when it moves within the same parent,
		// the index applies to the list after the removal.
		if (child.getParent() != null) {
			child.remove();
		}
		m_children.add(index, child);
		// Only MessageFieldNodeImpl children learn their parent, for setParent is this class's own
		// method.
		if (child instanceof MessageFieldNodeImpl) {
			((MessageFieldNodeImpl) child).setParent(this);
		}
	}

	@Override
	public MessageFieldNode removeChild(final int index) {
		final MessageFieldNode child = m_children.remove(index);
		if (child instanceof MessageFieldNodeImpl) {
			((MessageFieldNodeImpl) child).setParent(null);
		}
		return child;
	}

	@Override
	public void removeAllChildren() {
		while (!m_children.isEmpty()) {
			// Removing from the end spares the list from shifting and clears each child's parent
			// as it goes.
			removeChild(m_children.size() - 1);
		}
	}

	@Override
	public void remove() {
		if (m_parent != null) {
			// Found by identity, so the parent drops this node and not an equal one.
			m_parent.removeChild(getIndex());
		}
	}

	/** @return a node of the same class, made with its no-argument constructor */
	@Override
	public MessageFieldNode createNewNode() {
		try {
			// Reflection keeps the kind of node: a subscriber node creates subscriber nodes, so
			// each subclass needs a no-argument constructor.
			return getClass().getDeclaredConstructor().newInstance();
		} catch (final ReflectiveOperationException e) {
			throw new IllegalStateException(getClass().getName() + " has no usable no-argument constructor", e);
		}
	}

	@Override
	public MessageFieldNode cloneNode() {
		final MessageFieldNodeImpl copy = (MessageFieldNodeImpl) cloneNodeShallow();
		for (final MessageFieldNode child : m_children) {
			// Each child's copy is made by the child itself, so it keeps the child's kind, and
			// addChild sets the copy's parent.
			copy.addChild(child.cloneNode());
		}
		return copy;
	}

	/** The copy keeps a tree context of its own, a copy of this tree's, as it has no parent. */
	@Override
	public MessageFieldNode cloneNodeShallow() {
		final MessageFieldNodeImpl copy;
		try {
			// Object.clone copies every field as a reference; the lines after replace the
			// collections, groups and properties so the copy shares none of these with this node.
			copy = (MessageFieldNodeImpl) super.clone();
		} catch (final CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		// Parent and children are reset before any copied child is added, or the copy would list
		// this node's children as its own.
		copy.m_parent = null;
		copy.m_children = new ArrayList<>();
		// getTreeContext reaches the root of this tree, so a copy of an inner node starts with the
		// whole tree's context.
		copy.m_treeContext = new HashMap<>(getTreeContext());
		copy.m_ruleCacheIgnores = new HashSet<>(m_ruleCacheIgnores);
		copy.m_supportedActions = EnumSet.copyOf(m_supportedActions);
		copy.m_fieldActionGroup = m_fieldActionGroup.cloneActionGroup();
		copy.m_filterActionGroup = m_filterActionGroup.cloneActionGroup();
		if (m_fieldExpanderProperties != null) {
			copy.m_fieldExpanderProperties = new FieldExpanderProperties(m_fieldExpanderProperties);
		}
		if (m_nodeProcessor != null) {
			copy.m_nodeProcessor = m_nodeProcessor.createCopy();
		}
		copy.m_metaData = new HashMap<>(m_metaData);
		return copy;
	}

	@Override
	public void copyOf(final MessageFieldNode source) {
		copyOf(source, null);
	}

	/**
	 * Takes the source's content, and copies of its children, keeping this node's parent and kind.
	 * Without a strategy the field actions are copied; with one, the strategy maps them from each
	 * source node onto its copy.
	 */
	@Override
	public void copyOf(final MessageFieldNode source, final FieldActionMappingStrategy strategy) {
		// Name, type, value, schema element and the other plain fields are taken as references;
		// processor, expander properties, ignores and metadata are copied.
		m_name = source.getName();
		m_type = source.getType();
		m_coreType = source.getCoreType();
		m_contentType = source.getContentType();
		m_value = source.getValue();
		m_expression = source.getExpression();
		m_preProcessorExpression = source.getPreProcessorExpression();
		m_isNull = source.isNull();
		m_metaType = source.getMetaType();
		m_schemaName = source.getSchemaName();
		m_assocDef = source.getAssocDef();
		m_nodeFormatter = source.getNodeFormatter();
		m_nodeProcessor = source.getNodeProcessor() == null ? null : source.getNodeProcessor().createCopy();
		m_fieldExpanderProperties = source.getFieldExpanderProperties() == null ? null
				: new FieldExpanderProperties(source.getFieldExpanderProperties());
		m_optional = source.isOptional();
		m_repeating = source.isRepeatingNode();
		m_matchesSchema = source.isMatchesSchema();
		m_errorString = source.getErrorString();
		m_ruleLookupEnabled = source.isRuleLookupEnabled();
		m_ruleCacheIgnores = new HashSet<>(source.getFieldActionCategoryRuleCacheIgnores());
		// The metadata map is refilled in place, so anything holding this node's map sees the new
		// entries.
		m_metaData.clear();
		m_metaData.putAll(source.getMetaData());
		if (strategy == null) {
			// Without a strategy the groups are cloned whole; with one, both groups start empty
			// and only what the strategy maps from the source is in them.
			m_fieldActionGroup = source.getFieldActionGroup().cloneActionGroup();
			m_filterActionGroup = source.getFilterActionGroup().cloneActionGroup();
		} else {
			m_fieldActionGroup = new FieldActionGroup();
			m_filterActionGroup = new FieldActionGroup();
			strategy.map(source, this);
		}
		// The old children go first, then one new child per source child, each made by
		// createNewNode so it takes this node's kind.
		removeAllChildren();
		for (final MessageFieldNode sourceChild : source.getChildren()) {
			final MessageFieldNode child = createNewNode();
			// The same strategy maps the actions at every level of the tree.
			child.copyOf(sourceChild, strategy);
			addChild(child);
		}
	}

	/** The field action factories of the node kinds: the categories each one takes. */
	enum Factories implements FieldActionFactory {
		PUBLISH(FieldActionCategory.VALUE, FieldActionCategory.STORE),
		SUBSCRIBE(FieldActionCategory.VALIDATE, FieldActionCategory.STORE, FieldActionCategory.FILTER),
		FILTER(FieldActionCategory.FILTER),
		VALIDATE(FieldActionCategory.VALIDATE);

		private final Set<FieldActionCategory> m_categories;

		Factories(final FieldActionCategory first, final FieldActionCategory... rest) {
			// The first category is a parameter of its own because EnumSet.of needs one element;
			// the set cannot be changed afterwards.
			m_categories = Collections.unmodifiableSet(EnumSet.of(first, rest));
		}

		public Set<FieldActionCategory> getSupportedFieldActionCategories() {
			return m_categories;
		}
	}

	/**
	 * Compares by identity rather than equals, so two children with the same content keep their
	 * own places.
	 */
	private static int indexIn(final List<MessageFieldNode> nodes, final MessageFieldNode node) {
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.get(i) == node) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public String toString() {
		// The node's name, which is null for a node made with the no-argument constructor.
		return m_name;
	}
}
