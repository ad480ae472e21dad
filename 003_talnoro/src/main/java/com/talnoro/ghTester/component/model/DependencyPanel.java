/*
 * Swing panel for editing the list of IDs an operation depends on directly, with a second,
 * read-only list below it that shows everything those IDs reach in turn. The constructor builds
 * two list models, lays them out in a vertical split, wires the button and list listeners,
 * registers a listener with the project's application model, and then loads the starting value.
 * Every change to the direct model marks the editor dirty and rebuilds the implicit list, which is
 * also rebuilt when a listed item changes in the application model. Callers must call dispose, or
 * the application-model listener stays registered.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListeners;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelTypeExtensionRegistry;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.component.ui.ValidSelectionStrategy;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionModel;
import com.talnoro.ghTester.gui.resourceviewer.probetree.OperationDependencyUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel which allows the user to determine what components this component depends on.
 * <p>
 * Uses a container/leaf tree model.  On clicking 'add', a dialog pops up providing
 * a tree browser for the dependency selection.
 */
public class DependencyPanel extends JPanel {

    /**
     * This command is run when the user tries to delete an depenency.
     * <p>The command should return true, if the deletion is to continue, else the dependency will
     * stay in place.
     */
    public interface DeleteConfirmationCommand {
	
	/**
	 * Run the confirmation command, which should confirm the dependency
	 * 
	 * @return true, if the dependency should be removed.
	 */
	public boolean executeConfirmationCommand(String dependencyID);
	
    }
    /**
     * View over m_directDependecyModel, limited to a single selection so that Remove always acts
     * on one index.
     */
    private final JList m_dependencyList;
    private final JButton m_jbAdd = new JButton(GHMessages.DependencyPanel_add);
    private final JButton m_jbRemove = new JButton(GHMessages.DependencyPanel_remove);
    private final Project m_project;
    private final MessagingOperationEditorPropertyChangeSupport m_changeSupport;
    private final String m_operationID;
    /**
     * Holds the explicit dependency IDs as strings; getValue reads it and
     * X_updateImplicitReferences builds the implicit list from it.
     */
    private final DefaultListModel m_directDependecyModel;
    /**
     * Never edited by the user; X_updateImplicitReferences empties and refills it on every
     * rebuild.
     */
    private final DefaultListModel m_indirectDependencyModel;
    private final JList m_implicitDependencyList;
    private final ResourceSelectionModel m_resourceSelectionModel;
    /**
     * Stays null until setDeleteConfirmationCommand is called, and while it is null the Remove
     * button removes nothing.
     */
    private DeleteConfirmationCommand m_deleteConfirmCommand;
    private final ApplicationModelTypeExtensionRegistry m_applicationModelTypeExtensionRegistry = ApplicationModelTypeExtensionRegistry.getInstance();

    /** if a referenced item changes, refresh the model of implicit references */
    private final IApplicationModelListener m_referencedResourceRefresher = IApplicationModelListeners.inEventDispatchThread(new IApplicationModelListener(){
        @Override
		public void applicationItemEvent(ApplicationModelEvent event) {
	    String id = event.getItem().getID();
	    // Only changes to an item already shown in either list trigger a rebuild; changes to
	    // unrelated items are ignored.
	    if ( m_directDependecyModel.contains(id) || m_indirectDependencyModel.contains(id)){
		X_updateImplicitReferences();
	    }
	}

    });

    /**
     * Order matters: the models must exist before the lists, and setValue runs last so the data
     * listener added in X_setActions sees the load. A value of two IDs gives two intervalAdded
     * events, so two dirty notifications and two rebuilds of the implicit list.
     */
    public DependencyPanel(Project project, ResourceSelectionModel resourceSelectionModel,String operationID, MessagingOperationEditorPropertyChangeSupport changeSupport, Collection<? extends String> value) {
	super();
	m_project = project;
	m_resourceSelectionModel = resourceSelectionModel;
	m_operationID = operationID;
	m_changeSupport = changeSupport;
	m_directDependecyModel = new DefaultListModel();
	m_indirectDependencyModel = new DefaultListModel();
	m_dependencyList = new JList(m_directDependecyModel);
	// One renderer instance is shared by both lists.
	DependencyListRenderer renderer = new DependencyListRenderer(m_project);
	m_dependencyList.setCellRenderer(renderer);
	m_dependencyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	m_implicitDependencyList = new JList(m_indirectDependencyModel);
	m_implicitDependencyList.setCellRenderer(renderer);
	X_layoutGUI();
	// Runs before any selection exists, so Remove starts disabled.
	X_buildState();
	X_setActions();
	X_installListeners();
	setValue(value);
    }

