/*
 * Turns the wizard's list of schema paths into a Swing tree and exposes it as a column-based
 * tree-table, then reads the user's choices back and writes them into an EMF data model and a rule
 * cache. asTree builds the tree, asTreeTableModel wraps it for display and editing, and
 * retrieveInfoFromTree walks it to fill the entity set, the new-attribute map and the path
 * mappings. addToModel writes those attributes through a CSV entity store inside a model write
 * transaction. It then refreshes the model and registers one pair of In/Out rules per mapped path
 * through createMappingRules. Every tree node's user object is expected to be a Node.
 */
package com.talnoro.ghTester.datamodel.wizard;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.ghTester.datamodel.model.ECoreUtils;
import com.talnoro.ghTester.datamodel.model.EPackageRegistry;
import com.talnoro.ghTester.datamodel.model.IEMFModel;
import com.talnoro.ghTester.datamodel.model.data.io.DataIOs;
import com.talnoro.ghTester.datamodel.model.type.io.ModelIOs;
import com.talnoro.ghTester.datamodel.model.type.io.ModelWriteTransaction;
import com.talnoro.ghTester.datamodel.wizard.entity.Attribute;
import com.talnoro.ghTester.datamodel.wizard.entity.Entity;
import com.talnoro.ghTester.datamodel.wizard.model.EditableColumnNode;
import com.talnoro.ghTester.datamodel.wizard.model.EditableEntityNode;
import com.talnoro.ghTester.datamodel.wizard.model.EditableEntityNodeImpl;
import com.talnoro.ghTester.datamodel.wizard.model.EditableNode;
import com.talnoro.ghTester.datamodel.wizard.model.KeyFormatAccess;
import com.talnoro.ghTester.datamodel.wizard.model.Node;
import com.talnoro.ghTester.datamodel.wizard.model.ReadOnlyNode;
import com.talnoro.ghTester.datamodel.wizard.model.SamplesProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.merge.Cardinality;
import com.talnoro.lang.Visitor;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.rule.RuleMatchingContexts;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtreetable.AbstractColumnTreeTableModel;
import com.talnoro.utils.genericGUI.jtreetable.ColumnTreeTableModel;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

public class AddToDataModelUtils {

	/**
	 * Column kinds of the tree-table; each carries a localised title and, for the key column only,
	 * an icon shown in its header.
	 */
	public enum AddToDataModelColumns {
	    SCHEMA_NAME_COLUMN_INDEX(GHMessages.AddToDataModelUtils_schema),
	    ENTITY_COLUMN_INDEX(GHMessages.AddToDataModelUtils_entity),
	    ATTRIBUTE_COLUMN_INDEX(GHMessages.AddToDataModelUtils_attribute),
	    TYPE_COLUMN_INDEX(GHMessages.AddToDataModelUtils_type),
	    SAMPLES_COLUMN_INDEX(GHMessages.AddToDataModelUtils_samples),
	    /**
	     * The icon is loaded from a plugin resource path; every other constant goes through the
	     * one-argument constructor and has a null icon.
	     */
	    KEY_COLUMN_INDEX(GHMessages.AddToDataModelUtils_key, GeneralGUIUtils.getIcon("com.talnoro.a3", "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/key.png")),
	    FORMAT_COLUMN_INDEX(GHMessages.AddToDataModelUtils_format),
	    STATUS_COLUMN_INDEX(GHMessages.AddToDataModelUtils_status),
	    COLUMN_NAME_COLUMN_INDEX(GHMessages.AddToDataModelUtils_column);
	    
	    private String title;
	    private Icon icon;
	    
	    /**
	     * Each array below is a column set passed to asTreeTableModel, and getColumn maps a view
	     * index back to one of its entries. Node kinds must match the set: entity sets read
	     * EditableEntityNode values, while PARAMETERIZED reads EditableColumnNode values.
	     */
	    public static final AddToDataModelColumns [] DATA_MODEL_ADD_TO = new AddToDataModelColumns[]
	                                    { 
	                                    	SCHEMA_NAME_COLUMN_INDEX, 
	                                    	ENTITY_COLUMN_INDEX, 
	                                    	ATTRIBUTE_COLUMN_INDEX, 
	                                    	TYPE_COLUMN_INDEX, 
	                                    	STATUS_COLUMN_INDEX
	                                    };

