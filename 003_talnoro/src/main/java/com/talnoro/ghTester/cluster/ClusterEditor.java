/*
 * Edits a cluster resource in a multi-page viewer with a cluster page and a documentation page. At
 * construction the editor takes its own ClusterModel copy from the resource. The name field, the
 * type selector, the member list and its controls all read and change that copy. Every model
 * change marks the viewer dirty through fireDirty. Applying the page writes the copy back with
 * setModel, which stores another copy.
 */
package com.talnoro.ghTester.cluster;

import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ComponentPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.gui.resourceviewer.MultiPageResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ClusterEditor extends MultiPageResourceViewer<ClusterEditableResource> implements ClusterModelListener {
	
	/**
	 * The name of the cluster tab
	 */
	private static final String CLUSTER_TAB_NAME = GHMessages.ClusterEditor_cluster;

	/**
	 * Working copy shared by every widget on the cluster page; the resource itself is unchanged
	 * until X_applyChanges runs.
	 */
	private final ClusterModel m_model;

	public ClusterEditor(ClusterEditableResource resource) {
		super(resource);
		m_model = resource.getModel();
		
		addPage(CLUSTER_TAB_NAME);
		addPage(DocumentationPanel.TAB_NAME);
	}

	@Override
	protected PageProviderFactory getPageProviderFactory(String name) {
		// The panel is built when the factory is requested, not per newInstance, so every provider
		// from this factory shows the same panel. Other names, such as the documentation tab, fall
		// through to the superclass.
		if (CLUSTER_TAB_NAME.equals(name)) {
			final JPanel configPanel = new JPanel(new BorderLayout());
			configPanel.add(X_createNameAndTypePanel(), BorderLayout.NORTH);
			configPanel.add(X_createMembersPanel(), BorderLayout.CENTER);
			
			return new AbstractPageProviderFactory(CLUSTER_TAB_NAME) {
				@Override
				public PageProvider newInstance(AbstractResourceViewer<?> viewer) {
					// Subscribing here makes later model edits reach the listener methods below
					// and mark the editor dirty.
					m_model.addClusterModelListener(ClusterEditor.this);
					return new ComponentPageProvider(getName(), configPanel) {
						@Override
						public void applyChanges() {
							// Applying the page commits the working copy to the resource.
							X_applyChanges();
						}
					};
				}
			};
		}
		
		return super.getPageProviderFactory(name);
	}
	
	private JPanel X_createMembersPanel() {
		JPanel membersPanel = new JPanel(new BorderLayout());
		membersPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.ClusterEditor_memeber));
		
		// The list model and the cell renderer are both built on the shared working model; the
		// renderer also uses the project to describe and type-check each member id.
		JList resourceIdList = new JList(new ClusteredResourceListModel(m_model));
		resourceIdList.setCellRenderer(new ClusteredResourceCellRenderer(m_model, getResource().getProject()));
		JPanel resourceControls = X_createResourceControlPanel(resourceIdList);
		
		membersPanel.add(new JScrollPane(resourceIdList), BorderLayout.CENTER);
		membersPanel.add(resourceControls, BorderLayout.EAST);
		
		return membersPanel;
	}
	
	private JPanel X_createResourceControlPanel(JList resourceIds) {
		JPanel ret = new ClusteredResourceControllerPanel(m_model, resourceIds, X_createSelectionFactory());
		ret.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		return ret;
	}
	
	private ClusteredResourceSelectorFactory X_createSelectionFactory() {
		Project project = getResource().getProject();
		// The component tree model is fetched as an adapter of the viewer input and is handed to
		// the selector factory together with the working model and the project.
		ComponentTreeModel componentTreeModel = getInput().getAdapter(ComponentTreeModel.class);
		
		return new ClusteredResourceSelectorFactory(m_model, project, componentTreeModel);
	}

	private JPanel X_createNameAndTypePanel() {
		// TableLayout sizes: 5 is a pixel gap. Label column at preferred width, editor column
		// fills. Two preferred-height rows. Cells are "column,row".
		double[][] tableLayout = {
				{TableLayout.PREFERRED, 5, TableLayout.FILL},
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
		
		JPanel nameAndTypePanel = new JPanel(new TableLayout(tableLayout));
		// Index 1 in each dimension is the gap, so the labels and editors sit at columns 0 and 2
		// and rows 0 and 2.
		nameAndTypePanel.add(new JLabel(GHMessages.ClusterEditor_name), "0,0");
		nameAndTypePanel.add(new ClusterNameEditor(m_model), "2,0");
		nameAndTypePanel.add(new JLabel(GHMessages.ClusterEditor_clusterType), "0,2");
		nameAndTypePanel.add(new ClusterTypeSelectionPanel(m_model), "2,2");
		nameAndTypePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		return nameAndTypePanel;
	}

	private void X_applyChanges() {
		// setModel copies again, so edits made after this call reach the resource only on the next
		// apply.
		getResource().setModel(m_model);
	}
	
	/**
	 * All three change kinds only mark the editor dirty; the old and new values are not used.
	 */
	@Override
	public void clusterTypeChanged(ClusterType oldType, ClusterType newType) {
		fireDirty();
	}

	@Override
	public void clusteredResourcesChanged(Collection<String> oldResources, Collection<String> newResources) {
		fireDirty();
	}

	@Override
	public void clusterNameChanged(String oldName, String newName) {
		fireDirty();
	}

}
