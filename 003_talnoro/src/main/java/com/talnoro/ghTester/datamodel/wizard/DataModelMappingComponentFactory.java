/*
 * Builds the toolbar actions and the search source for a tree table that maps schema nodes onto
 * entities and attributes of an EntityModel. The entity action prompts for a name, creates the
 * entity, writes it into every selected row and then derives attribute names for those rows,
 * recursing into children of message nodes. The attribute action prompts once per selected
 * editable row; message nodes get a complex attribute with a referred type and other nodes get a
 * simple one. Default names come from a row's existing mapping, then from mapped ancestors, then
 * from the identity names on the path from the row up to the root. All three actions share one
 * collection, which is filled after they are built.
 */
package com.talnoro.ghTester.datamodel.wizard;

import com.talnoro.find.SearchSource;
import com.talnoro.ghTester.datamodel.create.ECoreObjectUtils;
import com.talnoro.ghTester.datamodel.wizard.AddToDataModelUtils.AddToDataModelColumns;
import com.talnoro.ghTester.datamodel.wizard.entity.Attribute;
import com.talnoro.ghTester.datamodel.wizard.entity.Entity;
import com.talnoro.ghTester.datamodel.wizard.entity.EntityModel;
import com.talnoro.ghTester.datamodel.wizard.model.EditableEntityNode;
import com.talnoro.ghTester.datamodel.wizard.model.EditableNode;
import com.talnoro.ghTester.datamodel.wizard.model.Node;
import com.talnoro.ghTester.datamodel.wizard.model.Nodes;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.GenerateIterable;
import com.talnoro.lang.Provider;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.Iterables;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtreetable.ColumnTreeTableModel;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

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

import javax.swing.JComboBox;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang.StringUtils;

public class DataModelMappingComponentFactory implements MappingsPanel.MappingComponentFactory {
	/**
	 * Model in which entities are created; its entity names seed the type and entity combo boxes.
	 */
	private final EntityModel entities;
	
	public DataModelMappingComponentFactory(EntityModel entities) {
		this.entities = entities;
	}
	
	@Override
	public void fillToolbar(JToolBar bar, JTreeTable treeTable, final ColumnTreeTableModel<AddToDataModelColumns> model) {
		final JTree tree = treeTable.getTree();
		
		// Each action constructor receives this collection while it is still empty; it holds all
		// three actions only once the adds below have run.
		Collection<SelectionAction<?>> actions = new LinkedList<SelectionAction<?>>();
		
		SelectionAction<DefaultMutableTreeNode> addEntity = createAddEntity(model, tree, bar, actions, entities);
		SelectionAction<DefaultMutableTreeNode> addAttribute = createAddAttributeAction(model, tree, bar, actions, entities);
		SelectionAction<DefaultMutableTreeNode> ignore = new StatusAction(tree, actions, model, Status.IGNORE);
		
		actions.add(addEntity);
		actions.add(addAttribute);
		actions.add(ignore);
		
		bar.add(addEntity);
		bar.add(addAttribute);
		bar.add(ignore);
		
		// Registering the ignore action under the key "ignore" lets any key binding on the tree
		// table that names this key invoke it.
		treeTable.getActionMap().put("ignore", ignore);
	}
	
	
	
