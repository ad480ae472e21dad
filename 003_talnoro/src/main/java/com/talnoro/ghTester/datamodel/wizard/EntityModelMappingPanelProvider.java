/*
 * Builds the toolbar for a mapping tree table and carries out the bulk edits behind its buttons,
 * mapping tree nodes to entities and attributes of an EntityModel. getToolbar creates three
 * selection actions (map to entity, map to attribute, ignore), which write into the entity and
 * attribute columns of the ColumnTreeTableModel through setValueAt. Mapping a selection to an
 * entity runs X_setEntityWithDefaultAttributes, which assigns that entity, derives a unique
 * attribute name for each node and recurses into complex nodes. Default names come from existing
 * mappings or, failing that, from the chain of node names that ReversePath reads upward from a
 * node.
 */
package com.talnoro.ghTester.datamodel.wizard;

import com.talnoro.find.SearchSource;
import com.talnoro.ghTester.datamodel.create.ECoreObjectUtils;
import com.talnoro.ghTester.datamodel.wizard.AddToDataModelUtils.AddToDataModelColumns;
import com.talnoro.ghTester.datamodel.wizard.MappingsPanel.MappingPanelProvider;
import com.talnoro.ghTester.datamodel.wizard.entity.Attribute;
import com.talnoro.ghTester.datamodel.wizard.entity.Entity;
import com.talnoro.ghTester.datamodel.wizard.entity.EntityModel;
import com.talnoro.ghTester.datamodel.wizard.model.EditableEntityNode;
import com.talnoro.ghTester.datamodel.wizard.model.EditableNode;
import com.talnoro.ghTester.datamodel.wizard.model.Node;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.results.ui.ResultsTreeTable;
import com.talnoro.lang.Function;
import com.talnoro.lang.Functions;
import com.talnoro.lang.GenerateIterable;
import com.talnoro.lang.Predicate;
import com.talnoro.lang.Predicates;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;
import com.talnoro.swing.DefaultMutableTreeNode_getUserObject;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.Iterables;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtreetable.ColumnTreeTableModel;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SpinnerModel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang.StringUtils;

/**
 * Toolbar and bulk operations for {@link MappingsPanel}.
 *
 */
public class EntityModelMappingPanelProvider implements MappingPanelProvider {

	/**
	 * Yields the name of the starting node and then the name of each ancestor, nearest first, by
	 * following getParent. Callers hand the iterator to ECoreObjectUtils to derive names.
	 */
	private static class ReversePath extends GenerateIterable<DefaultMutableTreeNode, String>  {
		
		public ReversePath(DefaultMutableTreeNode root) {
			super(root);
		}

		@Override
		protected final String valueOf(DefaultMutableTreeNode cursor) {
			Node userNode = AddToDataModelUtils.getUserNode(cursor);
			return userNode.name();
		}

		@Override
		protected final DefaultMutableTreeNode next(DefaultMutableTreeNode cursor) {
			return (DefaultMutableTreeNode) cursor.getParent();
		}
	}

	/**
	 * Entity model in which the add-entity and add-attribute actions create entities, and from
	 * which they take the existing entity names offered in their combo boxes.
	 */
	private final EntityModel entities;

	/** Helper.
	 */
	private static <T, S extends Collection<? super T>> S X_addAll(S accumulator, Iterable<T> elements) {
		// Adds every element to the accumulator and returns that same accumulator, so a new
		// collection can be filled and used in one expression, as X_notThese does.
		for (T e : elements) {
			accumulator.add(e);
		}
		return accumulator;
	}

	/** Helper.
	 *
	 */
	private static boolean X_areAllTheSameName(final Set<String> blackNames, Set<String> names) {
		// True only when exactly one name was duplicated and it is the only name seen, that is,
		// every node got the same default name. For example, nodes that all default to "id" give
		// blackNames {id} and names {id}.
		return blackNames.size() == 1 && names.equals(blackNames);
	}

