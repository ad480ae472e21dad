/*
 * Presents the schema sources of one schema type from a project as a tree, with radio buttons for
 * the namespace or path view and a combo box of filters above it. The tree model, the cell
 * renderer and the update handler share one ModelParams. The handler is registered with the
 * SchemaLibraryUpdateHandler singleton and keeps the tree in step as sources are added, changed or
 * removed, so dispose must be called to unregister it. Selection goes through a vetoing selection
 * model that consults allowSelection, and each accepted change is reported through
 * fireSelectionEvent.
 */
package com.talnoro.ghTester.schema.wizard.selection.project;

import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.SwingAbstractActionIActionWrapper;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.SchemaSourceIDMapper;
import com.talnoro.ghTester.schema.ui.SchemaLibraryComponent;
import com.talnoro.ghTester.schema.ui.SchemaLibraryUpdateHandler;
import com.talnoro.ghTester.schema.ui.SchemaLibraryUtils;
import com.talnoro.ghTester.schema.wizard.selection.AbstractSchemaSelectionPanel;
import com.talnoro.lang.Provider;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtree.VetoException;
import com.talnoro.utils.genericGUI.jtree.VetoTreeSelectionAdaptor;
import com.talnoro.utils.genericGUI.jtree.VetoTreeSelectionModel;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public abstract class ProjectSchemaSelectionPanel extends AbstractSchemaSelectionPanel {
	
	private final SchemaType sourceType;
	private final JTree schemaTree;
	private final String description;
	private final DefaultSchemaSourceTreeModel schemaSourceModel;
	/**
	 * Shared by the tree model and the renderer, so both look up sources in the same project and
	 * schema provider.
	 */
	private final ModelParams modelParams;
	/**
	 * Held so dispose can unregister the same instance that the constructor registered.
	 */
	private final SchemaLibraryUpdateHandler.UpdateHandler updateHandler;
	
	/**
	 * Lists every Filter constant; the combo model starts with the first of them selected.
	 */
	private final JComboBox filters = new JComboBox(new DefaultComboBoxModel(Filter.values()));
	/**
	 * Field initializers run before the constructor body, so both buttons exist by the time
	 * buildPanel and initState use them.
	 */
	private final JRadioButton namespaceButton = createViewRadioButton(View.Namespace);
	private final JRadioButton pathButton = createViewRadioButton(View.Path);
	
    public ProjectSchemaSelectionPanel(
			Project project, SchemaType sourceType, 
			String description, SchemaSourceIDMapper generator,
			final SchemaLibraryComponent libraryComponent, 
			Provider<IAction> deleteActionProvider, Action rebuildAction) {

        // Built first because the tree model and the renderer created below both take it.
        this.modelParams = new ModelParams(project, project.getSchemaProvider(), sourceType, generator);
        this.sourceType = sourceType;
        this.description = description;
        this.schemaSourceModel = new DefaultSchemaSourceTreeModel(modelParams);
    	// Each callback keeps the model and the selection in step: a removed ID only leaves the
    	// tree, while a changed or added ID is rebuilt or inserted and then selected.
    	this.updateHandler = new SchemaLibraryUpdateHandler.UpdateHandler() {

			@Override public void onRemoved(String id) {
				schemaSourceModel.removeSource(id);
			}

			@Override public void onChanged(String id) {
				schemaSourceModel.refreshSource(id);
				setSelectedSchemaSourceID(id);
			}

			@Override public void onAdded(String id) {
				schemaSourceModel.addSource(id);
				setSelectedSchemaSourceID(id);
			}

			@Override public void updateSelection(String id) {
				setSelectedSchemaSourceID(id);
				// Besides selecting locally, passes the ID to the library component with the two
				// other arguments left null.
				libraryComponent.setSchemaSelection(id, null, null);
			}
		};
		// Registered under getSchemaType, which reads sourceType, so this must come after that
		// assignment.
		SchemaLibraryUpdateHandler.getInstance().registerHandler(getSchemaType(), updateHandler);
        
        // Needs schemaSourceModel and modelParams, and must come before buildPanel, which places
        // the tree.
        this.schemaTree = createSchemaTree();

        buildPanel();
        
        initState();
        
        addListeners(deleteActionProvider, rebuildAction);
        
        GeneralGUIUtils.expandAllNodes(this.schemaTree);

        // Starts with nothing selected by taking the null branch of setSelectedSchemaSourceID.
        setSelectedSchemaSourceID(null);
    }

	/**
	 * Puts the model and both radio buttons on View.DEFAULT, so the display and the buttons agree
	 * from the start.
	 */
	private void initState() {
		this.schemaSourceModel.setView(View.DEFAULT);
		this.namespaceButton.setSelected(View.DEFAULT == View.Namespace);
		this.pathButton.setSelected(View.DEFAULT == View.Path);
	}

	@Override
    public final void setSelectedSchemaSourceID(String schemaID) {
		// A null ID clears the selection instead of looking up a path.
		if (schemaID == null) {
			schemaTree.getSelectionModel().clearSelection();
			return;
		}
		
		// If the model has no path for the ID, the current selection is left as it is.
		TreePath path = schemaSourceModel.getTreePath(schemaID);
        if (path != null) {
        	TreePath oldSelection = schemaTree.getSelectionPath();
        	schemaTree.setSelectionPath(path);
        	// Expands the ancestors so the selected row is actually shown.
        	schemaTree.makeVisible(path);
        	// When the path was already selected, fires the selection event explicitly so
        	// listeners still hear of the re-selection, such as the one onChanged makes after
        	// rebuilding a source.
        	if (oldSelection != null && oldSelection.equals(path)) {
        		fireSelectionEvent();
        	}
        }
    }
	
	/**
	 * Returns the ID of the first selected non-root leaf, in the order the selection model reports
	 * paths. Folder nodes are skipped, so selecting a folder and a leaf yields the leaf's ID,
	 * while no selection or only folders yields null.
	 */
	@Override
	public String getSelectedSchemaSourceID() {
		TreePath[] paths = schemaTree.getSelectionPaths();
		if (paths == null) {
			return null;
		}
		
		for (TreePath selectedPath : paths) {
			SchemaNode node = (SchemaNode) selectedPath.getLastPathComponent();
			if (node.isLeaf() && (!node.isRoot())) {
				return node.getSchemaId();
			}
		}

		return null;
	}
	
	/**
	 * Collects the IDs of all selected non-root leaves and skips folders; an empty selection gives
	 * an immutable empty list, not null.
	 */
	@Override
	public Collection<String> getSelectedSchemaSourceIDs() {
		TreePath[] paths = schemaTree.getSelectionPaths();
		if (paths == null) {
			return Collections.emptyList();
		}
		Collection<String> ids = new ArrayList<String>(paths.length);
		for (TreePath selectedPath : paths) {
			SchemaNode node = (SchemaNode) selectedPath.getLastPathComponent();
			if (node.isLeaf() && (!node.isRoot())) {
				ids.add(node.getSchemaId());
			}
		}
		return ids;
	}

	public final SchemaType getSchemaType() {
		return this.sourceType;
	}
	
	/**
	 * Used by UpdateTree after a view or filter change, so every node is expanded again.
	 */
	void showAllIds() {
		GeneralGUIUtils.expandAllNodes(schemaTree);
	}
	
	/**
	 * Until this runs, the singleton keeps the handler, and through it this panel, reachable and
	 * still reacting to library updates.
	 */
	public void dispose() {
		SchemaLibraryUpdateHandler.getInstance().unRegisterHandler(getSchemaType(), updateHandler);
	}
	
	private void buildPanel() {
		// One full-width column, with rows for the banner, a 5-pixel gap and the scroll pane,
		// which takes the remaining height.
		TableLayout layout = new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.FILL } });
		setLayout(layout);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		JPanel options = new JPanel();
		// Columns for the two radio buttons, the filter label and the combo box, with gaps of 5,
		// 10 and 5 pixels and a trailing filler that keeps them packed to the left.
		options.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL }, { TableLayout.PREFERRED } }));
		
		// Grouping makes the two view buttons mutually exclusive.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(namespaceButton);
		buttonGroup.add(pathButton);
		
		// Constraints name column,row cells of the layout above, so the gap columns stay empty.
		options.add(namespaceButton, "0,0");
		options.add(pathButton, "2,0");
		options.add(new JLabel(GHMessages.Filter_filters), "4,0");
		options.add(filters, "6,0");
		
		// The options and the tree share one panel, which is what gets scrolled
		JPanel schemas = new JPanel();
		schemas.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.FILL } }));
        schemas.add(options, "0,0");
        schemas.add(schemaTree, "0,2");

        schemaTree.setBorder(BorderFactory.createEtchedBorder());
        JScrollPane scrollPane = new JScrollPane(schemas);
        scrollPane.setBorder(null);
        
		// The banner fills row 0 and the scroll pane fills row 2, leaving row 1 as the gap.
		add(SchemaLibraryUtils.createBanner(description), "0,0");
		add(scrollPane, "0,2");
	}
	
	private JTree createSchemaTree() {
		JTree schemaTree = new JTree(schemaSourceModel);
		// Wraps the tree's own selection model so vetoable listeners can block a selection. The
		// mode below is set on the wrapper, which getSelectionModel now returns.
		VetoTreeSelectionModel vetoTreeSelectionModel = new VetoTreeSelectionModel(schemaTree.getSelectionModel());
		schemaTree.setSelectionModel(vetoTreeSelectionModel);
		// Discontiguous selection lets several sources be picked at once, which
		// getSelectedSchemaSourceIDs reports.
		schemaTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		// A JTree shows its renderer's tooltips only after it is registered with the tooltip
		// manager.
		ToolTipManager.sharedInstance().registerComponent(schemaTree);
		// The renderer gets the same params and model, so it can read the current view when
		// drawing labels.
		schemaTree.setCellRenderer(new SchemaNodeRenderer(modelParams, schemaSourceModel));
		return schemaTree;
	}
	
	/**
	 * Static so field initializers can call it. The button starts selected only for View.DEFAULT,
	 * and its action command is the constant's name, which UpdateTree turns back into a View with
	 * valueOf.
	 */
	private static JRadioButton createViewRadioButton(View view) {
		JRadioButton pathButton = new JRadioButton(view.toString(), view == View.DEFAULT);
		pathButton.setToolTipText(view.getTooltip());
		pathButton.setActionCommand(view.name());
		return pathButton;
	}
	
	private void addListeners(Provider<IAction> deleteActionProvider, Action rebuildAction) {
		// Each selection change the model accepts is passed on as the panel's selection event.
		schemaTree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override public void valueChanged(TreeSelectionEvent e) {
				fireSelectionEvent();
			}
		});

		VetoTreeSelectionModel selectionModel = (VetoTreeSelectionModel) schemaTree.getSelectionModel();
		// Throwing VetoException here is how allowSelection blocks a new selection path.
		selectionModel.addVetoableTreeSelectionListener(new VetoTreeSelectionAdaptor() {
			public void aboutToSetSelectionPath(TreePath path) throws VetoException {
				if (!allowSelection()) {
					throw new VetoException();					
				}
			}
		});
		
		// Both press and release are checked because platforms differ on which of them is the
		// popup trigger.
		schemaTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}

			private void maybeShowPopup(MouseEvent e) {
				// No popup is shown when there is no delete action to offer.
				if (deleteActionProvider == null || deleteActionProvider.get() == null) {
					return;
				}
				if (e.isPopupTrigger()) {
					// With one row or none selected, the row under the pointer becomes the
					// selection so the menu acts on it; a multiple selection is kept, and a click
					// on empty space changes nothing.
					if (schemaTree.getSelectionCount() < 2) {
						// select the row under the pointer, if we can
						TreePath path = schemaTree.getPathForLocation(e.getX(), e.getY());
						if (path != null) {
							schemaTree.setSelectionPath(path);
						}
					}
					// A fresh menu is built each time, holding the current delete action wrapped
					// as a Swing Action, then a separator and the rebuild action.
					JPopupMenu popup = new JPopupMenu();
					Action action = SwingAbstractActionIActionWrapper.wrap(deleteActionProvider.get());
					popup.add(action);
					popup.addSeparator();
					popup.add(rebuildAction);
					popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});

		// One listener serves the filter combo and both view buttons.
		UpdateTree l = new UpdateTree(this, schemaSourceModel);
		filters.addItemListener(l);
		namespaceButton.addActionListener(l);
		pathButton.addActionListener(l);
	}
	
	@Override
	public boolean canRebuild() {
		if (getSelectedSchemaSourceID() != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isReferencesSupported() {
		return true;
	}
	
	@Override
	public boolean isSourceSupported() {
		return true;
	}

	@Override
	public boolean isDocumentationSupported() {
		return true;
	}
	
	/**
	 * Applies a view or filter change. It reads the selected ID first, changes the model, expands
	 * every node and selects the same ID again, so the choice survives as long as the model still
	 * has a path for it.
	 */
	private static final class UpdateTree implements ItemListener, ActionListener {
		private final DefaultSchemaSourceTreeModel model;
		private final ProjectSchemaSelectionPanel selectionPanel;
		
		private UpdateTree(ProjectSchemaSelectionPanel selectionPanel, DefaultSchemaSourceTreeModel model) {
			this.selectionPanel = selectionPanel;
			this.model = model;
		}
		
		@Override public void itemStateChanged(ItemEvent e) {
			// A combo box reports the deselected old item as well as the newly selected one;
			// acting only on SELECTED applies each choice once.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				String schemaId = selectionPanel.getSelectedSchemaSourceID();
				model.setFilter((Filter) e.getItem());
				selectionPanel.showAllIds();
				selectionPanel.setSelectedSchemaSourceID(schemaId);
			}
		}
		
		@Override public void actionPerformed(ActionEvent e) {
			String schemaId = selectionPanel.getSelectedSchemaSourceID();
			// The action command is the View name set in createViewRadioButton.
			model.setView(View.valueOf(e.getActionCommand()));
			selectionPanel.showAllIds();
			selectionPanel.setSelectedSchemaSourceID(schemaId);
		}
	}
	
}