	private static SelectionAction<DefaultMutableTreeNode> createAddEntity(final ColumnTreeTableModel<AddToDataModelColumns> model, final JTree jtree, final JToolBar bar, final Collection<SelectionAction<?>> actions, final EntityModel entities) {
		return new SelectionAction<DefaultMutableTreeNode>(DefaultMutableTreeNode.class, GHMessages.EntityModelMappingPanelProvider_entity,
				GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/EClass.gif"), //$NON-NLS-1$
				jtree, Nodes.isUserObjectThat(EditableNode.Predicates.$isEditable), actions) {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox box = X_editableComboBox(entities.getEntityNames().toArray());
				// Only the first selected node supplies the default name, so this needs at least
				// one selected node; on an empty selection next() throws.
				box.setSelectedItem(X_defaultEntityName(getSelection().iterator().next()));
				if(!GeneralGUIUtils.confirm(bar, GHMessages.EntityModelMappingPanelProvider_mapToEntity, box)) {
					return;
				}
				
				String name = (String) box.getSelectedItem();
				// A blank entry changes nothing and the base action is not run; cancelling returns
				// earlier for the same effect. Non-blank names are trimmed before the entity is
				// created.
				if (StringUtils.isNotBlank(name)) {
					Entity entity = entities.createEntity(name.trim());
					Iterable<DefaultMutableTreeNode> selection = getSelection();
					// Children that are themselves selected are excluded from recursion, since the
					// top-level pass has already given them this entity.
					X_setEntityWithDefaultAttributes(model, entities, entity, selection, X_notThese(selection));
					super.actionPerformed(e);
				}
			}
		};
	}
	
	private static SelectionAction<DefaultMutableTreeNode> createAddAttributeAction(final ColumnTreeTableModel<AddToDataModelColumns> model, final JTree jtree, final JToolBar bar, final Collection<SelectionAction<?>> actions, final EntityModel entities) {
		return new SelectionAction<DefaultMutableTreeNode>(DefaultMutableTreeNode.class, GHMessages.EntityModelMappingPanelProvider_attribute,
				GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/EAttribute.gif"), //$NON-NLS-1$
				jtree, Nodes.isUserObjectThat(EditableEntityNode.Predicates.$isEditableWithEntity), actions) {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox box;
				boolean ok;
				Attribute attribute;
				// Cancelling a prompt breaks out of the whole loop, but rows mapped earlier in
				// this loop keep their attributes and the base action still runs.
				for (final DefaultMutableTreeNode selected : getSelection()) {
					Node node = AddToDataModelUtils.getUserNode(selected);
					EditableEntityNode editable;
					if (!node.isEditable()) {
						continue;
					}
					editable = (EditableEntityNode) node.asEditable();
					// Message nodes get two combos: a name from the entity's existing complex
					// attributes and a type from the model's entity names.
					if (node.getIdentity().isMessage()) {
						final Collection<Attribute> attributes = editable.getEntity().attributes();
						final JComboBox attr = X_editableComboBox(editable.getEntity().getExistingComplexAttributeNames().toArray());
						final JComboBox type = X_editableComboBox(entities.getEntityNames().toArray());
						// Picking an existing attribute name switches the type combo to the type
						// that attribute already refers to.
						attr.addItemListener(new ItemListener() {
							@Override
							public void itemStateChanged(ItemEvent e) {
								if (e.getStateChange() == ItemEvent.SELECTED) {
									for (Attribute attribute : attributes) {
										if (attribute.name().equals(attr.getSelectedItem())) {
											type.setSelectedItem(Attribute.referedTypeName(attribute));
										}
									}
								}
							}});
						// Setting the name here fires the listener above; the next line then
						// overwrites the type with the row's own default type.
						attr.setSelectedItem(X_defaultAttributeName(selected));
						type.setSelectedItem(X_defaultTypeName(selected));
						ok = GeneralGUIUtils.confirm(bar, getTitleForAttributeNamePrompt(selected),
								GeneralGUIUtils.layoutLabelComponent(GHMessages.EntityModelMappingPanelProvider_name, attr, GHMessages.EntityModelMappingPanelProvider_type, type));
						if(!ok) {
							break;
						}
						// The referred entity is named by the trimmed text of the type combo,
						// supplied through a provider passed to createAttribute.
						attribute = editable.getEntity().createAttribute((String) attr.getSelectedItem(), new Provider<Entity>() {
							@Override
							public Entity get() {
								return entities.createEntity(((String) type.getSelectedItem()).trim());
							}});
					} else {
						box = X_editableComboBox(editable.getEntity().getExistingSimpleAttributeNames().toArray());
						box.setSelectedItem(X_defaultAttributeName(selected));
						ok = GeneralGUIUtils.confirm(bar, getTitleForAttributeNamePrompt(selected), box);
						if(!ok) {
							break;
						}
						attribute = editable.getEntity().createAttribute((String) box.getSelectedItem());
					}
					
					model.setValueAt(attribute, selected, model.indexOfColumn(AddToDataModelColumns.ATTRIBUTE_COLUMN_INDEX));
				}
				
				super.actionPerformed(e);
			}
			
			// Uses the row's identity name, falling back to the parent row's name when the row's
			// own name is blank.
			protected String getTitleForAttributeNamePrompt(final DefaultMutableTreeNode selected) {
				String name = AddToDataModelUtils.getUserNode(selected).getIdentity().getName();
				
				if(StringUtils.isBlank(name) && selected.getParent() != null) {
					name = AddToDataModelUtils.getUserNode((DefaultMutableTreeNode) selected.getParent()).getIdentity().getName();
				}
				
				return MessageFormat.format(GHMessages.EntityModelMappingPanelProvider_mapToArrtibute, name);
			}
		};
	}
	
	/**
	 * Editable so the user can type a new name as well as pick one from the list.
	 */
	static JComboBox X_editableComboBox(Object[] values) {
		final JComboBox box = new JComboBox(values);
		box.setEditable(true);
		return box;
	}
	
	/**
	 * An attribute already mapped on the row wins; otherwise the name is derived from the identity
	 * names on the path from this row up to the root.
	 */
	static String X_defaultAttributeName(DefaultMutableTreeNode defaultMutableTreeNode) {
		Node node = AddToDataModelUtils.getUserNode(defaultMutableTreeNode);
		
		if (node.isEditable()) {
			EditableEntityNode en = (EditableEntityNode) node.asEditable();
			Attribute attr = en.getAttribute();
			if (attr != null) {
				return attr.name();
			}
		}
		
		return ECoreObjectUtils.getNameForEStructuralFeature(new ReversePath(defaultMutableTreeNode).iterator());
	}
	
	/**
	 * Same order as the attribute name: the type referred to by the row's mapped attribute, else a
	 * class name derived from the upward path.
	 */
	static String X_defaultTypeName(DefaultMutableTreeNode defaultMutableTreeNode) {
		Node node = AddToDataModelUtils.getUserNode(defaultMutableTreeNode);
		
		if (node.isEditable()) {
			EditableEntityNode en = (EditableEntityNode) node.asEditable();
			String name = Attribute.referedTypeName(en.getAttribute());
			if (name != null) {
				return name;
			}
		}
		
		return ECoreObjectUtils.getNameForEClass(new ReversePath(defaultMutableTreeNode).iterator());
	}
	
	/**
	 * Falls back in three steps: the row's own entity, the nearest mapped ancestor, then a name
	 * derived from the path.
	 */
	private static String X_defaultEntityName(DefaultMutableTreeNode defaultMutableTreeNode) {
		Node node = AddToDataModelUtils.getUserNode(defaultMutableTreeNode);
		
		if (node.isEditable()) {
			EditableEntityNode en = (EditableEntityNode) node.asEditable();
			Entity entity = en.getEntity();
			if (entity != null) {
				return entity.name();
			}
		}
		
		String name = X_findDefaultEntityName((DefaultMutableTreeNode) defaultMutableTreeNode.getParent());
		if(name != null) {
			return name;
		}

		// The feature-name call advances the shared iterator past the names it reads, so the class
		// name is taken from where that call stopped.
		Iterator<String> names = new ReversePath(defaultMutableTreeNode).iterator();
		ECoreObjectUtils.getNameForEStructuralFeature(names);
		
		return ECoreObjectUtils.getNameForEClass(names);
	}
	
	/**
	 * Walks up through the ancestors; at each editable one, the type referred to by its attribute
	 * is preferred over its entity. Returns null once it passes the root without a match.
	 */
	private static String X_findDefaultEntityName(DefaultMutableTreeNode parent) {
		while(parent != null) {
			Node node = (Node) parent.getUserObject();
			if(node.isEditable()) {
				EditableEntityNode entity = (EditableEntityNode) node.asEditable();
				String name = Attribute.referedTypeName(entity.getAttribute());
				if(name != null) {
					return name;
				} else if(entity.getEntity() != null) {
					return entity.getEntity().name();
				}
			}
			parent = (DefaultMutableTreeNode) parent.getParent();
		}
		
		return null;
	}
	
	/**
	 * Works in two passes over applyTo. The first pass writes the entity into every row and
	 * records default names seen more than once; for example, names id, id, name give attrNames
	 * {id, name} and blackNames {id}. The second pass creates one attribute per row, named using
	 * those sets.
	 */
	private static void X_setEntityWithDefaultAttributes(final ColumnTreeTableModel<AddToDataModelColumns> model, final EntityModel entities, final Entity entity, final Iterable<DefaultMutableTreeNode> applyTo, final Predicate<DefaultMutableTreeNode> recurseWhen) {
		Set<String> blackNames = new HashSet<String>();
		Set<String> attrNames = new HashSet<String>();
		
		for (DefaultMutableTreeNode holder : applyTo) {
			String attrName = X_defaultAttributeName(holder);
			// HashSet.add returns false on the second occurrence, which marks the name as a
			// duplicate.
			if(!attrNames.add(attrName)) {
				blackNames.add(attrName);
			}
			model.setValueAt(entity, holder, model.indexOfColumn(AddToDataModelColumns.ENTITY_COLUMN_INDEX));
		}
		
		Set<String> used = new HashSet<String>();
		for (final DefaultMutableTreeNode holder : applyTo) {
			final Node node = AddToDataModelUtils.getUserNode(holder);
			Attribute attribute;
			if (!node.getIdentity().isMessage()) {
				attribute = entity.createAttribute(X_defaultAttributeName(holder, used, blackNames, X_areAllTheSameName(blackNames, attrNames)));
			} else {
				// For a message row, the referred entity is named from the row's default type
				// name.
				attribute = entity.createAttribute(X_defaultAttributeName(holder, used, blackNames, X_areAllTheSameName(blackNames, attrNames)), new Provider<Entity>() {
					@Override
					public Entity get() {
						return entities.createEntity(X_defaultTypeName(holder));
					}
				});
			}
			model.setValueAt(attribute, holder, model.indexOfColumn(AddToDataModelColumns.ATTRIBUTE_COLUMN_INDEX));
			// Recursion maps the row's filtered children onto the referred type only when none of
			// them is an editable message node.
			if (node.getIdentity().isMessage() && X_hasNoComplexChildren(holder)) {
				X_setEntityWithDefaultAttributes(model, entities, attribute.asComplex().referedType(), com.google.common.collect.Iterables.filter(X_children(holder), recurseWhen), recurseWhen);
			}
		}
	}
	
	/**
	 * True only when there is exactly one distinct name and it is duplicated, so every row shares
	 * it; for example, item, item gives {item} and {item}.
	 */
	private static boolean X_areAllTheSameName(Set<String> blackNames, Set<String> attrNames) {
		if (blackNames.size() == 1 && attrNames.equals(blackNames)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false as soon as one child is both a message and editable.
	 */
	private static boolean X_hasNoComplexChildren(DefaultMutableTreeNode parent) {
		Enumeration<?> enumeration = parent.children();
		while (enumeration.hasMoreElements()) {
			Node node = AddToDataModelUtils.getUserNode((DefaultMutableTreeNode) enumeration.nextElement());
			if (node.getIdentity().isMessage() && node.isEditable()) {
				return false;
			}
		}
		return true;
	}
	
	private static <T, S extends Collection<? super T>> S X_addAll(S target, Iterable<T> source) {
		for (T t : source) {
			target.add(t);
		}
		return target;
	}
	
	/**
	 * A duplicated name is qualified with words of the parent's name, adding one word per try. For
	 * id under parent "Order Line" the tries are orderId, then orderLineId; when
	 * ignoreInitialNodeName is true they are order, then orderLine. Names that are not duplicated,
	 * or have no free candidate, fall back to GeneralUtils.uniqueId against used. Every returned
	 * name is added to used, so no two rows in one pass get the same name.
	 */
	static private String X_defaultAttributeName(DefaultMutableTreeNode holder, Set<String> used, Set<String> blacklist, boolean ignoreInitialNodeName) {
		String name = X_defaultAttributeName(holder);
		
		if (blacklist.contains(name)) {
			final DefaultMutableTreeNode parent = (DefaultMutableTreeNode) holder.getParent();
			if (parent != null) {
				// postFix is the original name with its first letter upper-cased, so id becomes
				// Id.
				StringBuilder postFix = new StringBuilder(name.substring(0, 1).toUpperCase()).append(name.substring(1));
				String parentNodeName = AddToDataModelUtils.getUserNode(parent).getIdentity().getName().trim();
				
				String buffer = null;
				for (String javaWord : X_getJavaWords(parentNodeName)) {
					if (buffer == null) {
						// The first word is lower-cased at its first letter to start a camel-case
						// name.
						buffer = javaWord.substring(0, 1).toLowerCase() + javaWord.substring(1);
					} else {
						buffer += javaWord;
					}
					String candidate = buffer;
					if (!ignoreInitialNodeName || buffer.isEmpty()) {
						candidate += postFix;
					}
					if (!used.contains(candidate)) {
						used.add(candidate);
						return candidate;
					}
				}
			}
		}
		
		name = GeneralUtils.uniqueId(name, used);
		used.add(name);
		return name;
	}
	
	// Splits the sentence into words of Java identifier characters, dropping the separators.
	static private String[] X_getJavaWords(String sentence) {
		List<String> words = new LinkedList<String>();
		
		int index = 0;
		// Trace for "Order  Line": index stops at the first space, "Order" is taken and the text
		// becomes " Line". The leading space is then dropped, and "Line" is added after the loop
		// as the trailing word.
		while (index < sentence.length()) {
			char token = sentence.charAt(index);
			if ((index == 0 && Character.isJavaIdentifierStart(token)) || Character.isJavaIdentifierPart(token)) {
				index++;
			} else if (index == 0) {
				sentence = sentence.substring(1);
			} else {
				words.add(sentence.substring(0, index));
				sentence = sentence.substring(index + 1);
				index = 0;
			}
		}
		
		if (sentence.length() > 0) {
			words.add(sentence);
		}
		
		return words.toArray(new String[words.size()]);
	}
	
	/**
	 * Each iteration gets a fresh enumeration of the holder's current children, typed as
	 * DefaultMutableTreeNode.
	 */
	private static Iterable<DefaultMutableTreeNode> X_children(final DefaultMutableTreeNode holder) {
		return Iterables.checked(DefaultMutableTreeNode.class, Iterables.valueOf(new Provider<Enumeration<?>>() {
			@Override
			public Enumeration<?> get() {
				return holder.children();
			}}));
	}
	
	/**
	 * The nodes are copied into a HashSet once, so the predicate tests membership in a snapshot of
	 * the selection.
	 */
	private static Predicate<DefaultMutableTreeNode> X_notThese(Iterable<DefaultMutableTreeNode> nodes) {
		return Predicates.not(Predicates.in(X_addAll(new HashSet<DefaultMutableTreeNode>(), nodes)));
	}
	
	@Override
	public SearchSource makeSearchSource(JTreeTable treetable, ColumnTreeTableModel<?> model) {
		return new EntityMappingsSearchSource(treetable, model);
	}
	
	/**
	 * Yields identity names starting at the given row and moving to its parent at each step.
	 */
	private static class ReversePath extends GenerateIterable<DefaultMutableTreeNode, String> {
		public ReversePath(DefaultMutableTreeNode init) {
			super(init);
		}
		
		@Override
		protected final String valueOf(DefaultMutableTreeNode cursor) {
			return AddToDataModelUtils.getUserNode(cursor).getIdentity().getName();
		}
		
		@Override
		protected final DefaultMutableTreeNode next(DefaultMutableTreeNode cursor) {
			return (DefaultMutableTreeNode) cursor.getParent();
		}
	}


}
