/*
 * Shows a test suite's scenario hierarchy as a tree table whose nodes hold either Scenario objects
 * or ResourceReferences, and provides the editing actions for it. The constructor sets up drag and
 * drop through a transfer handler, key bindings and mouse handlers. It also registers a listener
 * on the project's application model so that moved, renamed or removed items refresh the
 * references held in the tree. Actions are built lazily on first request and cached in fields, so
 * the context menu, key bindings and outside callers share the same instances. Query methods walk
 * the tree, and the models of nested test suites, to collect test references, operation IDs and
 * monitorable dependencies; dispose detaches the model listener.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.eclipse.jface.action.SwingAbstractActionIActionWrapper;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IActionBars;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListeners;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.component.ui.actions.ResourceSelection;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.editableresources.registry.EditableResourcePropertyCache;
import com.talnoro.ghTester.gui.CollapseAllAction;
import com.talnoro.ghTester.gui.ExpandAllAction;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.resourceviewer.probetree.OperationDependencyUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.licence.Product;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.talnoro.utils.genericGUI.PopupAdapter;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

@SuppressWarnings("serial")
public class ScenarioTree extends JTreeTable {
    /**
     * Used for cells the model reports as not editable: it passes an empty string instead of the
     * real value, so the cell shows nothing but still paints selection and focus.
     */
    private static final TableCellRenderer BLANK_RENDERER = new DefaultTableCellRenderer() {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column); //$NON-NLS-1$
		}
	};
    private final Project m_project;
    /**
     * Full component tree model, kept apart from the tree's own model and handed to the
     * scenario-editing and test-adding actions.
     */
    private final ComponentTreeModel m_unfilteredModel;
    /**
     * ID of the suite being edited; the transfer handler and the add-test action both receive it.
     */
    private final String m_testSuiteID;
    /**
     * This field and the action fields below stay null until their getter is first called.
     */
    private EditScenarioAction m_editScenarioAction;
    private Action m_openAction;
    private Action m_addScenarioAction;
    private AddTestResourcesAction m_addTestAction;
    private RemoveAction m_removeAction;
    /**
     * Both fields hold EnableAction instances; the boolean given to the constructor picks
     * disabling (false) or enabling (true).
     */
    private EnableAction m_disableAction;
    private EnableAction m_enableAction;
    private Action m_expandAction;
    private Action m_collapseAction;


    private MoveAction m_moveUpAction;
    private MoveAction m_moveDownAction;
    private final ApplicationModelUIStateModel m_stateModel;
	private ScenarioPasteAction m_pasteAction;
	/**
	 * May be null, in which case no global paste handler is registered with the workbench.
	 */
	private final IActionBars m_actionBars;

	/**
	 * Kept so dispose removes exactly the wrapped instance that was added.
	 */
	private final IApplicationModelListener m_listener;
	private final IWorkbenchWindow m_window;

    /**
     * Every field is assigned before X_setActions runs, because that method reads m_actionBars and
     * the actions it builds use the window, project and models.
     */
    public ScenarioTree(IWorkbenchWindow window, TreeTableModel model, Project project,
    		String testSuiteID, ComponentTreeModel unfilteredModel,
    		ApplicationModelUIStateModel stateModel, IActionBars actionBars)  {
        super( model );
        m_window = window;
        m_project = project;
        m_testSuiteID = testSuiteID;
        m_unfilteredModel = unfilteredModel;
        m_stateModel = stateModel;
		m_actionBars = actionBars;
        // Drops use INSERT_ROWS mode, so they land between rows rather than on a row.
        setTransferHandler( new ScenarioTreeTransferHandler( testSuiteID ) );
        
        setDragEnabled( true );
        setDropMode( DropMode.INSERT_ROWS );

        // Column 1 takes the default header renderer, is sized to fit, and gets a minimum width of
        // 0 so the user can shrink it completely.
        final TableColumn continueCol = getColumnModel().getColumn( 1 );
        continueCol.setHeaderRenderer( (getTableHeader().getDefaultRenderer()) );
        continueCol.sizeWidthToFit();
        continueCol.setMinWidth( 0 );

        getTree().setShowsRootHandles( false );
        getTree().setCellRenderer( new ScenarioTreeRenderer( project ) );
        // With toggling moved to three clicks, a double click goes only to mouseClicked (edit a
        // scenario or open a resource) and does not also expand or collapse the node.
        getTree().setToggleClickCount( 3 );

        X_setActions();
        
        // Wrapped so events arrive on the event dispatch thread, where changing the tree model is
        // allowed.
        m_listener = IApplicationModelListeners.inEventDispatchThread(new IApplicationModelListener() {

			@Override
			public void applicationItemEvent(ApplicationModelEvent event) {
				X_processEvent(event);
			}
		});
        
        // Subscribes for all items, but only to the three event types that X_processEvent handles.
        m_project.getApplicationModel().addListener(
				m_listener,
				EnumSet.of(ApplicationModelEventType.ITEM_MOVED,
						ApplicationModelEventType.ITEM_RENAMED,
						ApplicationModelEventType.ITEM_REMOVED),
				IApplicationModel.ALL_ITEMS);
        
                
        // Registration makes the shared tooltip manager query this component for tooltips.
        ToolTipManager.sharedInstance().registerComponent( this );
    }
    
    /**
     * Must be called when the view goes away; until then the application model still holds the
     * listener and, through it, this tree.
     */
    public void dispose(){
    	m_project.getApplicationModel().removeListener(m_listener);
    }

    /**
     * Each call wraps the current root in a fresh TestSuiteModel.
     */
    public TestSuiteModel getValue() {
        return new TestSuiteModel( getTreeModel().getRoot() );
    }

    /**
     * The cast requires the tree's model to be a ScenarioTreeModel.
     */
    public ScenarioTreeModel getTreeModel() {
    	  return (ScenarioTreeModel) getTree().getModel();
    }

    /**
     * Objects are inserted in list order at consecutive indices, so they keep their order: a start
     * index of 2 with three objects fills positions 2, 3 and 4. The parallel warning is
     * informational only and insertion still goes ahead.
     */
    public final void addNodes( NodeAdditionStrategy strategy ) {
    	ScenarioTreeNode parentNode = strategy.getParentNode();

        Scenario scenario = X_getScenario( parentNode );

        if ( strategy.addsContainer() && scenario.isRunInParallel() ) {
            X_showParallelWarning( scenario );
        }

        List< ? > userObjects = strategy.selectUserObjects();
        int index = strategy.getIndex();

        for (int i = 0; i < userObjects.size(); i++) {
            X_addNode( parentNode, userObjects.get( i ), index + i );
        }
    }

    /**
     * The edit action is returned when the selected row is a scenario and the open action
     * otherwise, so the context menu entry follows the selection.
     */
    public Action getOpenAction() {
    	if ( X_isScenarioSelected() ) {
    		return X_getEditScenarioAction();
    	} else {
    		return X_getOpenAction();
    	}
    }

    /**
     * The workbench OpenAction is wrapped as a Swing Action with the same icon; the resources it
     * opens come from ScenarioTreeResourceSelection.
     */
    private Action X_getOpenAction() {
    	if ( m_openAction == null ) {
    		OpenAction openAction = new OpenAction( m_window, new ScenarioTreeResourceSelection() );
    		m_openAction = new SwingAbstractActionIActionWrapper(openAction, openAction.getIcon());
    		m_openAction.putValue( Action.SHORT_DESCRIPTION, GHMessages.ScenarioTree_open );
    	}
    	return m_openAction;
    }

    private EditScenarioAction X_getEditScenarioAction() {
    	if ( m_editScenarioAction == null ) {
    		m_editScenarioAction = new EditScenarioAction(m_window, this, m_project, m_unfilteredModel );
    	}
    	return m_editScenarioAction;
    }

    public Action getAddScenarioAction() {
    	if ( m_addScenarioAction == null ) {
    		m_addScenarioAction = new AddScenarioAction(
    		        m_window,
					this, m_project, m_unfilteredModel );
    	}
    	return m_addScenarioAction;
    }

    /**
     * Limited to the three resource types listed; the icon is the default icon for test_resource.
     */
    public AddTestResourcesAction getAddTestAction() {
    	if ( m_addTestAction == null ) {

    	    m_addTestAction = new AddTestResourcesAction(m_project,
    	    		m_unfilteredModel, m_stateModel,m_testSuiteID,
    	    		this, GHMessages.ScenarioTree_addTest,
    		    	GeneralGUIUtils.getIcon( EditableResourceManagerUtils.getDefaultIconURL("test_resource") ),
    		    	"test_resource", //$NON-NLS-1$
    		    	"test_suite_resource", //$NON-NLS-1$
    		    	"performance_test_resource"); //$NON-NLS-1$
    	}
    	return m_addTestAction;
    }

    public RemoveAction getRemoveAction() {
    	if ( m_removeAction == null ) {
    		m_removeAction = new RemoveAction( this );
    	}
    	return m_removeAction;
    }

    /**
     * The first call builds the action, and later calls refresh it so that its enabled state
     * matches the current selection each time the menu is built.
     */
    public EnableAction getDisableAction() {
        if( m_disableAction == null ) {
            m_disableAction = new EnableAction( this, GHMessages.ScenarioTree_DisableAction, false );
        }
        else {
            m_disableAction.refreshActionState();
        }
        return m_disableAction;
    }

    /**
     * Same lazy build and refresh pattern as getDisableAction, with enabling set to true.
     */
    public EnableAction getEnableAction() {
        if( m_enableAction == null ) {
            m_enableAction = new EnableAction( this, GHMessages.ScenarioTree_EnableAction, true );
        }
        else {
            m_enableAction.refreshActionState();
        }
        return m_enableAction;
    }

    public Action getExpandAction() {
    	if ( m_expandAction == null ) {
    		m_expandAction = new ExpandAllAction( getTree() );
    	}
    	return m_expandAction;
    }

    public Action getCollapseAction() {
    	if ( m_collapseAction == null ) {
    		m_collapseAction = new CollapseAllAction( getTree() );
    	}
    	return m_collapseAction;
    }

    /**
     * The final true marks this as the upward move; getMoveDownAction passes false.
     */
    public MoveAction getMoveUpAction() {
    	if ( m_moveUpAction == null ) {
    		m_moveUpAction = new MoveAction( this, GHMessages.ScenarioTree_moveUp, GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/Up16.gif" ), true ); //$NON-NLS-1$
    	}
    	return m_moveUpAction;
    }

    public MoveAction getMoveDownAction() {
    	if ( m_moveDownAction == null ) {
    		m_moveDownAction = new MoveAction( this, GHMessages.ScenarioTree_moveDown, GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/Down16.gif" ), false ); //$NON-NLS-1$
    	}
    	return m_moveDownAction;
    }

	/**
	 * One instance serves both the workbench paste handler and the Ctrl+V key binding.
	 */
	private ScenarioPasteAction X_getPasteAction() {
		if (m_pasteAction == null) {
			m_pasteAction = new ScenarioPasteAction();
		}
		return m_pasteAction;
	}


    ///////////////////////////////////////////////////////////////////////////
    // private methods
    ///////////////////////////////////////////////////////////////////////////

    private Scenario X_getScenario( final ScenarioTreeNode node ) {
        // Gives null for any node that does not hold a Scenario, for example one holding a
        // ResourceReference.
        Scenario ret = null;

        Object userObject = node.getUserObject();
        if ( userObject instanceof Scenario ) {
            ret = (Scenario) userObject;
        }

        return ret;
    }

    /**
     * Expanding the parent and selecting the row are deferred with invokeLater so that they run
     * after the tree has handled the insertion and updated its rows. The parent is expanded first
     * so that getRowForPath finds a visible row. When several nodes are added, each posts its own
     * runnable, so the last node added ends up selected.
     */
    private void X_addNode( final ScenarioTreeNode parent, final Object userObject, final int index ) {
        TreePath path = getTreeModel().insert( parent, new ScenarioTreeNode( userObject ), index );
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getTree().expandPath( path.getParentPath() );
                final int row = getTree().getRowForPath( path );
                getSelectionModel().setSelectionInterval( row, row );
            }
        });
    }

    /**
     * Only warns; it does not block the insertion that follows.
     */
    private void X_showParallelWarning( final Scenario scenario ) {
        JOptionPane.showMessageDialog( GeneralGUIUtils.getWindowForParent( this ),
        								MessageFormat.format( GHMessages.ScenarioTree_containingScenario, scenario.getName()),
                                     GHMessages.ScenarioTree_scenarioSetting,
                                     JOptionPane.WARNING_MESSAGE );
    }

    /**
     * Gets the test resources that are direct children of a scenario
     *
     * @param scenario
     *            The scenario to get descendants of
     * @return a non null set of child test resources
     */
    public Set<ResourceReference> getDescendantTestIDs( final Scenario scenario ) {
    	// A null node is handled by the helper, which returns early and leaves the result empty.
    	DefaultMutableTreeNode scenarioNode = getTreeModel().getNode(scenario);

        List< ResourceReference > resources = new ArrayList< ResourceReference >();
        X_getDescendantTestIDs( scenarioNode, resources );

        // Now make sure we have no ResourceReferences to the same one twice
        return new HashSet< ResourceReference >( resources );
    }

    /**
     * Scans only direct children, with no recursion. A reference is kept only when the application
     * model types it as test_resource, so suites and performance tests are skipped. Duplicates
     * collected here are removed by the caller's HashSet.
     */
    private void X_getDescendantTestIDs( final DefaultMutableTreeNode scenarioNode, final List<ResourceReference> runnableIds ) {
        if ( scenarioNode == null ) {
        	return;
        }

        Enumeration< TreeNode > children = scenarioNode.children();
        while ( children.hasMoreElements() ) {
        	DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
            Object userObject = child.getUserObject();

            if ( userObject instanceof ResourceReference ) {
            	ResourceReference r = (ResourceReference) userObject;
                if ( "test_resource".equals( m_project.getApplicationModel().getItemType( r.getResourceID() ) ) ) { //$NON-NLS-1$
                    runnableIds.add( r );
                }
            }
        }
    }

    public Set<String> getDescendantOperationIDs(final Scenario scenario) {
        // A LinkedHashSet keeps IDs in the order they are first found and drops repeats.
        Set<String> descendantOperationIDs = new LinkedHashSet<String>();

        DefaultMutableTreeNode scenarioTreeNode = getTreeModel().getNode(scenario);
        if (scenarioTreeNode != null) {
        	// One visited set is shared across the whole walk, so each resource ID is processed
        	// once. This also stops a suite that contains itself, directly or through another
        	// suite, from recursing forever.
        	Set<String> visitedResources = new LinkedHashSet<String>();
            X_addDescendantOperations(descendantOperationIDs, scenarioTreeNode, visitedResources);
        }

        return descendantOperationIDs;
    }

    /**
     * Adds the Id of the parent operation of each resource under the node to
     * the set. If a resource is a test suite then the operations of its
     * contents are added as well.
     *
     * @param operationIDs
     *            accumulates the IDs of operations
     * @param node
     *            The tree node to search
     * @param visitedResources
     *            IDs of resources already processed
     */
    private void X_addDescendantOperations(final Set<String> operationIDs, final DefaultMutableTreeNode node, final Set<String> visitedResources) {
    	// Recurses through any node that has children or does not hold a ResourceReference, such
    	// as scenarios and the root; only childless reference nodes are resolved.
    	if ((node.getChildCount() != 0) || !(node.getUserObject() instanceof ResourceReference)){
        	Enumeration<TreeNode> children = node.children();
        	while (children.hasMoreElements()) {
        		X_addDescendantOperations(operationIDs, (DefaultMutableTreeNode) children.nextElement(), visitedResources);
        	}
        } else {
            ResourceReference ref = (ResourceReference)node.getUserObject();
        	String id = ref.getResourceID();
        	// add returns false for an ID already seen, so a repeated reference is skipped.
        	if (visitedResources.add(id)) {

        		IApplicationModel model = m_project.getApplicationModel();
        		// For a nested suite, its own model root is walked with the same sets, merging its
        		// operations in; if no resource is found, that walk is skipped.
        		if ("test_suite_resource".equals(model.getItemType(id))) { //$NON-NLS-1$
        			TestSuiteResource ts = (TestSuiteResource) model.getEditableResource(id);
        			if (ts != null) {
        				X_addDescendantOperations(operationIDs, ts.getModel().getRoot(), visitedResources);
        			}
        		}

	    		// The resource's own ancestor operation is added as well, suites included; a null
	    		// result adds nothing.
	    		String opID = OperationDependencyUtils.getAncestorOperationID( model, id );
	    		if ( opID != null ) {
	    			operationIDs.add(opID);
	    		}
        	}
        }
	}

    /**
     * Get the final dependency set for this scenario.
     * @param scenario
     */
    public Set<String> getMonitorableDependencies(Scenario scenario, Set<String> descendantOperationIDs) {
    	// Dependencies of every operation are gathered into one ordered set, so a shared
    	// dependency appears once; an empty input gives an empty set.
    	Set<String> dependentSet = new LinkedHashSet<String>();

    	IApplicationModel model = m_project.getApplicationModel();
        EditableResourcePropertyCache cache = m_project.getEditableResourcePropertyCache();
        for (String operationID: descendantOperationIDs) {
            OperationDependencyUtils.addMonitorableDependencies(model, operationID, cache, dependentSet);
		}
        return dependentSet;
    }

    public ScenarioTreeNode getSelectedContainerNode() {
	        // Returns the scenario node itself, or the parent of a resource row, based on the
	        // first selected row; returns null when nothing is selected or the row holds anything
	        // else.
	        ScenarioTreeNode parent = null;
	        if ( getSelectedRow() != -1 ) {
	            ScenarioTreeNode node = (ScenarioTreeNode) getValueAt( getSelectedRow(), 0 );
	            Object userObject = node.getUserObject();
	            if ( userObject instanceof Scenario ) {
	                parent = node;
	            } else if ( userObject instanceof ResourceReference ) {
	            	parent = (ScenarioTreeNode) node.getParent();
	            }
	        }
	        return parent;
    }

    private void X_setActions() {
    	// The bindings below fire only while the table has focus. Enter edits only a single
    	// selected scenario row and ignores resource rows.
    	KeyStroke enter = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 );
        getInputMap( JComponent.WHEN_FOCUSED ).put( enter, "edit scenario" ); //$NON-NLS-1$
        getActionMap().put( "edit scenario", new AbstractAction() { //$NON-NLS-1$
            public void actionPerformed( java.awt.event.ActionEvent e ) {
                if ( getSelectedRowCount() == 1 ) {
                    ScenarioTreeNode treeNode = (ScenarioTreeNode) getValueAt( getSelectedRow(), 0 );
                    if ( treeNode.getUserObject() instanceof Scenario ) {
                        X_getEditScenarioAction().editScenario();
                    }
                }
            }
        } );

        // Delete runs the remove action whenever at least one row is selected.
        KeyStroke delete = KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 );
        getInputMap( JComponent.WHEN_FOCUSED ).put( delete, "delete selection" ); //$NON-NLS-1$
        getActionMap().put( "delete selection", new AbstractAction() { //$NON-NLS-1$
            public void actionPerformed( java.awt.event.ActionEvent e ) {
                if ( getSelectedRowCount() > 0 ) {
                    getRemoveAction().remove();
                }
            }
        } );
        
		// Registered under the standard paste ID so the workbench's Paste command is routed to
		// this tree.
		if (m_actionBars != null) {
			m_actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), X_getPasteAction());
		}
		
		// Ctrl+V does nothing when no row is selected.
		KeyStroke paste = KeyStroke.getKeyStroke( KeyEvent.VK_V, KeyUtils.getPortableControlDownMask());
        getInputMap( JComponent.WHEN_FOCUSED ).put( paste, "paste nodes" ); //$NON-NLS-1$
        getActionMap().put( "paste nodes", new AbstractAction() { //$NON-NLS-1$
            public void actionPerformed( java.awt.event.ActionEvent e ) {
                if ( getSelectedRowCount() > 0 ) {
                	X_getPasteAction().paste(e);                   
                }
            }
        } );

        // Popup triggers open the context menu. A left double click on a single selected row edits
        // a scenario or opens a resource.
        addMouseListener( new PopupAdapter() {
        	protected void popupPressed( final java.awt.event.MouseEvent e ) {
        		X_showContextMenu( e );
        	}

			@Override
			public void mouseClicked( java.awt.event.MouseEvent e ) {
                if ( e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton( e ) ) {
                    if ( getSelectedRowCount() == 1 ) {
                    	DefaultMutableTreeNode treeNode =  (ScenarioTreeNode) getValueAt( getSelectedRow(), 0 );
                        if ( treeNode.getUserObject() instanceof Scenario ) {
                        	X_getEditScenarioAction().editScenario();
                        } else if ( treeNode.getUserObject() instanceof ResourceReference ) {
                        	// No event is passed; the open action was built with
                        	// ScenarioTreeResourceSelection and reads the tree selection itself.
                        	X_getOpenAction().actionPerformed( null );
                        }
                    }
                }
			}
        } );
    }

    /**
     * The menu is rebuilt on each popup, while the getters reuse the cached actions and refresh
     * the enable and disable actions. The JMenu serves only to supply its popup.
     */
    private void X_showContextMenu( final java.awt.event.MouseEvent e ) {
        JMenu menu = new JMenu();
        menu.add( getAddScenarioAction() );
        menu.add( getAddTestAction() );
        menu.addSeparator();
        menu.add( getOpenAction() );
        menu.addSeparator();
        menu.add( getMoveUpAction() );
        menu.add( getMoveDownAction() );
        menu.addSeparator();
        menu.add( getEnableAction() );
        menu.add( getDisableAction() );
        menu.addSeparator();
        menu.add( getRemoveAction() );
        
        menu.getPopupMenu().show( this, e.getX(), e.getY() );

}

	private boolean X_isScenarioSelected() {
		// Checks only the first selected row; the instanceof guard makes any value that is not a
		// node count as false.
		if ( getValueAt( getSelectedRow(), 0 ) instanceof ScenarioTreeNode ) {
			ScenarioTreeNode node = (ScenarioTreeNode) getValueAt( getSelectedRow(), 0 );

			return node.getUserObject() instanceof Scenario;
		}
		return false;
	}

	// Refreshes references to items that were removed, renamed or moved
	private void X_processEvent(ApplicationModelEvent event) {
		// Events without an item are ignored. All three subscribed types are treated alike,
		// refreshing every reference to the item's ID.
		IApplicationItem item = event.getItem();
		if (item != null) {
			switch (event.getType()) {
			case ITEM_REMOVED:
			case ITEM_RENAMED:
			case ITEM_MOVED:
				ScenarioTreeUtils.updateResourceReference(getTreeModel(), m_project.getApplicationModel(), item.getID());
				break;
			default:
				break;
			}
		}
	}

	@Override
    public TableCellRenderer getCellRenderer(final int row, final int column) {
	    // Editable cells keep the normal renderer, and every other cell is drawn blank.
	    if (getModel().isCellEditable(row, column)) {
	        return super.getCellRenderer(row, column);
	    } else {
	        return BLANK_RENDERER;
	    }
	};

	/**
	 * Gives OpenAction the IDs of selected resource-reference nodes and skips scenario nodes.
	 * Performance test references are included only when the current product reports performance
	 * tests.
	 */
	private final class ScenarioTreeResourceSelection implements ResourceSelection {
		@Override
		public List<String> getSelectedResourceIDs() {
			List<String> resourceIDs = new ArrayList<String>();
            for( TreePath selectedPath : getTree().getSelectionPaths() ) {
                ScenarioTreeNode scenarioTreeNode = (ScenarioTreeNode) selectedPath.getLastPathComponent();
                if ( !( scenarioTreeNode.getUserObject() instanceof ResourceReference ) ) {
                    continue;
                }
                ResourceReference resourceReference = (ResourceReference) scenarioTreeNode.getUserObject();
                if ( Product.getProduct().hasPerformanceTests() || ! resourceReference.getResourceType().equals( "performance_test_resource" ) ) {//$NON-NLS-1$
                    resourceIDs.add(resourceReference.getResourceID());
                }
            }
            return resourceIDs;
		}

		@Override
		public boolean isSelectionEmpty() {
			return getTree().isSelectionEmpty();
		}
	}

	/**
	 * Supplies what addNodes inserts: the parent node, the first index and the objects in order;
	 * addsContainer returning true triggers the parallel-scenario check.
	 */
	public interface NodeAdditionStrategy {
    	boolean addsContainer();
    	ScenarioTreeNode getParentNode();
    	int getIndex();
    	List<? extends Object> selectUserObjects();
    }

    ///////////////////////////////////////////////////////////////////////////
    // The paste Action
    ///////////////////////////////////////////////////////////////////////////
	private class ScenarioPasteAction extends com.talnoro.eclipse.jface.action.Action {
		/**
		 * Gets a fixed ID, localized text and tooltip, and the shared paste icon, and starts
		 * enabled.
		 */
		public ScenarioPasteAction() {
			setId("scenario.paste.action");
			setText(GHMessages.ScenarioTree_paste);
			setToolTipText(GHMessages.ScenarioTree_pasteToSelection);
			ImageIcon icon = ImageRegistry.getImage(SharedImages.PASTE);
			setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));
			setEnabled(true);
		}

		@Override
		public void run() {
			throw new RuntimeException();
		}

		/**
		 * The workbench passes its event here, and it is forwarded to paste.
		 */
		@Override
		public void runWithEvent(ActionEvent event) {
			paste(event);
        }
		
		/**
		 * The event's source is replaced with this tree because Swing's paste action picks the
		 * target component from the source and pastes through that component's transfer handler,
		 * here ScenarioTreeTransferHandler. The caller's event object is changed as a result.
		 */
		public void paste(ActionEvent event) {
			event.setSource(ScenarioTree.this);
			TransferHandler.getPasteAction().actionPerformed(event);
		}
	}
}