    /**
     * Return the dependencies held in this panel
     * 
     * @return a list of component IDs.
     */
    public List<String> getValue() {
	// The list's model is m_directDependecyModel, so this returns a fresh copy of the explicit
	// IDs; changing the result leaves the panel unchanged.
	List<String> ret = new ArrayList<String>();
	for (int i = 0; i < m_dependencyList.getModel().getSize(); i++) {
	    ret.add(m_dependencyList.getModel().getElementAt(i).toString());
	}
	return ret;
    }

    /**
     * Set the dependencies for this panel
     * 
     * @param dependencies
     *            a list of component IDs
     */
    public void setValue(Collection<? extends String> dependencies) {
	// Null is treated as an empty collection, and duplicates in the input are kept here, unlike in
	// addDependency.
	m_directDependecyModel.clear();
	if (dependencies != null) {
	    for (String dep : dependencies) {
		m_directDependecyModel.addElement(dep);
	    }
	}
    }
    
    public void addDependency(String depID) {
	// Skips IDs already present, so repeated calls add an ID only once.
	if(!m_directDependecyModel.contains(depID)) {
	    m_directDependecyModel.addElement(depID);
	}
    }
    
    /**
     * Remove the specified dependency if present 
     * @param depID the dependency ID to remove
     */
    public void removeDependency(String depID) {
	// Removes only the first match and does nothing if the ID is absent; the confirmation command
	// is not consulted here, only by the Remove button.
	m_directDependecyModel.removeElement(depID);
    }
    /**
     * Set the command to be run prior to deleting
     * 
     * @param command
     *            the command to be run
     * @see DeleteConfirmationCommand
     */
    public void setDeleteConfirmationCommand(DeleteConfirmationCommand command) {
	m_deleteConfirmCommand = command;
    }

    /**
     * Removes the listener added by X_installListeners in the constructor.
     */
    public void dispose() {
	X_uninstallListeners();
    }