	/**
	 * Wraps the node's children as DefaultMutableTreeNodes with a checked cast, so filters and
	 * recursion can treat them as a typed iterable.
	 */
	private static Iterable<DefaultMutableTreeNode> X_children(final DefaultMutableTreeNode node) {
		//
		// The children are enumerated lazily, each time the iterable is used.
		//
		return Iterables.checked(DefaultMutableTreeNode.class,
			Iterables.valueOf(new Provider<Enumeration<?>>() {
				@Override
				public Enumeration<?> get() {
					return node.children(); }}));
	}

	/** Helper.
	 */
	private static String X_defaultAttributeName(DefaultMutableTreeNode node, final Set<String> used, Set<String> blacklist, boolean canUseJustSuffix) {
		// Starts from the plain default name. Only a blacklisted name, one shared by several nodes
		// in the same pass, is rebuilt from the parent's name.
		String name = X_defaultAttributeName(node);

		if(blacklist.contains(name)) {
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
			if(parentNode != null) {
				// Example: name "id", parent "order item", canUseJustSuffix false gives suffix
				// "Id", words order and item, and candidates "orderId" then "orderitemId". Later
				// words are appended unchanged, not capitalised. With canUseJustSuffix true the
				// candidates are "order" and "orderitem".
				String suffix = name.substring(0,1).toUpperCase() + name.substring(1);
				String parent = AddToDataModelUtils.getUserNode(parentNode).name().trim();
				
				String initialValue = null;
				for(String candidate : X_getJavaWords(parent)) {
					if(initialValue==null) {
						initialValue = candidate.substring(0,1).toLowerCase() + candidate.substring(1);
					} else {
						initialValue += candidate;
					}
					// Try the parent's words alone when allowed, otherwise with the suffix appended.
					String tryMe = initialValue;
					if(!canUseJustSuffix || initialValue.isEmpty()) {
						tryMe = initialValue + suffix;
					}
					// The used set is shared by all nodes handled in one pass, so each accepted
					// candidate is recorded to keep later nodes from taking it.
					if(!used.contains(tryMe)) {
						used.add(tryMe);
						return tryMe;
					}
				}
			}
		}
		
		// Reached when the name is not blacklisted, the node has no parent, or every parent-word
		// candidate is taken. uniqueId is given the used set so it can pick a name not already in
		// it.
		name = GeneralUtils.uniqueId(name, used);
		used.add(name);
		return name;
	}

	/** Helper.
	 */
	static String X_defaultAttributeName(DefaultMutableTreeNode node) {
		// An existing attribute mapping wins; otherwise the name is derived from the node's own
		// name and those of its ancestors.
		Node userNode = AddToDataModelUtils.getUserNode(node);
		if(userNode.editable()) {
			Attribute attribute = ((EditableEntityNode) userNode.asEditable()).attribute();
			if (attribute!=null) {
				return attribute.name();
			}
		}

		return ECoreObjectUtils.getNameForEStructuralFeature(new ReversePath(node).iterator());
	}

	/** Helper.
	 */
	private static String X_defaultEntityName(DefaultMutableTreeNode node) {
		// Lookup order: the node's own entity, then the nearest ancestor's referred type or
		// entity, then a name derived from the path.
		Node userNode = AddToDataModelUtils.getUserNode(node);
		if(userNode.editable()) {
			EditableEntityNode entityNode = (EditableEntityNode) userNode.asEditable();
			Entity entity = entityNode.entity();
			if (entity!=null) {
				return entity.name();
			}
		}

		String nameForEntity = X_findDefaultEntityName((DefaultMutableTreeNode) node.getParent());
		if (nameForEntity != null) {
			return nameForEntity;
		}

		// Both ECoreObjectUtils calls share one iterator and the first result is discarded, so the
		// class name is computed from whatever names the first call leaves unread.
		Iterator<String> i = new ReversePath(node).iterator();
		ECoreObjectUtils.getNameForEStructuralFeature(i);
		return ECoreObjectUtils.getNameForEClass(i);
	}

