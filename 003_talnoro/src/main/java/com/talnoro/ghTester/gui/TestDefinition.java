package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.eclipse.ui.actions.WorkspaceSaveAction;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.compilation.ProjectEditableResourceFetcher;
import com.talnoro.ghTester.datamodel.runtime.DataModelRef;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.SynchroniseAction;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditorFactory;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestTree;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.UniqueTechnicalDescriptionGenerator;
import com.talnoro.ghTester.gui.tools.TestResourceValidator;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProxy;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.iterateaction.IterateAction;
import com.talnoro.ghTester.runtime.actions.iterateaction.OnceIterator;
import com.talnoro.ghTester.tests.actions.model.ActionDefinitionRegistry;
import com.talnoro.ghTester.tests.actions.model.TestActionTemplateManagerUtils;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreEvent;
import com.talnoro.tags.TagDataStoreListener;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.system.SystemTag;
import com.talnoro.tags.system.SystemVariable;
import com.talnoro.utils.GeneralUtils;
import com.google.common.base.Predicate;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class TestDefinition extends AbstractEditableResource implements ActionNodeProvider, EditableResourceListener, TestNodeResource {

    private static final String TEST_NAME = "TEST/NAME";
	private static final String TEST_PATH = "TEST/PATH";
	public static final String TEMPLATE_TYPE = "test_resource";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String TEST_TREE = "testTree";
    public static final String INIT_TREE = "initTree";
    public static final String TEAR_DOWN_TREE = "tearDownTree";
	private static final String HTML_FOLDER_NAME = "tests";

	private static final String TEST_PROPS = "testprops";
    
    public static final String NEW_ACTION_LABEL = GHMessages.TestDefinition_CreateTooltip;
    public static final String RENAME_ACTION_LABEL = GHMessages.TestDefinition_RenameTooltip;
    public static final String NEW_NAME_HINT = GHMessages.TestDefinition_NewNameHint;
    public static final String CHANGE_NAME_HINT = GHMessages.TestDefinition_ChangeNameHint;

    
    /**
     * Passes tag data store events on as resource change events of this test.
     */
    private final TagDataStoreListener m_tagListener = new TagDataStoreListener()
    {
        @Override
        public void tagDataChanged(TagDataStoreEvent e)
        {
            // Any change to the tag data store is reported as a change to this test.
            fireResourceChanged( new EditableResourceEvent(TestDefinition.this));
        }
    };

    @Override
    protected TagDataStoreListener getTagListener(){
        return m_tagListener;
    }

	/**
	 * This is the tree of action definitions that represent the test, {@link Action}.
	 */
	private TestNode m_actionTree;
	
	/**
	 * This is the tree of action definitions that represent the 
	 * initialisation actions, {@link Action}.
	 */
	private TestNode m_initTree;


	/**
	 * This is the tear down tree of action definitions 
	 * {@link Action}.
	 */
	private TestNode m_tearDownTree;
	private TestProperties m_tprops;
	

	
	private TestNode m_root;
    private String m_name = "";
    private String m_businessDescriptionText = "";
	private static final String ELEMENT_MONITORS = "monitors";

	private Map<String, ActionDefinition> m_monitors;

	private TestEditor<?> m_testEditor;
   
	private final DataModelRef m_dataModel = new DataModelRef();
	
	public TestDefinition(Project project) {
		super(project);
	}

	@Override
	protected void addTags(TagDataStore tagDataStore) {
		tagDataStore.add(createTestNameTag(getID(), getProject()));
		tagDataStore.add(createTestPath(getID(), getProject()));
	}

	private static SystemTag createTestPath(final String id, final Project project) {
		return new SystemTag(newItemDisplayPath(project, id));
	}

	private static SystemVariable newItemDisplayPath(final Project project, final String id) {
		// The value is looked up by ID each time it is read, so it follows renames and moves. An
		// ID no longer in the application model yields a placeholder text.
		return new SystemVariable(TEST_PATH, GHMessages.TestDefinition_containsFull) {
			@Override
			public String getValue() {
				final IApplicationItem item = project.getApplicationModel().getItem(id);
				if (item != null) {
					return item.getDisplayPath();
				}
				return "[Invalid AppItem]";
			}
		};
	}

	private static SystemTag createTestNameTag(final String id, final Project project) {
		return new SystemTag(newItemName(project, id));
	}

	private static SystemVariable newItemName(final Project project, final String id) {
		return new SystemVariable(TEST_NAME, GHMessages.TestDefinition_containsShort) {
			@Override
			public String getValue() {
				final IApplicationItem item = project.getApplicationModel().getItem(id);
				if (item != null) {
					return item.getName();
				}
				return "[Invalid AppItem]";
			}
		};
	}

	/**
    * Serialise the given tree, to the parent config provided.
    * @param config            The parent config to which the new tree config is added.
    * @param root              The test tree root.
    * @param child             The child element name for the serialised tree.
    * @return                  The saved tree configuration.
    */
    public static Config serialiseTree(Config config, TestNode root, String child) {
        // The node is filled before it is added to config and is returned so callers can add to
        // it.
        final Config node = config.createNew(child);
        serialiseTree(node, root);
        config.addChild(node);
        return node;
    }

    /**
     * Serialise the given tree, to the parent config
     * provided.
     * @param config The config to be filled with the test tree.
     * @param root The test tree root.
     */
	public static void serialiseTree(Config config, TestNode root) {
		// The cast selects the filter overload over the one taking a String child name; null means
		// include every child.
		serialiseTree (config, root, (TestNodeFilter)null);
	}


    /**
     * Serialise the given tree, to the parent config
     * provided, excluding the child elements that the childFilter does not accept.
     * @param config The config to be filled with the test tree.
     * @param root The test tree root.
     * @param childFilter A filter to identify child elements that should be included in the
     *        serialisation; null includes all of them.
     */
	public static void serialiseTree(Config config, TestNode root, TestNodeFilter childFilter) {
		// Only the direct children of root are visited here. Anything below them is written only
		// through each resource's own saveState.
		EditableResource er;
		TestNode node;
		Config childConfig;

		// Step through all the child nodes in the tree

        Enumeration<TestNode> children = root.getChildren();
        while (children.hasMoreElements()) {
             node = children.nextElement();

             // Filter out this node if necessary
             if (childFilter != null && !childFilter.accept(node)) continue;

             // This node has passed the filter (if one was provided) and
             // should be included in the serialisation.
			childConfig = config.createNew();
			er = node.getResource();
			er.saveState(childConfig);
			config.addChild(childConfig);
		}
	}
	
	/**
	 * Restores the action tree from the given config section and appends 
	 * it to the given tree node.
	 * 
	 * @param parentConfig
	 *            the config section containing configuration settings for the
	 *            tree element.
	 * @param root
	 *            the root TestNode to represent the test in the tree.
	 */
	public static void deserialiseTree(final Config parentConfig, final TestNode root,
			final ResourceDeserialisationContext context, Project p) {
		// The root is cleared even when parentConfig is null, so a missing section restores an
		// empty tree. Children for which no action definition can be created are skipped.
		root.removeAllChildren();
		if (parentConfig != null) {
			final Collection<Config> children = parentConfig.getChildren();
			final Iterator<Config> i = children.iterator();
			while (i.hasNext()) {
				final Config child = i.next();
				final ActionDefinition er= TestActionTemplateManagerUtils.createActionDefinition(p, child, context);
				if (er != null) {
					er.appendNodes(root);
				}
			}
		}
	}
	
    @Override
    public String getHtmlFolderName()
    {
        return HTML_FOLDER_NAME;
    }

    /**
	 * This is the root node of the tree representing this test.
	 * @return the root node.
	 */
	public TestNode getRoot() {
      
       // Built once, with children in fixed order init, action, teardown; the tree getters create
       // any tree not yet made.
       if (m_root == null) {
    	   m_root = new TestRootNode(this);
    	   
    	   m_root.addChild(getInitTree());
    	   m_root.addChild(getActionTree());
    	   m_root.addChild(getTearDownTree());

       }
       return m_root;
       
	}

	
	/**
	 * Returns the action tree for this test
	 *
	 * @return the action tree for this test.
	 */
	public TestNode getActionTree() {
		// Only the root node of the new definition is kept; the definition object itself is not
		// stored.
		if (m_actionTree == null) {
			final ActionTreeDefinition actionTree = new ActionTreeDefinition(getProject());

			m_actionTree = actionTree.getRoot();
		}
		return m_actionTree;
	}
	
	
    /**
     * Returns the initialisation tree for this test
     *  
     * @return the initialisation tree for this test.
     */
    public TestNode getInitTree() {
    	if (m_initTree == null) {
    		final InitDefinition initTree = new InitDefinition(getProject());
    		m_initTree = initTree.getRoot();
    	}
        return m_initTree;
    }
    
    /**
     * Returns the teardown tree for this test
     *  
     * @return the teardown tree for this test.
     */
    public TestNode getTearDownTree() {
    	if (m_tearDownTree == null) {
    		final TearDownDefinition teardownTree = new TearDownDefinition(getProject());
    		m_tearDownTree = teardownTree.getRoot();
    	}
        return m_tearDownTree;
    }

    /**
     * Is the given action a descendant of the action tree.
     */
	public boolean isInActionTree(final ActionDefinition def)
	{
		// Matching is by ID, not identity, so any action in the action tree with the same ID
		// counts.
		TreeWalkPredicate<ActionDefinition> predicate = new TreeWalkPredicate<ActionDefinition>() {
			@Override
			public ActionDefinition matches(TestNode node) {
				EditableResource er = node.getResource();
				
				if(er instanceof ActionDefinition)
				{
					if(er.getID().equals(def.getID()))
					{
						return (ActionDefinition) er;
					}
				}
				
				return null;
			}
		};
		
		ActionDefinition ad = treeWalkLocateOne(getActionTree(), predicate);
		
		if(ad !=null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Is the given action a descendant of the init tree.
	 * This is a similar method to the one found above but its intent is to be
	 * more explicit than the other method name isInActionTree which is confusing
	 */
	public boolean isInInitTree(final ActionDefinition def) {
		TreeWalkPredicate<ActionDefinition> predicate = new TreeWalkPredicate<ActionDefinition>() {
			@Override
			public ActionDefinition matches(TestNode node) {
				EditableResource er = node.getResource();
				if(er instanceof ActionDefinition) {
					if(er.getID().equals(def.getID())) {
						return (ActionDefinition) er;
					}
				}
				return null;
			}
		};
		
		ActionDefinition ad = treeWalkLocateOne(getInitTree(), predicate);
		
		if(ad !=null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Is the given action a descendant of the tear down tree.
	 * This is a similar method to the one found above but its intent is to be
	 * more explicit than the other method name isInActionTree which is confusing
	 */
	public boolean isInTearDownTree(final ActionDefinition def) {
		TreeWalkPredicate<ActionDefinition> predicate = new TreeWalkPredicate<ActionDefinition>() {
			@Override
			public ActionDefinition matches(TestNode node) {
				EditableResource er = node.getResource();
				if(er instanceof ActionDefinition) {
					if(er.getID().equals(def.getID())) {
						return (ActionDefinition) er;
					}
				}
				return null;
			}
		};
		
		ActionDefinition ad = treeWalkLocateOne(getTearDownTree(), predicate);
		
		if(ad !=null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Get all known {@link ActionDefinition}s of type <code>T</code> within the test.<br>
	 * @param type
	 * @param actionTreeOnly if true only the actions in the action tree are searched, otherwise the whole test
	 * @return List of {@link ActionDefinition}s or an empty list if there are none.
	 */
	public <T extends ActionDefinition> List<T> getActionDefinitionsOfType(final Class<T> type, boolean actionTreeOnly) {
		// The double cast is sound because the predicate admits only instances of type.
		return (List<T>)(List) getActionDefinitionsOfType(new Predicate<ActionDefinition>() {
            @Override
            public boolean apply(ActionDefinition actionDefinition) {
                return type.isInstance(actionDefinition);
            }
        }, actionTreeOnly);
	}
	
	/**
	 * Get all known {@link ActionDefinition}s of a particular type within the test.<br>
	 * @param actionType
	 * @param actionTreeOnly if true only the actions in the action tree are searched, otherwise the whole test
	 * @return List of {@link ActionDefinition}s or an empty list if there are none.
	 */
	public List<ActionDefinition> getActionDefinitionsOfType(final String actionType, boolean actionTreeOnly) {
	    return getActionDefinitionsOfType(new Predicate<ActionDefinition>() {
            @Override
            public boolean apply(ActionDefinition actionDefinition) {
                // actionType must be non-null, as it is the receiver of equals.
                return actionType.equals(actionDefinition.getType());
            }
        }, actionTreeOnly);	    
	}
	
    /**
     * Without actionTreeOnly the walk starts at the test root, covering all three trees and the
     * root nodes themselves. Monitors held in m_monitors are not in any tree and are never found.
     */
    public List<ActionDefinition> getActionDefinitionsOfType(final Predicate<ActionDefinition> typePredicate, boolean actionTreeOnly) {
        List<ActionDefinition> definitions = new ArrayList<ActionDefinition>();
        TreeWalkPredicate<ActionDefinition> predicate = new TreeWalkPredicate<ActionDefinition>() {
            @Override
            public ActionDefinition matches(TestNode node) {
                EditableResource er = node.getResource();

                if(er instanceof ActionDefinition)
                {
                    ActionDefinition ad = (ActionDefinition) er;
                    if(typePredicate.apply(ad)) {
                        return ad;
                    }
                }
                return null;
            }
        };
        
        if(actionTreeOnly)
        {
            treeWalkLocateMany(definitions, getActionTree(), predicate);
        }
        else
        {
            treeWalkLocateMany(definitions, getRoot(), predicate);
        }
        
        return definitions;
    }
	
	/**
	 * Trees are searched init, action, teardown, so if an ID appears more than once the earliest
	 * tree wins.
	 */
	public ActionDefinition getActionDefinitionFromID(final String actionID) {
		if(actionID == null) {
			return null;
		}
		TreeWalkPredicate<ActionDefinition> predicate = new TreeWalkPredicate<ActionDefinition>() {
			@Override
			public ActionDefinition matches(TestNode node) {
				EditableResource er = node.getResource();
				if(er instanceof ActionDefinition) {
					if(er.getID().equals(actionID)) {
						return (ActionDefinition) er;
					}
				}
				
				return null;
			}
		};
		
		// the initialisation tree is processed first
		ActionDefinition ad = treeWalkLocateOne(getInitTree(), predicate);
		if(ad ==null) {
			ad = treeWalkLocateOne(getActionTree(), predicate);
		}
		if(ad == null) {
			ad = treeWalkLocateOne(getTearDownTree(), predicate);
		}
		
		return ad;
	}
	
	/**
	 * Finds the node with the action/resource id corresponding to the specified
	 * actionID parameter.
	 * @param actionID the action id (action / resource identifiers are used
	 * interchangeably and represent the same thing)
	 * @return the corresponding test node or null if not found.
	 */
	public TestNode getTestNodeFromID(final String actionID) {
		if(actionID == null) {
			return null;
		}
		// Unlike getActionDefinitionFromID, this matches any node's resource, including tree
		// roots. Every resource is expected to have a non-null ID.
		TreeWalkPredicate<TestNode> predicate = new TreeWalkPredicate<TestNode>() {
			@Override
			public TestNode matches(TestNode node) {
				EditableResource er = node.getResource();
				if(er.getID().equals(actionID)) {
					return node;
				}
				return null;
			}
		};
		
		// the initialisation tree is processed first
		TestNode ad = treeWalkLocateOne(getInitTree(), predicate);
		if(ad ==null) {
			ad = treeWalkLocateOne(getActionTree(), predicate);
		}
		if(ad == null) {
			ad = treeWalkLocateOne(getTearDownTree(), predicate);
		}
		
		return ad;
	}
	
	/**
	 * The ID must belong to a node in this test; collectPrecedingTestNodes reads the parent of the
	 * node found.
	 */
	public List<TestNode> getPrecedingTestNodes(String actionID) {
		return getPrecedingTestNodes(this.getTestNodeFromID(actionID));
	}
	
	/**
	 * obtains a list of any nodes that are positioned previous 
	 * to the specified testNode parameter in the action tree. 
	 * This will include any specified child nodes.
	 * @param testNode the node to search for preceding nodes under
	 * @return the list of nodes that are previous to his testNode
	 */
	public List<TestNode> getPrecedingTestNodes(TestNode testNode) {
		List<TestNode> precedingNodes = new ArrayList<TestNode>();
		collectPrecedingTestNodes(precedingNodes, testNode, new TreeWalkPredicate<TestNode>() {
			@Override
			public TestNode matches(TestNode node) {
				return node;
			}
		});
		
		return precedingNodes;
	}

	protected void deserialiseTree(final Config parentConfig, final TestNode root,
	        ResourceDeserialisationContext context) {
	    deserialiseTree(parentConfig, root, context, getProject());
	    // Every action definition restored into the tree gets this test as its container and this
	    // as a listener. resourceChanged then re-fires its changes as changes to this test.
	    setActionDefinitionAttributes(root);
	}

    private void setActionDefinitionAttributes(final TestNode node) {
        if (node.getResource() instanceof ActionDefinition) {
        	ActionDefinition ad = (ActionDefinition) node.getResource();
        	ad.setContainingTest(this);
        	ad.addEditableResourceListener(this);
        }
        if (node.getChildCount() > 0) {
            Enumeration<TestNode> e = node.getChildren();
            while (e.hasMoreElements()) {
                setActionDefinitionAttributes(e.nextElement());
            }
        }
    }
	
	private void collectPrecedingTestNodes(List<TestNode> precedingNodes, TestNode node, TreeWalkPredicate<TestNode> predicate) {
		
		// The search never crosses from one tree into another; it stops below the TestRootNode.
		TestNode parentNode = node.getParent();
		
		// stop once the root of the test is reached
		if(parentNode == this.getRoot()) {
			return;
		}
		
		int endIndex = parentNode.getIndex(node);

		// index is zero based so a value of 0 obviously means
		// that the specified node is the first child node so just
		// save the parentNode reference instead.
		for(int i=0;i<endIndex;i++) {
			TestNode precedingSibling = parentNode.getChild(i);
			precedingNodes.add(precedingSibling);
			if(precedingSibling.getChildCount() != 0) {
				// The sibling itself is already in the list; the contains check in
				// treeWalkLocateMany stops it being added twice.
				treeWalkLocateMany(precedingNodes, precedingSibling, predicate);
			} 
		}
		precedingNodes.add(parentNode);
		collectPrecedingTestNodes(precedingNodes, parentNode, predicate);
	}
	
	
    /**
     * Does a walk of the tree and adds all T objects that <tt>predicate</tt> identifies to
     * <tt>ret</tt> 
     */
	protected static final <T> void treeWalkLocateMany(Collection<? super T> ret, TestNode node, TreeWalkPredicate<T> predicate) {
      
		if (node == null){
		    return;
		}

		T val = predicate.matches(node);
		
		// Matches are compared with equals, so equal values from different nodes are kept once.
		if(val !=null && !ret.contains(val)) {
			ret.add(val);
		}
		
		for(int i=0; i<node.getChildCount(); i++) {
			treeWalkLocateMany(ret, node.getChild(i), predicate);
		}
		
	}
	
    /**
     * Returns the first T object that <tt>predicate</tt> identifies 
     */
	protected static final <T> T treeWalkLocateOne(TestNode node, TreeWalkPredicate<T> predicate) {
      
		if (node == null){
		    return null;
		}

		// Pre-order depth-first search: a node is matched before its children, and children are
		// matched in index order.
		T ret = predicate.matches(node);
		if (ret!=null) {
			return ret;
		}

		for(int i=0; i<node.getChildCount(); i++) {
			T found = treeWalkLocateOne(node.getChild(i), predicate);
			if(found != null) {
				return found;
			}
		}
		return null;
		
	}
	
    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }

	@Override
	public ResourceViewer<?> getResourceViewer() {
	    
        // Created on first use and then reused for the life of this definition.
        if (m_testEditor == null) {
            m_testEditor = TestEditorFactory.createTestEditor(this);
        }
        return m_testEditor;
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public void saveResourceState(Config config) {
        // Duplicate action IDs abort the save before anything is written to config. The error is
        // logged under the WorkspaceSaveAction logger and rethrown as a RuntimeException.
        Map<String, List<TestNode>> duplicateIds = new HashMap<String, List<TestNode>>();
        if (TestResourceValidator.hasDuplicateActionDefinitions(this, duplicateIds)) {
            String message = buildDuplicateMessage(duplicateIds);
            Logger.getLogger(WorkspaceSaveAction.class.getName()).severe(message);
            throw new RuntimeException(message);
        }
        config.set(NAME, m_name);
        config.set(DESCRIPTION, m_businessDescriptionText);

		// The three sections are found again by name in restoreResourceState, so TEST_TREE,
		// INIT_TREE and TEAR_DOWN_TREE must stay in step with it.
		final Config testTreeConfig = config.createNew();
		testTreeConfig.setName(TEST_TREE);
		serialiseTree(testTreeConfig, getActionTree());
		config.addChild(testTreeConfig);
		
        final Config initTreeConfig = config.createNew();
        initTreeConfig.setName(INIT_TREE);
        serialiseTree (initTreeConfig, getInitTree());
        config.addChild (initTreeConfig);

        final Config teardownTreeConfig = config.createNew();
        teardownTreeConfig.setName(TEAR_DOWN_TREE);
        serialiseTree (teardownTreeConfig, getTearDownTree());
        config.addChild (teardownTreeConfig);
        
        if(getTagDataStore() != null){
            final Config tagDataStoreConfig = config.createNew();
            TagDataStores.saveState(getTagDataStore(), tagDataStoreConfig);
            config.addChild(tagDataStoreConfig);
        }
        
        // restoreResourceState reads test properties from a child named TEST_PROPS, so
        // m_tprops.saveState must write under that name. When m_tprops was never created, nothing
        // is written.
        if (m_tprops != null) {
        	m_tprops.saveState(config);
        }
         
        // save toplevel monitors
        EditableResourceUtils.save(m_monitors, config, ELEMENT_MONITORS);
        getDataModelRef().saveState(config);
	}

    /**
     * The message ends each path with a line separator plus a tab, cuts the tab after each ID's
     * list and then cuts the last separator. With "\n" the joiner "\n\t" is 2 chars: setLength
     * drops the tab and the final substring drops 1 more char. With "\r\n" the joiner is 3 chars
     * and the final cut is 2.
     */
    private static String buildDuplicateMessage(Map<String, List<TestNode>> duplicateIds) {
        final String NEW_LINE = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder(MessageFormat.format(GHMessages.TestDefinition_cannotSave, NEW_LINE));
        
        String join = new StringBuilder(String.valueOf(NEW_LINE)).append("\t").toString();
        for (Map.Entry<String, List<TestNode>> id : duplicateIds.entrySet()) {
            sb.append(MessageFormat.format(GHMessages.TestDefinition_id, id.getKey(), NEW_LINE));
            sb.append(GHMessages.TestDefinition_actions);

            for (TestNode action : id.getValue()) {
                TestNodes.getPath(sb, action);
                sb.append(join);
            }
            // remove last '\t'
            sb.setLength(sb.length() - 1);
        }
        // remove last line separator
        return sb.substring(0, sb.length() - (join.length() - 1));
    }

	@Override
	public void restoreResourceState(Config config, ResourceDeserialisationContext context) {
	    // Missing name or description restore as empty strings.
	    m_name = config.getString(NAME, "");
	    m_businessDescriptionText = config.getString(DESCRIPTION, "");

	    deserialiseTree (config.getChild(TEST_TREE), getActionTree(), context);
	    
	    // "initTree" is the same text as INIT_TREE, the name used when saving.
	    deserialiseTree (config.getChild("initTree"), getInitTree(), context); 
	    deserialiseTree (config.getChild(TEAR_DOWN_TREE), getTearDownTree(), context); 
	    
	    getDataModelRef().restoreState(config);
	    
	    // This must follow the tree restores. restoreTagDataStore walks getRoot() for message
	    // actions, and the trees are only populated by then.
	    restoreTagDataStore(config);
	    
	    // With no TEST_PROPS section, m_tprops is left as it was; getTestProperties creates it on
	    // demand.
	    Config testPropsConfig = config.getChild(TEST_PROPS); 
	    if (testPropsConfig != null) {
	    	m_tprops = new TestProperties();
	    	m_tprops.restoreState(testPropsConfig);
	    }
                
	    // Step through the map of monitors and set the action definitions to this test definition.
	    m_monitors = EditableResourceUtils.loadMapId(getProject(), context, config, ELEMENT_MONITORS, new Visitor<ActionDefinition>() {
            @Override
            public void visit(ActionDefinition visited) {
                visited.setContainingTest(TestDefinition.this);
            }
	    });
	   
	}

    protected final void restoreTagDataStore(Config config) {
        Config tdsConfig = TagDataStores.getTagDataStoreChildConfig(config);
        // Proxy tags are merged in only when both a tag data store and a saved section exist. A
        // tag whose name is already in the store is not overwritten, so restored values win.
        if(getTagDataStore() != null && tdsConfig != null){
            TagDataStores.restoreState(getTagDataStore(), tdsConfig);
    
            // need to grab tags from test case for each message action
            TestNodes.doDepthFirstWalk(getRoot(), new Visitor<TestNode>() {
                @Override
                public void visit(TestNode visited) {
                    TestNodeResource resource = visited.getResource();
                    if(resource instanceof MessageActionDefinition) {
                        MessageActionDefinition messageAction = (MessageActionDefinition) resource;
                        addTagsFromProxy(messageAction.getHeaderProxy());
                        addTagsFromProxy(messageAction.getBodyProxy());
                    }
                }
    
                private void addTagsFromProxy(MessageDefinitionProxy proxy) {
                    // Inactive header or body proxies contribute no tags.
                    if (proxy.isActive()) {
                        TagDataStore store = TestDefinition.this.getTagDataStore();
                        for (Tag tag : (Iterable<Tag>) (Iterable) proxy.getTags()) {
                            if (!store.contains(tag.getName())) {
                                store.add(tag);
                            }
                        }
                    }
                }
            });
        }
        
    }

    @Override
    public EditableResource create(Project project) {
        return new TestDefinition(project);
    }

    @Override
    public String getVersion() {
        return "1.1";
    }
    
    
    
    /**
     * {@inheritDoc}
     * <p>
     * <b>Implementation note:</b> appends the following actions in order:
     * <ul>
     * <li>The monitor actions used by this test. Because it is possible for a monitor <b>not</b>
     * to execute (i.e. fail with an exception), the initialisation actions (second bullet point
     * here) are synchronised with these monitor actions. This ensures the initialisation
     * actions always execute, regardless of whether the monitors fail</li>
     * <li>The initialisation actions</li>
     * <li>The main actions, i.e. what appears in the test</li>
     * <li>The tear down actions. As the actions (laid out in the test) appended prior to these can
     * be aborted, insert a {@link SynchroniseAction synchronisation action} from which to run the
     * tear down actions</li>
     * <li>Allow any initialisation contributors to add initialise/tear down actions as applicable</li>
     * </ul>
     * </p>
     * 
     * @param cxt the compile context
     */
    @Override
    public final boolean appendActions(Node<Action> parent, CompileContext cxt) {

        // wrap the test in a single, non-logging iteration
        if (!cxt.isCompilingFromProfile()) {
            // add a new parent.
            parent = parent.createNode(new IterateAction(new OnceIterator(), true) {
                @Override
                protected boolean isLogging(TestTask task) {
                    return false;
                }
            });
        }
        
        // The context is given this test before validation, so the compile error below is recorded
        // while the test is set.
        cxt.setTestDefinition(this);
       
        if (!validateTreeForCompilation(cxt)) {
            return false;
        }

        // next, add our intial synchronize to the start of the test...
        Node<Action> initActions = new Node<Action>(new FailableSynchroniseAction());

        // next, add the SyncActions and all monitors
        if (cxt.shouldAppendStage(CompileContext.TestStage.MONITOR)) {
            if (!appendMonitorActions(initActions, cxt)) {
                return false;
            }
        }
        
        if (cxt.shouldAppendStage(CompileContext.TestStage.INIT)) {
            if (!appendInitActions(initActions, cxt)) {
                return false;
            }
        }

        // append the init actions as the FIRST child to the parent (this makes things simpler for
        // the compiler)
        if (!parent.getParent().moveNode(parent, initActions)) {
            cxt.addCompileError(this, GHMessages.TestDefinition_couldNotAppend);
            return false;
        }
        
        // Append the actions that appear in the test model
        if (cxt.shouldAppendStage(CompileContext.TestStage.MAIN) && !appendMainActions(parent, cxt)) {
            return false;
        }
        
        
        
        // the final action to run is synchronise/rejoin where we run the
        // AppShutDown actions.
        Node<Action> teardownActions = parent.getParent().createNode(new SynchroniseAction());
        if (cxt.shouldAppendStage(CompileContext.TestStage.TEAR_DOWN) && !appendTeardownActions(teardownActions, cxt)) {
            return false;
        }

        // Allow any extra runtime logic to contribute to the test initialisation/tear down
        for (CompileContext.InitialisationContributor ic : cxt.getInitialisationContributors()) {
            if (cxt.shouldAppendStage(CompileContext.TestStage.INIT) && !ic.appendInitialiseActions(initActions, cxt)) {
                return false;
            }
            
            if (cxt.shouldAppendStage(CompileContext.TestStage.TEAR_DOWN) && !ic.appendTearDownActions(teardownActions, cxt)) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * An empty action tree fails compilation even when the init or teardown trees contain actions.
     */
    protected boolean validateTreeForCompilation(CompileContext context) {
        if (getActionTree().getChildCount() == 0) {
            context.addCompileError(this, formatEmptyActionTreeCompilationMessage());
            return false;
        }
        return true;
    }

    protected String formatEmptyActionTreeCompilationMessage() {
        return GHMessages.TestDefinition_noActions;
    }

    private boolean appendMonitorActions(final Node<Action> parent, final CompileContext context) {
        // Monitors are appended in the map's iteration order; the first failure stops compilation.
        for(ActionDefinition monitor : getMonitors().values()) {
            if(!monitor.appendActions(parent, context)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends the initialisation actions
     * 
     * @param parent
     *            the node that will be the parent of the target tree action
     * @param cxt
     *            the compile context.
     */
    protected boolean appendInitActions(final Node<Action> parent, CompileContext cxt) {
        return getInitTree().appendActions(parent, cxt);
    }

    /**
     * Appends all the main test actions
     * 
     * @param parent
     *            the node that will be the parent of the target tree action
     * @param cxt
     *            the compile context.
     */
    protected boolean appendMainActions(final Node<Action> parent, CompileContext cxt) {
        return getActionTree().appendActions(parent, cxt);
    }

    /**
     *  Appends the any teardown actions.
     *  
     * @param parent
     *            the node that will be the parent of the target tree action
     * @param cxt
     *            the compile context.
     */
    protected boolean appendTeardownActions(final Node<Action> parent, CompileContext cxt) {
        return getTearDownTree().appendActions(parent, cxt);
    }

    /**
     * If any of the children this test contains reference other resources, then return those
     * references
     */
    @Override
    public Set<String> getDirectReferences() {
        Set<String> ret = super.getDirectReferences();
        for(Set<String> refs : getActionReferences()) {
            ret.addAll(refs);
        }

        return ret;
    }

    /**
     * Return the direct references of all action definitions in this test
     */
    private List<Set<String>> getActionReferences() {
        TreeWalkPredicate<Set<String>> twp = new TreeWalkPredicate<Set<String>>() {
            @Override
            public Set<String> matches(TestNode node) {
                if(node.getResource() instanceof ActionDefinition) {
                    return node.getResource().getDirectReferences();
                }
                
                return null; 
            }
        };
        
        List<Set<String>> ret = new ArrayList<Set<String>>();
        // Equal reference sets from different actions collapse into one here; that is harmless
        // because getDirectReferences unions them anyway.
        treeWalkLocateMany(ret, getRoot(), twp);
        
        return ret;
    }
    
    /**
     * Obtains the object from the specified test node.
     * @param <T> the return type for the method
     * @param node the node to obtain the sought object from.
     * @return the result of the predicate operation on the test node parameter.
     */
    protected interface TreeWalkPredicate<T> {
    	public T matches(TestNode node);
    }
	
    private class FailableSynchroniseAction extends SynchroniseAction {
        @Override
        public TaskControl execute(final TestTask task, final Node<Action> subActions) {

		TaskControl tc = super.execute(task, subActions);
		// A FAILED status after synchronising marks the whole task failed. The TaskControl from the
		// superclass is still returned unchanged.
		if (task.getIterationStatus() == Status.FAILED) {
		    task.setTaskFailure(true);
		}
		
		return tc;
	    }
    }


	@Override
	public void resourceChanged(EditableResourceEvent event) {
		// Changes from action definitions in the trees are passed on as changes to this test.
		fireResourceChanged(event);
	}

	/**
	 * Always derived from the application model path of this test's ID.
	 */
	@Override
	public String getTechnicalDescription() {
		return ApplicationModelPathUtils.getDisplayPathForID(getID(), getProject().getApplicationModel());
	}

	@Override
	public void setTechnicalDescription(String businesDescriptionText) {
	
		
	}
	
	@Override
	public String getBusinessDescription() {
		return m_businessDescriptionText;
	}

	

	@Override
	public void setBusinessDescription(String businessDescriptionText) {
		
		m_businessDescriptionText = businessDescriptionText;
		
		fireResourceChanged();
		
	}

	@Override
	public String getIdentifyingType() {
		final EditableResourceTypeDescriptor descriptor = EditableResourceManager.getInstance().getDescriptor(getType(), "default.descriptor");
    	 
    	return descriptor.getDisplayType();
	}

	@Override
	public boolean isMultiline() {
	
		return false;
	}
	
	
	
	@Override
	public final String getTechnicalDescriptionRenderText() {
		return ActionDefinition.getDisplayTechnicalDescriptionText(this);
	}

	@Override
	public String getBusinessDescriptionRenderText() {
		return ActionDefinition.getDisplayBusinessDescriptionText(this);
	}
	
	
    /**
     * Any Test {@link EditableResource} references to templates.
     */
    @Override
    public Set<String> getDirectReferenceTypes() {
        Set<String> directReferenceTypes = super.getDirectReferenceTypes();
        // Adds templates as a reference type on top of those from the superclass.
        directReferenceTypes.addAll( Arrays.asList(new String[] {"test_template_resource"}));
        return directReferenceTypes;
    }

    public Map<String, ActionDefinition> getMonitors() {
        // Returns a read-only view; setMonitors stores the given map as is.
        return GeneralUtils.unmodifiable(m_monitors);
    }

    public void setMonitors(Map<String, ActionDefinition> m) {
        m_monitors = m;
    }

    public ActionDefinition createActionDefinition( String definitionType )
    {
    return (ActionDefinition) ActionDefinitionRegistry.getInstance().getFactory( definitionType ).create( getProject() );
    }

    @Override 
     protected ProjectTagDataStore createTagDataStore(){
        return new EditableResourceTagDataStore(this, getProject());
    }
    
    
    /**
     * Returns null for a null resource or when the fetched resource is not a test.
     */
    public static TestDefinition getTestDefinition(IApplicationItem resource, Project project) {
        if(resource != null){
            EditableResource er = new ProjectEditableResourceFetcher(project.getApplicationModel()).fetch(resource);
            if(er instanceof TestDefinition){
                return (TestDefinition) er;
            }
        }

        return null;
    }

    /**
     * Return optional reference to data model behind the test; will not be null
     */
    public DataModelRef getDataModelRef() {
        return m_dataModel;
    }

    public UniqueTechnicalDescriptionGenerator createTechnicalDescriptionGenerator() {
       return new UniqueTechnicalDescriptionGenerator(getRoot());
    }

    // this should be a node behaviour
    public static final void addChildAction(final TestDefinition test, final TestNode parent, final ActionDefinition child, int index) {
        // Only a detached subtree is attached; a child whose root already has a parent is ignored.
        // Its action definitions get this test as container and are made unique against the
        // existing tree before insertion, but no listener is registered.
        TestNode c = child.getRoot();
        if (c.getParent() == null) {
            final Collection<ActionDefinition> actions = new ArrayList<ActionDefinition>();
            TestNodes.doDepthFirstWalk(child.getRoot(), new Visitor<TestNode>() {
                @Override
                public void visit(TestNode visited) {
                    if (visited.getResource() instanceof ActionDefinition) {
                        final ActionDefinition actionDefinition = (ActionDefinition) visited.getResource();
                        actionDefinition.setContainingTest(test);
                        actions.add(actionDefinition);
                    }
                }
                
            });
            
            test.createTechnicalDescriptionGenerator().makeUnique(actions);
            parent.addChild(c, index);
        }
    }

    public static final void addChildAction(final TestDefinition test, final TestNode parent, final ActionDefinition child) {
        // Appends at the end of parent's children.
        addChildAction(test, parent, child, parent.getChildCount());
    }

    @Override
    public void onAddedToTree(TestTree tree) {
        // no-op
        
    }

    public TestProperties getTestProperties() {
    	// Created on demand so callers always get an instance. restoreResourceState replaces it
    	// only when a saved section exists.
    	if (m_tprops == null) {
    		m_tprops = new TestProperties();
    	}
    	return m_tprops;
    }
    
	public void setTestProperties(TestProperties m_tprops) {
		this.m_tprops = m_tprops;
	}
	
}