	    public static final AddToDataModelColumns [] DATA_MODEL_IN = new AddToDataModelColumns[]
	                                    { 
	                                    	SCHEMA_NAME_COLUMN_INDEX, 
	                                    	ENTITY_COLUMN_INDEX, 
	                                    	ATTRIBUTE_COLUMN_INDEX, 
	                                    	TYPE_COLUMN_INDEX, 
	                                    	SAMPLES_COLUMN_INDEX, 
	                                    	STATUS_COLUMN_INDEX
	                                    };

	    public static final AddToDataModelColumns [] DATA_MODEL_OUT = new AddToDataModelColumns[]
                                        { 
	                                        SCHEMA_NAME_COLUMN_INDEX,
	                                        ENTITY_COLUMN_INDEX, 
	                                        ATTRIBUTE_COLUMN_INDEX, 
	                                        TYPE_COLUMN_INDEX,  
	                                        KEY_COLUMN_INDEX, 
	                                        FORMAT_COLUMN_INDEX, 
	                                        SAMPLES_COLUMN_INDEX, 
	                                        STATUS_COLUMN_INDEX
                                        };

	    /**
	     * Used when parameterising. Because COLUMN_NAME_COLUMN_INDEX is present, setValueAt stores
	     * status on column nodes rather than clearing entities.
	     */
	    public static final AddToDataModelColumns [] PARAMETERIZED = new AddToDataModelColumns[]
	                                       { 
	                                           SCHEMA_NAME_COLUMN_INDEX,
	                                           COLUMN_NAME_COLUMN_INDEX, 
	                                           SAMPLES_COLUMN_INDEX, 
                                               STATUS_COLUMN_INDEX
	                                       };

	    AddToDataModelColumns(String title) {
	        this(title, null);
	    }

	    AddToDataModelColumns(String title, Icon icon) {
	        this.title = title;
	        this.icon = icon;
	    }

	    public String title() {
	        return title;
	    }

	    public Icon icon() {
	        return icon;
	    }
	}


    /**
     * Throws ClassCastException if the tree node's user object is not a Node.
     */
    public static Node getUserNode(DefaultMutableTreeNode selected) {
        return (Node) selected.getUserObject();
    }
    
    /**
     * Only static helpers; never instantiated.
     */
    private AddToDataModelUtils() {
    }

    /**
     * Merges the paths into one tree keyed by name, reusing shared prefixes through getChild. Each
     * path's last node gets an editable entity node whose flag comes from the row. Rows must be
     * non-empty and each path non-empty, or getChildAt(0) and path.get(-1) throw. Example: rows
     * [a,b] and [a,c] give root a with editable children b and c.
     */
    public static DefaultMutableTreeNode asTree(final List<PairValue<List<String>, Boolean>> rows) {
        DefaultMutableTreeNode holder = new DefaultMutableTreeNode();
        for (PairValue<List<String>, Boolean> row : rows) {
            DefaultMutableTreeNode walk = holder;
            List<String> path =row.getFirst();
            for (String token : path) {
                walk = getChild(walk, token);
            }
            // A duplicate path overwrites the earlier leaf's user object, so the last row wins.
            walk.setUserObject(new EditableEntityNodeImpl(new Node.Identity(path.get(path.size() - 1), row.getSecond()), null, null));
        }
        // Only the first top-level name becomes the root; it is detached from the temporary holder
        // so its parent is null.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) holder.getChildAt(0);
        holder.remove(0);
        // The root is never editable, even when a row ends at it, because only its identity is
        // kept.
        root.setUserObject(new ReadOnlyNode(((Node) root.getUserObject()).getIdentity()));
        return root;
    }

