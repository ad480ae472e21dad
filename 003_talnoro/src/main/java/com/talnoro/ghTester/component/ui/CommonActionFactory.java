/*
 * Maps action type names to generators that build actions for a ComponentTree. A static
 * initializer fills one shared map from each key constant to an anonymous Generator. createAction
 * and createMenuItem look up the given key and call that generator with the tree, so each call
 * builds a new action bound to that tree. getInstance hands out one lazily built instance, but the
 * map is static, so every instance sees the same entries. Keys missing from the map yield null
 * rather than an exception.
 */
package com.talnoro.ghTester.component.ui;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IActions;
import com.talnoro.eclipse.ui.actions.CollapseAction;
import com.talnoro.eclipse.ui.actions.ExpandAction;
import com.talnoro.ghTester.component.ui.actions.CloseAction;
import com.talnoro.ghTester.component.ui.actions.CopyAction;
import com.talnoro.ghTester.component.ui.actions.CutAction;
import com.talnoro.ghTester.component.ui.actions.FindReferencesAction;
import com.talnoro.ghTester.component.ui.actions.NewNodeAction;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.component.ui.actions.OpenWithAction;
import com.talnoro.ghTester.component.ui.actions.PasteAction;
import com.talnoro.ghTester.component.ui.actions.PromotionAction;
import com.talnoro.ghTester.component.ui.actions.RefreshAction;
import com.talnoro.ghTester.component.ui.actions.RenameAction;
import com.talnoro.ghTester.component.ui.actions.TestFactoryPerspectiveFilterAction;
import com.talnoro.ghTester.design.ui.componentview.actions.ToggleHiddenResourcesAction;
import com.talnoro.ghTester.gui.FolderResource;
import com.talnoro.ghTester.gui.scm.JGitCheckoutCommandsAction;
import com.talnoro.ghTester.gui.scm.JGitCommitCommandsAction;
import com.talnoro.ghTester.gui.workspace.actions.DeleteAction;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuItem;

/**
 * Provides a set of Action generators for common actions required in a tree. Note that usage
 * should not fully rely upon the types defined in this class; typically other custom generation
 * methods will be provided.
 */
public class CommonActionFactory implements ActionFactory {
    /**
     * Each key constant's value equals its own name. Lookups compare the exact string, so case
     * matters: "expand" finds no generator while "EXPAND" does.
     */
    public static final String EXPAND = "EXPAND";
    public static final String COLLAPSE = "COLLAPSE";

    public static final String  FOLDER                    = "FOLDER";
    public static final String  OPEN                      = "OPEN";
    public static final String  OPEN_WITH_TEST_EDITOR     = "OPEN_WITH_TEST_EDITOR";
    public static final String  CLOSE                     = "CLOSE";
    public static final String  RENAME                    = "RENAME";

    public static final String CUT = "CUT";;

    public static final String COPY = "COPY";

    public static final String PASTE    = "PASTE";
    public static final String DELETE   = "DELETE";

    public static final String USER_FILTER  = "USER_FILTER";

    public static final String PROMOTION = "PROMOTION";

    public static final String REFRESH = "REFRESH";
	public static final String SHOW_HIDDEN_TYPES = "SHOW_HIDDEN_TYPES";
	public static final String FIND_REFERENCES = "FIND_REFERENCES";
	public static final String JGIT_PULL = "JGIT_PULL";
	public static final String JGIT_CHECKOUT = "JGIT_CHECKOUT";
	public static final String JGIT_COMMIT = "JGIT_COMMIT";

	/**
	 * Filled once by the static block at class initialization and only read afterwards. It is
	 * shared by all instances.
	 */
	private static final Map<String, Generator> m_factories = new HashMap<String, CommonActionFactory.Generator>();
    private static CommonActionFactory s_instance = null;
    
    /**
     * Returns a singleton instance of this factory.
     * @return a singleton instance of this factory.
     */
    public static ActionFactory getInstance() {
        // Lazy creation with no locking. The instance holds no state of its own, since all lookups
        // go through the static map.
        if (s_instance == null) {
            s_instance = new CommonActionFactory();
        }
        
        return s_instance;
    }
    
    @Override
    public IAction createAction(final String type, final ComponentTree tree) {
    	// The containsKey guard turns an unknown type into a null result instead of calling a
    	// missing generator. No null key is ever put, so a null type also returns null here.
    	if (m_factories.containsKey(type)) {
    		return m_factories.get(type).generateAction(tree);
    	}
    	return null;
    }
    
    /**
     * Creates a {@link JMenuItem} which wraps the generated Action, or returns null for an unknown name.
     */
    @Override
    public JMenuItem createMenuItem(final String actionName, final ComponentTree tree) {
    	// Callers must check for null, because an unknown name skips creating both the action and
    	// the menu item.
    	if (m_factories.containsKey(actionName)) {
    		// A new action and a new menu item are made per call.
    		return IActions.adapt( new JMenuItem(), m_factories.get(actionName).generateAction(tree));
    	}
    	return null;
    }