	/** Helper.
	 */
	private static String X_findDefaultEntityName(DefaultMutableTreeNode node) {
		// Walks from the given node up to the root. At each editable node the referred type of its
		// attribute is preferred over its entity. Returns null when no ancestor has either,
		// including when it is called with null for the parent of a root.
		while(node != null) {
			Node userNode = (Node) node.getUserObject();
			if(userNode.editable()) {
				EditableEntityNode entityNode = (EditableEntityNode) userNode.asEditable();
				
				String referedType = Attribute.referedTypeName(entityNode.attribute());
				if(referedType!=null) {
					return referedType;
				}
				
				Entity entity = entityNode.entity();
				if (entity!=null) {
					return entity.name();
				}
			}
			node = (DefaultMutableTreeNode) node.getParent();
		}
		return null;
	}

	/** Helper.
	 */
	static String X_defaultTypeName(DefaultMutableTreeNode node) {
		// A complex attribute that is already mapped supplies its referred type; otherwise a class
		// name is derived from the path of node names.
		Node userNode = AddToDataModelUtils.getUserNode(node);
		if(userNode.editable()) {
			EditableEntityNode entityNode = (EditableEntityNode) userNode.asEditable();
			String referedType = Attribute.referedTypeName(entityNode.attribute());
			if(referedType!=null) {
				return referedType;
			}
		}

		return ECoreObjectUtils.getNameForEClass(new ReversePath(node).iterator());
	}

	/** Helper.
	 */
	@SuppressWarnings("unchecked")
	static JComboBox X_editableComboBox(@SuppressWarnings("rawtypes") Object[] objects) {
		// Editable, so the user can type a new name as well as pick one of the given items.
		JComboBox comp = new JComboBox(objects);
		comp.setEditable(true);
		return comp;
	}

	/** Helper.
	 */
	private static String[] X_getJavaWords(String longname) {
		// Splits a name at each character that cannot be part of a Java identifier and drops that
		// character. Separators at the start of the remaining text are skipped, so "order  item"
		// gives order and item. Because && binds tighter than ||, a first character is kept
		// whenever it is any identifier part, such as a digit.
		List<String> javaWords = new LinkedList<String>();
		int i = 0;
		while (i < longname.length()) {
			char c = longname.charAt(i);
			if (i == 0 && Character.isJavaIdentifierStart(c) || Character.isJavaIdentifierPart(c)) {
				i++;
			}
			else if (i == 0) {
				longname = longname.substring(1);
			}
			else {
				//
				// Found a word
				//
				javaWords.add(longname.substring(0, i));
				// Continues after the separator, resetting i so the next word is scanned from
				// index 0 of the shortened string.
				longname = longname.substring(i+1);
				i = 0;
			}
		}
		// The last word has no trailing separator, so it is added here. An empty or all-separator
		// input yields an empty array.
		if (longname.length() > 0) {
			javaWords.add(longname);
		}
		return javaWords.toArray(new String[ javaWords.size() ]);
	}

	/** Helper.
	 */
	private static boolean X_hasNoComplexChildren(DefaultMutableTreeNode parent) {
		// Only children that are both complex and editable count. A node with no children counts
		// as having none.
		Enumeration<?> children = parent.children();
		while(children.hasMoreElements()) {
			Node maybeComplex = AddToDataModelUtils.getUserNode((DefaultMutableTreeNode) children.nextElement());
			if(maybeComplex.complex() && maybeComplex.editable()) {
				return false;
			}
		}
		return true;
	}

	/** Helper.
	 *
	 */
	public static Predicate<Object> nodeThats(com.google.common.base.Predicate<Node> predicate){
		// Adapts a predicate on Node to one on arbitrary objects: each object is cast-checked as
		// DefaultMutableTreeNode, and its user object, checked as Node, is tested. This is the
		// node filter passed to each SelectionAction here.
		return Predicates.transform(
			predicate,
			Functions.checked(DefaultMutableTreeNode.class, Node.class, (Function) DefaultMutableTreeNode_getUserObject.INSTANCE));
	}


	private static Predicate<DefaultMutableTreeNode> X_notThese(Iterable<DefaultMutableTreeNode> nodes) {
		// The given nodes are copied into a HashSet when the predicate is built, so it rejects
		// exactly those nodes whatever the source iterable later yields.
		return Predicates.not(Predicates.contains(X_addAll(new HashSet<DefaultMutableTreeNode>(), nodes)));
	}