    /**
     * Linear search by identity name among the existing children; when none matches, a read-only
     * intermediate node is appended and returned, so repeated names share one node.
     */
    private static DefaultMutableTreeNode getChild(DefaultMutableTreeNode parent, String name) {
        int size = parent.getChildCount();
        for (int i = 0; i < size; i++) {
            Object o = parent.getChildAt(i);
            if (o instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) o;
                Node n = (Node) child.getUserObject();
                if (name.equals(n.getIdentity().getName())) {
                    return child;
                }
            }
        }
        DefaultMutableTreeNode child = new DefaultMutableTreeNode( new ReadOnlyNode(
        		new Node.Identity(name, true)));
        parent.add(child);
        return child;
    }

    /**
     * Anonymous model over DefaultMutableTreeNode children whose Node user objects are replaced,
     * never mutated, when edited. Values are routed per column kind through the helpers below.
     */
    public static ColumnTreeTableModel<AddToDataModelColumns> asTreeTableModel(final DefaultMutableTreeNode root, AddToDataModelColumns ... columns) {
        return new AbstractColumnTreeTableModel<AddToDataModelColumns>(root, columns) {

            @Override
            public Object getChild(Object parent, int index) {
                return ((DefaultMutableTreeNode) parent).getChildAt(index);
            }

            @Override
            public int getChildCount(Object parent) {
                return ((DefaultMutableTreeNode) parent).getChildCount();
            }

            @Override
            public Class<?> getColumnClass(int column) {
                // Column 0 reports TreeTableModel.class so the table draws the tree there.
                if (column == 0) {
                    return TreeTableModel.class;
                } else {
                    // Reporting Boolean lets the standard table renderer show the key column as a
                    // check box.
                    if (getColumn(column) == AddToDataModelColumns.KEY_COLUMN_INDEX) {
                        return Boolean.class;
                    } else {
                        return super.getColumnClass(column);
                    }
                }
            }
            
            // Format is editable only when the same row's key value is TRUE and the node is
            // editable. Example: key unchecked yields false even on an editable node.
            public boolean isCellEditable(Object node, int column) {
            	AddToDataModelColumns col = getColumn(column);
            	if (col ==  AddToDataModelColumns.KEY_COLUMN_INDEX) {
            		return node(node).isEditable();
            	} else if (col ==  AddToDataModelColumns.FORMAT_COLUMN_INDEX) {
            		// Unboxes the key value; a null key counts as not a key.
            		Object valueAt = getValueAt(node, indexOfColumn(AddToDataModelColumns.KEY_COLUMN_INDEX));
            		if (valueAt != null && ((Boolean) valueAt) == true) {
            			if (node(node).isEditable()) {
            				return true;
            			}
            		}
            		return false;
            	} else {
            		return super.isCellEditable(node, column);
            	}
            }

            public String getColumnName(int column) {
                final AddToDataModelColumns a3Column = getColumn(column);
                return a3Column.title();
            }

            // Read-only nodes yield null for every column except the schema column; samples and
            // key/format columns depend only on the interfaces the node implements.
            public Object getValueAt(Object node, int column) {
            	AddToDataModelColumns c = getColumn(column);
                switch ( c ) {
			                // The node itself is returned so the tree column can render it.
			                case SCHEMA_NAME_COLUMN_INDEX : {
			            		return node;
			            	}
			            	case ENTITY_COLUMN_INDEX :
			            	case ATTRIBUTE_COLUMN_INDEX:
			            	case TYPE_COLUMN_INDEX :
			            	case STATUS_COLUMN_INDEX :
			            	case COLUMN_NAME_COLUMN_INDEX : {
			            		return getOnEditable(c,  node(node));
			            	}
			                case SAMPLES_COLUMN_INDEX:{
			                    return getOnSamplesProvider(node(node)); 
			                }
			                case KEY_COLUMN_INDEX :
			                case FORMAT_COLUMN_INDEX : {
			                    return getOnKeyFormatAcess(c, node(node));
			                }     
			                default : {
			            		return null;	
			            	}
                }
            }
            
            // Unwraps the Swing node to its Node user object; throws ClassCastException if it is
            // anything else.
            private Node node(Object node) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) node;
                return (Node) n.getUserObject();
            }
            
            // Returns null for non-editable nodes. For editable ones the cast depends on the
            // column: entity, attribute and type need an EditableEntityNode, column name needs an
            // EditableColumnNode.
            private Object getOnEditable(AddToDataModelColumns c, Node m)   {
            	if (m.isEditable()) {
	                EditableNode editable = m.asEditable();
	                switch (c) {
		                case ENTITY_COLUMN_INDEX : {
		                	return ((EditableEntityNode) editable).getEntity();
		                }
		                case ATTRIBUTE_COLUMN_INDEX : {
		                	return ((EditableEntityNode) editable).getAttribute();
		                }
		                case TYPE_COLUMN_INDEX : {
		                	return ((EditableEntityNode) editable).getReferedType();
		                }
		            	case STATUS_COLUMN_INDEX : {
		            		return editable.getStatus();
		            	}
		            	case COLUMN_NAME_COLUMN_INDEX : {
		            		return ((EditableColumnNode) editable).getColumnName();
		            	}
		            	
	                }
            	}
                return null;
            }

            // Only nodes implementing SamplesProvider show samples; the samples are joined with ",
            // " and 2 is passed as the join's third argument.
            private Object getOnSamplesProvider(Node m) {
            	if (m instanceof SamplesProvider) {
            		int value = 2;
					return StringUtils.join(((SamplesProvider) m).samples().iterator(), ", ", value);
            	}
                return null;
            }
            
            // Null unless the node implements KeyFormatAccess; the key column yields a Boolean and
            // the format column a String.
            private Object getOnKeyFormatAcess(AddToDataModelColumns c, Node m) {
            	if (m instanceof KeyFormatAccess) {
	                switch (c) {
	                case KEY_COLUMN_INDEX : {
	                	return ((KeyFormatAccess) m).isKey();
	                }
	                case FORMAT_COLUMN_INDEX : {
	                	return ((KeyFormatAccess) m).getFormat(); 
	                }
	                }
            	}
            	return null;
            }

            // Edits apply only to editable nodes. Each branch stores the new node returned by the
            // with/set call in place of the old one, then fires a change event for the node's path
            // so the view repaints.
            @Override
            public void setValueAt(Object aValue, Object node, int column) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) node;
                Node m = (Node) n.getUserObject();
                if (m.isEditable()) {
 	                EditableNode editable = m.asEditable();
                    switch (getColumn(column)) {
	                    case ENTITY_COLUMN_INDEX : {
	                        Entity entity = (Entity) aValue;
		                    EditableEntityNode entityNode = (EditableEntityNode) editable;
		                    // Passing null here clears the entity; the STATUS branch relies on
		                    // this.
		                    n.setUserObject(entityNode.withEntity(entity));
		                    fireTreeNodesChanged(this, n.getPath(), null, null);
	                        break;
	                    }
	                    case ATTRIBUTE_COLUMN_INDEX : {
	                        Attribute attribute = (Attribute) aValue;
		                    EditableEntityNode entityNode = (EditableEntityNode) editable;
	                        n.setUserObject(entityNode.withAttribute(attribute));
	                        fireTreeNodesChanged(this, n.getPath(), null, null);
	                        break;
	                    }
	                    case KEY_COLUMN_INDEX : {
	                    	n.setUserObject( ((KeyFormatAccess) editable).setKey((Boolean) aValue));
		                    fireTreeNodesChanged(this, n.getPath(), null, null);
	                    	break;
	                    }
	                    case FORMAT_COLUMN_INDEX : { 
	                    	n.setUserObject( ((KeyFormatAccess) editable).setFormat((String) aValue));
		                    fireTreeNodesChanged(this, n.getPath(), null, null);
	                    	break;
	                    }
	                    // In parameterise mode the status is stored on the column node. Otherwise
	                    // only IGNORE has an effect, by recursing into this method to set the
	                    // entity to null, and other statuses are not stored.
	                    case STATUS_COLUMN_INDEX : {
				            if (containsColumn(AddToDataModelColumns.COLUMN_NAME_COLUMN_INDEX)) {	//parameterize
			                    EditableColumnNode columnNode = (EditableColumnNode) editable;
			                    n.setUserObject(columnNode.withStatus((Status) aValue));
			                    fireTreeNodesChanged(this, n.getPath(), null, null);
				            } else {
				            	if (containsColumn(AddToDataModelColumns.ENTITY_COLUMN_INDEX)) {
				            		if (Status.IGNORE == aValue) {
				            			setValueAt(null, node, indexOfColumn(AddToDataModelColumns.ENTITY_COLUMN_INDEX));
				            		}
				            	}
				            }	            	
	                    	break;
	                    }
	                    case COLUMN_NAME_COLUMN_INDEX : {
	                    	EditableColumnNode columnNode = (EditableColumnNode) editable;
		                    n.setUserObject(columnNode.withColumnName((String) aValue));
		                    fireTreeNodesChanged(this, n.getPath(), null, null);
	                    	break;
	                    }
                    }
                }
            }
        };
    }

    /**
     * Depth-first walk that fills the three output collections from editable nodes. Entities and
     * attributes that do not exist yet go into entites and attributes, and each non-message
     * editable node adds a pair of its name path and its entity path. Editable nodes must be
     * EditableEntityNode or the cast fails.
     */
    public static void retrieveInfoFromTree(final DefaultMutableTreeNode root, 
    		final SortedSet<String> entites, 
    		final SortedMap<String, SortedMap<String, String>> attributes, 
    		final List<PairValue<? extends List<String>, ? extends List<String>>> mapping) {        
        new Visitor<DefaultMutableTreeNode>() {
            // Holds the names from the root down to the node being processed, pushed on entry and
            // popped on exit.
            LinkedList<String> stack = new LinkedList<String>();
            
            private void process(DefaultMutableTreeNode node) {
                Node n = (Node) node.getUserObject();
                if (n.isEditable()) {
                    EditableEntityNode editable = (EditableEntityNode) n.asEditable();
                    List<String> entityPath = null;
                    Entity entity = editable.getEntity();
                    if (entity != null ) {
    	                if (! entity.exists()) {
    	                	entites.add(entity.name());
    	                }
                    	Attribute attribute = editable.getAttribute();
                    	if (attribute  != null) {
    	                    if ( ! attribute.exists() ) {
    	                    	SortedMap<String, String> attrs = attributes.get(entity.name());
    	                    	if (attrs == null) {
    	                    		attrs = new TreeMap<String, String>();
    	                    		attributes.put(entity.name(), attrs);
    	                    	}
    	                    	// The map value is the referred type's name for complex attributes
    	                    	// and null for simple ones; addAllAttributes uses that to choose a
    	                    	// reference or a plain attribute.
    	                    	attrs.put(attribute.name(), attribute.complex() ? Attribute.referedTypeName(attribute) : null);
                    		}
                    		// Computed for any attribute, existing or new, so mappings also cover
                    		// already present model parts; it stays null when the entity or
                    		// attribute is unset.
                    		entityPath = entityPath(getParent(node), attribute.name(), entity.name());
                        }
                    }
                    // A copy of the stack is stored because the stack keeps changing during the
                    // walk; a null entity path later yields no rules.
                    if (! n.getIdentity().isMessage()) {
                    	mapping.add(PairValue.of((List<String>) new ArrayList<String>(stack), entityPath));
                    }
                }
            }
            
            @Override
            public void visit(DefaultMutableTreeNode node) {
                // The current name is pushed before process so the stack already ends with this
                // node when a mapping is recorded.
                stack.addLast(((Node) node.getUserObject()).getIdentity().getName());
                try {
                    process(node);
                    for (int i = 0; i < node.getChildCount(); i ++) {
                    	visit((DefaultMutableTreeNode) node.getChildAt(i));
                    }
                } finally {
                    // Popping in finally keeps the stack balanced even if processing a subtree
                    // throws.
                    stack.removeLast();
                }
            }
        }.visit(root);
    }
    
    /**
     * Indexes the given classifiers by name, keeping only EClasses, so existing classes are
     * reused. Each attribute then gets a feature of cardinality ONE on its entity's class, with
     * classes created through the callback when missing. With duplicate names the last classifier
     * wins.
     */
    public static void addAllAttributes(Collection<? extends EClassifier> types, SortedMap<String, SortedMap<String, String>> attributes, CreateEntityCallback callback) {
    	Map<String, EClass> exists = new HashMap<String, EClass>();
    	for (EClassifier cls : types) {
    		if (cls instanceof EClass) {
    			exists.put(cls.getName(), (EClass) cls);
    		}
    	}
    	for (Map.Entry<String, SortedMap<String, String>> entry : attributes.entrySet()) {
    		EClass cls = getOrCreateEClass(callback, exists, entry.getKey());
    		for (Map.Entry<String, String> attribute : entry.getValue().entrySet()) {
    			String type = attribute.getValue();
    			String name = attribute.getKey();
    			Cardinality card = Cardinality.ONE;
    			// Features are added whether or not the class already has one with that name; the
    			// attributes map is expected to hold only new attributes.
    			cls.getEStructuralFeatures().add(createStructuralFeature(cls, name, type, card, callback, exists));
    		}
    	}
    }

    /**
     * Hands the registry a lazy list view: each get builds fresh rules from the mapping at that
     * index, so repeated reads create new Rule objects. Its size always follows mappings, and the
     * list cannot be modified through the view.
     */
    public static void createMappingRules(final String targetNamespace,
    		final List<PairValue<? extends List<String>, ? extends List<String>>> mappings) {
        RuleCacheRegistry.getInstance().setRuleOnSchemaPath(targetNamespace,
        		new AbstractList<PairValue<List<String>, Collection<Rule>>>() {

					@Override
					public PairValue<List<String>, Collection<Rule>> get(int index) {
						PairValue<? extends List<String>, ? extends List<String>> mapping = mappings.get(index);
						return PairValue.of(
							mapping.getFirst(), createRule(mapping.getSecond()));
					}
		
					@Override
					public int size() {
						return mappings.size();
					}
        		
        		});

    }
    

    
    /**
     * Writes the attributes into the named data model, commits the CSV store, refreshes the model
     * and only then registers the mapping rules. If the write throws, commit, refresh and rule
     * creation are all skipped.
     */
    public static void addToModel(final IProgressMonitor monitor, final IProject project,
    		final String dataModelName, final String targetNamespace,
    		final SortedMap<String, SortedMap<String, String>> attributes,
    		final List<PairValue<? extends List<String>, ? extends List<String> >> mappings) {
		String location = DataIOs.getModelLocationStringOf(project, dataModelName);
		// Creates the model folder so the CSV store can write there; the result of mkdirs is
		// ignored.
		new File(location).mkdirs();
		CreateEntityCallback csv = new SyncCSVEntityStore(location);
		// Every callback call made during the transaction below falls between begin and commit.
		csv.begin();
		ModelIOs.writeNamedModel(project, dataModelName, 
		        new ModelWriteTransaction() {
            @Override
            public void doUpdate(IEMFModel model) {
                // Assumes the registry holds at least one package. Every entity key that is not
                // yet a class is created here first, in the package and in the CSV store, so
                // getOrCreateEClass finds it later and only creates referenced types.
                EPackageRegistry registry = model.getRegistry();
                EPackage parent = registry.getRegistries().get(0);
                for (Map.Entry<String, SortedMap<String, String>> entry : attributes.entrySet()) {
                    if (parent.getEClassifier(entry.getKey()) == null) {
                        EClass cls = ECoreUtils.createEClass(entry.getKey());
                        parent.getEClassifiers().add(cls);
                        csv.createEntity(cls);
                    }
                }
                addAllAttributes(parent.getEClassifiers(), attributes, csv);
            }
        } );
		csv.commit();
		DataIOs.refresh(project, dataModelName);
		createMappingRules(targetNamespace, mappings);
	}
		
    private static DefaultMutableTreeNode getParent(DefaultMutableTreeNode holder) {
        return (DefaultMutableTreeNode) holder.getParent();
    }

    /**
     * Builds an In rule that stores the field into the data-model tag and an Out rule that writes
     * it back. Example: path [Order, id] gives tag "DATAMODEL/Order/id" and the Out expression
     * "%%DATAMODEL/Order/id%%". A null path gives no rules.
     */
    private static Collection<Rule> createRule(List<String> entityPath) {
    	if (entityPath != null) {
	    	// The Apache Commons Lang join is named in full because the talnoro StringUtils is
	    	// imported under the same simple name.
	    	String tagName = new StringBuilder("DATAMODEL/").append( org.apache.commons.lang.StringUtils.join(entityPath.iterator(), "/") ).toString();
	    	StoreAction store = new CopyStoreAction();
	    	store.setTagName(tagName);
	    	store.setValueUsedToLocateEntity(true);
	    	EqualityAction equals = new EqualityAction();
	    	// The equality check is added but disabled, so the In rule only stores.
	    	equals.setEnabled(false);
	    	Rule in = new Rule(RuleMatchingContexts.STATIC_VAPP_IN.asSet());
	    	in.setComment("In");
	    	in.setFieldActionGroup(Arrays.<FieldAction>asList(equals, store));
	    	ValueAction value = new ValueAction();
	    	value.setExpression(new StringBuilder("%%").append(tagName).append("%%").toString());
	    	Rule out = new Rule(RuleMatchingContexts.STATIC_VAPP_OUT.asSet());
	    	out.setComment("Out");
	    	out.setFieldActionGroup(Arrays.<FieldAction>asList(value));
	    	return Arrays.asList(in, out);
    	} else {
    		return Collections.<Rule>emptyList();
    	}
    }

    /**
     * A null type yields an EAttribute. Otherwise an EReference is made to the named class, which
     * is created on demand, and the callback is told about the new feature in both cases.
     */
    private static EStructuralFeature createStructuralFeature(EClass target, String name, String type, 
    			Cardinality card, CreateEntityCallback callback, Map<String, EClass> existsIndex) {
		if (type == null) {
			EAttribute attr = ECoreUtils.createEAttribute(name, card);
			callback.createEAttribute(target, attr);
			return attr;
		} else {
			EClass refType = getOrCreateEClass(callback, existsIndex, type);
			// A class just created by getOrCreateEClass has no package; it is added to the
			// target's package so the reference points at a class held in the model.
			if (refType.getEPackage() == null && target.getEPackage() != null) {
				target.getEPackage().getEClassifiers().add(refType);
			}
			EReference ref = ECoreUtils.createEReference(name, refType, card);
			callback.createEReference(target, ref, card);
			return ref;
		}
    }

    /**
     * Creates each missing name at most once per index, registering it in the map before notifying
     * the callback so later lookups reuse it.
     */
    private static EClass getOrCreateEClass(CreateEntityCallback callback, Map<String, EClass> exists,
			String name) {
	    EClass cls = exists.get(name);
            if (cls == null) {
                    cls = ECoreUtils.createEClass(name);
                    exists.put(name, cls);
                    callback.createEntity(cls);
            }
            return cls;
    }

    /**
     * Walks up from the given node and, whenever an ancestor's attribute refers to the current
     * entity, moves to that ancestor's entity and prepends its attribute name. Example: Line.qty
     * under Order.lines, where lines refers to Line, gives [Order, lines, qty].
     */
    private static List<String> entityPath(DefaultMutableTreeNode node, String attribute, String entity) {
    	LinkedList<String> path = new LinkedList<String>();
    	path.addFirst(attribute);

    	while (node != null) {
    	    Node n = (Node) node.getUserObject();
    	    if (n.isEditable()) {
        	EditableEntityNode edit = (EditableEntityNode) n.asEditable();
        	if (edit.getEntity() != null && entity.equals( Attribute.referedTypeName(edit.getAttribute()))) {
        	    entity = edit.getEntity().name();
        	    path.addFirst(edit.getAttribute().name());
        	}
    	    }
    	    node = getParent(node); 
    	}
    	// The outermost entity reached is prepended last, so the path always starts with an entity
    	// name.
    	path.addFirst(entity);
    	return path;
    }
    
}