    static {
        // Runs once when the class is first initialized, so every key is registered before
        // getInstance or any lookup can run. A later put with the same key would replace the
        // earlier generator.
        m_factories.put(SHOW_HIDDEN_TYPES, new Generator() {
            @Override
			public Action generateAction(final ComponentTree tree) {
                return new ToggleHiddenResourcesAction( tree );
            }
        });

        m_factories.put(REFRESH, new Generator() {
            @Override
			public Action generateAction(final ComponentTree tree) {
                // Refresh is built from the tree's workbench window, selection provider and
                // application model, not from the tree itself.
                return new RefreshAction(tree.getWorkbenchWindow(), tree.getSelectionProvider(), tree.getApplicationModel());
            }
        });

        m_factories.put(EXPAND, new Generator() {
            @Override
			public Action generateAction(final ComponentTree tree) {
                return new ExpandAction(tree);
            }
        });

        m_factories.put(COLLAPSE, new Generator() {
            @Override
			public Action generateAction(final ComponentTree tree) {
                return new CollapseAction(tree);
            }
        });

        m_factories.put(FOLDER, new Generator() {
            @Override
			public Action generateAction(final ComponentTree tree) {
                // Folder creation reuses the generic NewNodeAction with a fixed node type string
                // and the folder label and name hint from FolderResource.
                return new NewNodeAction(tree, "grouping_resource", FolderResource.NEW_ACTION_LABEL, FolderResource.NEW_NAME_HINT);
            }
        });

        m_factories.put(OPEN, new Generator() {
            @Override
			public Action generateAction(final ComponentTree tree) {
                return new OpenAction(tree);
            }
        });

        m_factories.put(OPEN_WITH_TEST_EDITOR, new Generator() {
            @Override
			public Action generateAction(final ComponentTree tree) {
            	return new OpenWithAction(tree, "test_resource");
            }
        });

        m_factories.put(CLOSE, new Generator() {
            @Override
			public Action generateAction(final ComponentTree tree) {
                // Close takes the tree's workbench page as well as the tree.
                return new CloseAction(tree.getWorkBenchPage(), tree);
            }
        });

        m_factories.put(RENAME, new Generator() {
            @Override
			public Action generateAction(final ComponentTree tree) {
                return new RenameAction(tree);
            }
        });
		
        m_factories.put(CUT, new Generator() {
            @Override
			public Action generateAction(final ComponentTree tree) {
				return new CutAction(tree);
            }
        });
		
        m_factories.put(COPY, new Generator() {
            @Override
			public Action generateAction(final ComponentTree tree) {
				return new CopyAction(tree);
            }
        });
		
        m_factories.put(PASTE, new Generator() {
            @Override
			public Action generateAction(final ComponentTree tree) {
				return new PasteAction(tree);
			}
		});
		
        m_factories.put(DELETE, new Generator() {
            @Override
			public Action generateAction(final ComponentTree tree) {
				// The delete action is built from the project, the window frame and the selection
				// provider. It then gets a deletion predicate from ComponentTreeUtils for this
				// tree, set before the action is returned so it applies from its first use.
				DeleteAction<IComponentNode> action = new DeleteAction<IComponentNode>(tree.getProject(), tree.getWorkbenchWindow().getFrame(),tree.getSelectionProvider());
				action.setDeletionPredicate(ComponentTreeUtils.getDeletePredicate(tree));
                return action;
            }
        });

        m_factories.put(USER_FILTER, new Generator() {
            @Override
			public Action generateAction(final ComponentTree tree) {
            	return new TestFactoryPerspectiveFilterAction(tree);
            }
        });
        
        m_factories.put(PROMOTION, new Generator() {
            @Override
			public Action generateAction(final ComponentTree tree) {
                // Promotion takes the tree's workspace task context along with the tree.
                return new PromotionAction(tree.getWorkspaceTaskContext(), tree);
            }
        });
        
        m_factories.put(FIND_REFERENCES, new Generator() {
            @Override
			public IAction generateAction(final ComponentTree tree) {
                // From here on the generators declare IAction as their return type, matching
                // Generator. The earlier ones narrow it to Action, which the interface allows
                // through a covariant return.
                return new FindReferencesAction(tree);
            }
        });
        
        m_factories.put(JGIT_CHECKOUT, new Generator() {
            @Override
			public IAction generateAction(final ComponentTree tree) {
            	// Both Git actions take the window frame, the project and the selection provider,
            	// in that order.
            	JGitCheckoutCommandsAction action = new JGitCheckoutCommandsAction(tree.getWorkbenchWindow().getFrame(), tree.getProject(), tree.getSelectionProvider());                
                return action;
            }
        });
        
        m_factories.put(JGIT_COMMIT, new Generator() {
            @Override
			public IAction generateAction(final ComponentTree tree) {
                return new JGitCommitCommandsAction(tree.getWorkbenchWindow().getFrame(), tree.getProject(), tree.getSelectionProvider());
            }
        });

    }

    /**
     * Holds one factory method per map entry. Being private, it is implemented only by the
     * anonymous classes in the static block.
     */
    private static interface Generator {
        IAction generateAction(ComponentTree tree);
    }
}