    private void X_installListeners() {
	// Subscribes only to ITEM_CHANGED events, for every item in the model.
	m_project.getApplicationModel().addListener(
		m_referencedResourceRefresher,
		EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED),
		IApplicationModel.ALL_ITEMS);
    }

    private void X_uninstallListeners() {
	m_project.getApplicationModel().removeListener(m_referencedResourceRefresher);
    }

    private JPanel X_getExplicitReferencePanel() {
	JPanel ret = new JPanel();

	// One column that fills the width; the rows are the list filling the height, a 5 pixel gap and
	// the button row at its preferred height, so "0,2" below places the buttons in the third row.
	double[][] size = {
		{ TableLayout.FILL },
		{ TableLayout.FILL, 5,
			TableLayout.PREFERRED }
	};
	ret.setLayout(new TableLayout(size));

	JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	buttons.add(m_jbAdd);
	buttons.add(m_jbRemove);
	ret.add(new JScrollPane(m_dependencyList), "0,0");
	ret.add(buttons, "0,2");
	return ret;
    }

    private JPanel X_getImplicitReferencePanel() {
	JPanel ret = new JPanel(new BorderLayout());
	ret.add(new JScrollPane(m_implicitDependencyList), BorderLayout.CENTER);
	return ret;
    }

    private void X_layoutGUI() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
	
		// In a vertical split the "left" and "right" constraints place the components in the top
		// and bottom halves.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.add(X_getExplicitReferencePanel(), "left");
		splitPane.add(X_getImplicitReferencePanel(), "right");
		add(splitPane, BorderLayout.CENTER);
    }

    private void X_setActions() {

	m_dependencyList.addListSelectionListener(new ListSelectionListener() {

	    @Override
		public void valueChanged(ListSelectionEvent e) {
		// Enables Remove only while a row is selected.
		X_buildState();
	    }

	});

	m_jbAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final List<String> unselectableNodes = getValue();
                // Adding to the copy from getValue leaves the model untouched; the current
                // dependencies plus the operation itself become unselectable, which blocks
                // duplicates and self-dependency.
                unselectableNodes.add(m_operationID);

                
                ValidSelectionStrategy okS = new ValidSelectionStrategy() {
                    @Override
                    public boolean isValidSelection(IComponentNode node) {
                        // Nodes of type "logical_grouping_resource" are also rejected, whatever
                        // their ID.
                        if ( (!node.getType().equals("logical_grouping_resource")) && !unselectableNodes.contains(node.getID())) {
                            return(true);
                        }
                        else {
                            return(false);
                        }
                    }
                };
                
                Window parent = GeneralGUIUtils.getWindowForParent(DependencyPanel.this);
                ResourceSelector.Builder b = new ResourceSelector.Builder(parent,
                	m_project, m_resourceSelectionModel.getComponentTreeModel());
                // The tree is restricted by X_getFilterModelList, any logical type is selectable,
                // and the dialog opens with this operation selected.
                ResourceSelector rs = b.stateModel(m_resourceSelectionModel.getTreeStateModel()).filters(X_getFilterModelList()).
                	selectableTypes(X_getSelectableTypes()).selectionStrategy(okS).selection(m_operationID).build();

                rs.setVisible(true);
                // Only the first element of the selection is used; the contains check repeats the
                // duplicate guard of addDependency.
                if ( ! rs.wasCancelled() ){
                	String dependencyID = ((IComponentNode) rs.getSelection().getFirstElement()).getID();
                	if(!m_directDependecyModel.contains(dependencyID)) {
                		m_directDependecyModel.addElement(dependencyID);
                	}	
                }
            }

        });

	m_jbRemove.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                int selectionIndex = m_dependencyList.getSelectedIndex();
                // An index of -1 means nothing is selected, so the click is ignored.
                if (selectionIndex != -1) {

                    String depID = m_dependencyList.getModel().getElementAt(selectionIndex).toString();
                    // Both conditions must hold, so a missing command or a false answer leaves the
                    // dependency in place.
                    if (m_deleteConfirmCommand != null
                            && m_deleteConfirmCommand.executeConfirmationCommand(depID)) {
                        m_directDependecyModel.remove(selectionIndex);
                    }
                }
            }
        });

	// All three event kinds lead to the same handling, so adds, removals and replacements each
	// mark the editor dirty and rebuild the implicit list.
	m_directDependecyModel.addListDataListener(new ListDataListener() {

            @Override
            public void contentsChanged(ListDataEvent e) {
                X_doListUpdated();
            }

            @Override
            public void intervalAdded(ListDataEvent e) {
                X_doListUpdated();
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                X_doListUpdated();

            }

            private void X_doListUpdated() {
                m_changeSupport.fireDirtyPropertyChange();
                X_updateImplicitReferences();
            }
        });

    }

    private void X_updateImplicitReferences() {
	// The implicit list is rebuilt from scratch each time rather than adjusted.
	m_indirectDependencyModel.removeAllElements();
	Enumeration<?> elements = m_directDependecyModel.elements();
	Set<String> implicitDependencies = new HashSet<String>();
	// References from every direct ID are merged into one set, so an ID reached through several
	// direct dependencies appears once; the HashSet gives no defined display order.
	while (elements.hasMoreElements()) {
	    implicitDependencies.addAll(OperationDependencyUtils.getAllOperationReferences(m_project.getApplicationModel(),
			(String) elements.nextElement(), m_project.getEditableResourcePropertyCache(), false));
	}
	// Drops the operation's own ID in case a dependency refers back to it. For example, direct A
	// and B, where A reaches C and B reaches C and this operation, gives an implicit list of just
	// C.
	implicitDependencies.remove(m_operationID);
	for (String inheritedID : implicitDependencies) {
	    m_indirectDependencyModel.addElement(inheritedID);
	}
    }

    private void X_buildState() {
	// Run again on every selection change by the listener in X_setActions.
	m_jbRemove.setEnabled(m_dependencyList.getSelectedIndex() != -1);
    }

    private Set<String> X_getSelectableTypes() {
	// Copies the logical types into a set for the selector's selectableTypes option.
	return new HashSet<String>(DomainModelManager.getInstance().getLogicalTypes());
    }

    private List<String> X_getAllLogicalTypes() {
	List<String> leafTypes = new ArrayList<String>();
	Iterable<String> logicalTypes = DomainModelManager.getInstance().getLogicalTypes();
	for (String logicalType : logicalTypes) {
	    leafTypes.add(logicalType);
	}
	return leafTypes;
    }

    private List<FilterModel> X_getFilterModelList() {
	Map<String, List<String>> filterMap = new HashMap<String, List<String>>();
	
	// Same logical types as X_getSelectableTypes, kept as a list for the union below.
	List<String> leafTypes = X_getAllLogicalTypes();
	List<String> containerTypes = new ArrayList<String>();
	Iterable<String> containerIterable = m_applicationModelTypeExtensionRegistry.getContainerTypes();
	for (String containerType : containerIterable) {
	    containerTypes.add(containerType);
	}

	// Leaf types come first, then container types. With leaf types L1 and L2 and one container G,
	// the map holds G mapped to [L1, L2, G].
	List<String> union = new ArrayList<String>();
	// First add the leaf types
	union.addAll(leafTypes);

	// Then add the container types.
	union.addAll(containerTypes);
	
	// Every container may hold all leaf and container types.
	for (String containerType : containerIterable) {
	    // Every entry shares the same union list instance.
	    filterMap.put(containerType, union);
	}


	List<FilterModel> filters = new ArrayList<FilterModel>();
	// The root filter limits the tree to the logical root; the parent-child filter then allows
	// only the child types in filterMap under each container.
	filters.add(FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()));
	filters.add(FilterModelFactory.createParentChildFilter(filterMap));
	return filters;
    }

}