	/** Helper.
	 */
	private static void X_setEntityWithDefaultAttributes(
		final ColumnTreeTableModel<AddToDataModelColumns> model, final EntityModel entities,
		Entity entity,
		Iterable<DefaultMutableTreeNode> nodes,
		Predicate<DefaultMutableTreeNode> pruner) {

		// blackNames collects default names produced by more than one node; names holds every
		// default name seen.
		Set<String> blackNames = new HashSet<String>();
		Set<String> names = new HashSet<String>();

		// First pass: find duplicate default names and assign the entity to every node. The nodes
		// iterable is walked twice, so it must yield the same nodes on each walk.
		for(DefaultMutableTreeNode node : nodes) {
			String e = X_defaultAttributeName(node);
			if (!names.add(e)) {
				blackNames.add(e);
			}
			model.setValueAt(entity,
				node,
				model.indexOfColumn(AddToDataModelColumns.ENTITY_COLUMN_INDEX));
		}

		// Second pass: give each node a unique attribute name on the entity, in iteration order,
		// using the blacklist from the first pass.
		Set<String> used = new HashSet<String>();
		for(final DefaultMutableTreeNode node : nodes) {
			Attribute attr;

			Node userNode = AddToDataModelUtils.getUserNode(node);
			if (!userNode.complex()) {
				// Example: two nodes under parents a and b both default to "id". Both sets are
				// {id}, so the last argument is true and the attributes are named "a" and "b". If
				// a third node defaulting to "name" were included, it would be false, giving "aId"
				// and "bId".
				attr = entity.createAttribute(X_defaultAttributeName(node, used, blackNames, X_areAllTheSameName(blackNames, names)));
			}
			else {
				// For a complex node the provider is handed to createAttribute; when called, it
				// creates the referred entity from the node's default type name.
				attr = entity.createAttribute(
					X_defaultAttributeName(node, used, blackNames, X_areAllTheSameName(blackNames, names)),
					new Provider<Entity>() {
						@Override
						public Entity get() {
							return entities.createEntity(X_defaultTypeName(node));
						}});
			}

			model.setValueAt(attr,
				node,
				model.indexOfColumn(AddToDataModelColumns.ATTRIBUTE_COLUMN_INDEX));
			
			// Recursion fills the referred entity from the node's children, but only when none of
			// them is a complex editable node. The pruner drops nodes from the original selection
			// so they are not mapped twice.
			if (userNode.complex()
				&& X_hasNoComplexChildren(node)) {
				X_setEntityWithDefaultAttributes(
					model,
					entities,
					attr.asComplex().referedType(),
					Predicates.filter(X_children(node), pruner),
					pruner);
			}
		}
	}


	public EntityModelMappingPanelProvider(EntityModel entities) {
		super();
		this.entities = entities;
	}

	@Override
	public JToolBar getToolbar(
		JTreeTable treeTable,
		final ColumnTreeTableModel<AddToDataModelColumns> model,
		SpinnerModel spinnerModel,
		JComponent searchField) {
		final JToolBar bar = new JToolBar();

		final JTree jtree = treeTable.getTree();

		// Each action receives this shared collection, and the three actions are added to it only
		// after all are built, so it is complete once getToolbar returns.
		final Collection<SelectionAction<?>> actions = new LinkedList<SelectionAction<?>>();

		SelectionAction<DefaultMutableTreeNode> addEntity = createAddEntity(model, jtree, bar, actions, this.entities);

		SelectionAction<DefaultMutableTreeNode> addAttribute = createAddAttributeAction(model, jtree, bar, actions, this.entities);

		SelectionAction<DefaultMutableTreeNode> ignore = createIgnoreAction(model, jtree, actions);

		actions.add(addEntity);
		actions.add(addAttribute);
		actions.add(ignore);

		bar.add(addEntity);
		bar.add(addAttribute);
		bar.add(ignore);

		bar.addSeparator();
		bar.add(searchField);
		bar.addSeparator();

		// The tree's own actions from ResultsTreeTable follow the search field.
		for(Action action : ResultsTreeTable.getActions(Providers.of(jtree), false)) {
			bar.add(action);
		}

		// indexOfColumn returns -1 when the samples column is absent, and then no sample spinner
		// is added.
		if (model.indexOfColumn(AddToDataModelColumns.SAMPLES_COLUMN_INDEX) != -1) {

			bar.addSeparator();

			JComponent panel = new JPanel(new FlowLayout());
			panel.add(new JLabel(GHMessages.EntityModelMappingPanelProvider_sample));
			panel.add(new JSpinner(spinnerModel));

			bar.add(panel);
		}
		return bar;
	}

	private static SelectionAction<DefaultMutableTreeNode> createIgnoreAction(final ColumnTreeTableModel<AddToDataModelColumns> model, JTree jtree, Collection<SelectionAction<?>> actions) {
		// Offered for editable nodes that already have an entity. Setting the entity column to
		// null unmaps each selected node.
		return new SelectionAction<DefaultMutableTreeNode>(
			DefaultMutableTreeNode.class,
			GHMessages.EntityModelMappingPanelProvider_ignore,
			GeneralUtils.getIcon(Status.IGNORE.getIconPath()),
			jtree,
			nodeThats(EditableEntityNode.Predicates.$isEditableWithEntity),
			actions) {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				for(DefaultMutableTreeNode node : getSelection()) {
					model.setValueAt(null,
						node,
						model.indexOfColumn(AddToDataModelColumns.ENTITY_COLUMN_INDEX));
				}
				super.actionPerformed(arg0);
			}
		};
	}

	private static SelectionAction<DefaultMutableTreeNode> createAddAttributeAction(
		final ColumnTreeTableModel<AddToDataModelColumns> model, JTree jtree, final JToolBar bar,
		Collection<SelectionAction<?>> actions,
		final EntityModel entities) {
		// Offered for editable nodes that have an entity. Each selected node gets its own dialog,
		// one after another, with a name and type box for complex nodes and a name box for simple
		// ones.
		return new SelectionAction<DefaultMutableTreeNode>(
			DefaultMutableTreeNode.class,
			GHMessages.EntityModelMappingPanelProvider_attribute,
			GeneralUtils.getIcon("com/talnoro/ghTester/images/EAttribute.gif"), //$NON-NLS-1$
			jtree,
			nodeThats(EditableEntityNode.Predicates.$isEditableWithEntity),
			actions) {

			@Override
			public void actionPerformed(ActionEvent arg0) {

				for(DefaultMutableTreeNode node : getSelection()) {
					Node userNode = AddToDataModelUtils.getUserNode(node);

					if(userNode.editable()) {
						EditableEntityNode entityNode = (EditableEntityNode) userNode.asEditable();
						Attribute attr;
						if (userNode.complex()) {
							final Collection<Attribute> attributes = entityNode.entity().attributes();
							final JComboBox attr_name = X_editableComboBox(entityNode.entity().getExistingComplexAttributeNames().toArray());
							final JComboBox attr_type = X_editableComboBox(entities.getEntityNames().toArray());
							// Choosing an existing attribute name copies that attribute's referred
							// type into the type box. The listener is installed before the
							// defaults are set, but the default type is set afterwards, so it
							// replaces any type copied in through the default name.
							attr_name.addItemListener(new ItemListener() {
								@Override
								public void itemStateChanged(ItemEvent arg0) {
									if (arg0.getStateChange() != ItemEvent.SELECTED) return;
									for (Attribute attr : attributes) {
										if (attr.name().equals(attr_name.getSelectedItem())) {
											attr_type.setSelectedItem(Attribute.referedTypeName(attr));
										}
									}
								}});

							attr_name.setSelectedItem(X_defaultAttributeName(node));
							attr_type.setSelectedItem(X_defaultTypeName(node));

							boolean ok = GeneralGUIUtils.confirm(
								bar,
								getTitleForAttributeNamePrompt(node),
								GeneralGUIUtils.layoutLabelComponent(
									GHMessages.EntityModelMappingPanelProvider_name, attr_name,
									GHMessages.EntityModelMappingPanelProvider_type, attr_type));
							if (!ok) {
								// Cancelling stops the loop, so the remaining selected nodes stay
								// unmapped while earlier nodes keep their new attributes.
								// super.actionPerformed still runs.
								break;
							}

							// The provider reads the type box when it is called and creates the
							// entity from its trimmed text.
							attr = entityNode.entity().createAttribute((String) attr_name.getSelectedItem(), new Provider<Entity>() {
								@Override
								public Entity get() {
									return entities.createEntity(((String) attr_type.getSelectedItem()).trim());
								}});
						}
						else {

							JComboBox box = X_editableComboBox(entityNode.entity().getExistingSimpleAttributeNames().toArray());
							box.setSelectedItem(X_defaultAttributeName(node));

							boolean ok = GeneralGUIUtils.confirm(bar, getTitleForAttributeNamePrompt(node), box);
							if (!ok) {
								break;
							}

							attr = entityNode.entity().createAttribute((String) box.getSelectedItem());
						}

						model.setValueAt(
							attr,
							node,
							model.indexOfColumn(AddToDataModelColumns.ATTRIBUTE_COLUMN_INDEX));
					}
				}

				super.actionPerformed(arg0);
			}

			// Falls back to the parent's name when the node's own name is blank, so an unnamed
			// node is still identified in the prompt title.
			protected String getTitleForAttributeNamePrompt(DefaultMutableTreeNode node) {
				String nodeName = AddToDataModelUtils.getUserNode(node).name();
				if (StringUtils.isBlank(nodeName) && node.getParent() != null) {
					nodeName = AddToDataModelUtils.getUserNode((DefaultMutableTreeNode) node.getParent()).name();
				}
				return MessageFormat.format(GHMessages.EntityModelMappingPanelProvider_mapToArrtibute, nodeName);
			}
		};
	}

	private static SelectionAction<DefaultMutableTreeNode> createAddEntity(
			final ColumnTreeTableModel<AddToDataModelColumns> model,
			JTree jtree,
			final JToolBar bar,
			Collection<SelectionAction<?>> actions,
			final EntityModel metaModel) {

		// Offered for any editable node, whether or not it is already mapped.
		return new SelectionAction<DefaultMutableTreeNode>(
			DefaultMutableTreeNode.class,
			GHMessages.EntityModelMappingPanelProvider_entity,
			GeneralUtils.getIcon("com/talnoro/ghTester/images/EClass.gif"), //$NON-NLS-1$
			jtree,
			nodeThats(EditableNode.Predicates.$isEditable),
			actions) {

			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				JComboBox box = new JComboBox(metaModel.getEntityNames().toArray());
				box.setEditable(true);
				// The default comes from the first selected node only, so the action relies on a
				// non-empty selection.
				box.setSelectedItem(X_defaultEntityName(getSelection().iterator().next()));

				if (GeneralGUIUtils.confirm(bar, GHMessages.EntityModelMappingPanelProvider_mapToEntity, box)) {

					String ename = (String) box.getSelectedItem();
					// A blank name ends the action without changes. super.actionPerformed runs
					// only after a mapping was made, unlike the other two actions.
					if (StringUtils.isNotBlank(ename)) {

						Entity entity = metaModel.createEntity(ename.trim());

						Iterable<DefaultMutableTreeNode> nodes = getSelection();
						// The selection itself is the pruner's exclusion set, so recursion into a
						// selected complex node skips children that are also selected; those are
						// handled at the top level.
						X_setEntityWithDefaultAttributes(
							model,
							metaModel,
							entity,
							nodes,
							X_notThese(nodes));
						super.actionPerformed(actionEvent);
					}
				}
			}
		};
	}


	@Override
	public SearchSource getSearchSource(
		JTreeTable treetable,
		ColumnTreeTableModel<?> model,
		SpinnerModel sampleSpinnerModel) {
		// Searching the tree table is delegated to EntityMappingsSearchSource.
		return new EntityMappingsSearchSource(treetable, model);
	}

}
