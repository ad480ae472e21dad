/*
 * Presents schema sources as a Swing tree by delegating every tree query and edit to a model built
 * by the current View. Before building that model, it wraps the project's SchemaProvider so that
 * source ID lists are narrowed by the current Filter. Changing the view or the filter rebuilds the
 * delegate and fires a whole-tree structure change. Events raised by the delegate are re-fired to
 * this model's own listeners, so callers only ever attach to this object.
 */
package com.talnoro.ghTester.schema.wizard.selection.project;

import com.talnoro.schema.ForwardingSchemaProvider;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.genericGUI.jtree.AbstractTreeModel;

import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

public class DefaultSchemaSourceTreeModel extends AbstractTreeModel implements SchemaSourceTreeModel, TreeModelListener {
		
	/**
	 * Holds the caller's original parameters; each rebuild derives new parameters from these, so
	 * filtering never wraps an already-filtered provider.
	 */
	private final ModelParams m_modelParams;
	/**
	 * Replaced on every setView call; the constructor calls setView, so it is non-null for every
	 * method after construction.
	 */
	private SchemaSourceTreeModel m_delegate;

	private View m_currentView = View.DEFAULT;
	private Filter m_filter = Filter.getDefaultFilter();
	

	public DefaultSchemaSourceTreeModel(ModelParams params){
		
		this.m_modelParams = params;
		
		setView(m_currentView);
	}
	
	public View getView() {
		return m_currentView;
	}
	
	public void setView(View view) {
		this.m_currentView = view;
		
		if (m_delegate != null){
			// Detaching from the old delegate stops its events from still being forwarded after it
			// has been replaced.
			m_delegate.removeTreeModelListener(this);
		}
		
		final SchemaProvider delegate = m_modelParams.getSchemaProvider();
		
		// The anonymous provider reads m_filter at each call rather than copying it, so the filter
		// in force is whichever was set when the delegate asks.
		SchemaProvider schemaProvider = new ForwardingSchemaProvider() {

			protected SchemaProvider delegate() {
				return delegate;
			}
			
			@Override
			public List<String> getSourceIdsOfSchemaType(SchemaType schemaSourceType) {
				List<String> schemasOfType = super.getSourceIdsOfSchemaType(schemaSourceType);
				
				// Walks backwards so that removing index i does not shift the entries still to be
				// checked; for example, with 3 IDs where index 1 fails, indexes 2, 1 and 0 are
				// still each visited once.
				for (int i = schemasOfType.size() - 1; i >= 0; i--) {
					SchemaSource schemaSource = getSource(schemasOfType.get(i));
					// An ID with no SchemaSource cannot be tested by the filter, so it is kept.
					if (schemaSource != null) {
						if (!m_filter.acceptSource(schemaSource)){
							schemasOfType.remove(i);
						}
					}
				}
				return schemasOfType;
			}
		};
		
		
		// Same project, source type and ID mapper as the caller's parameters, but with the
		// filtering provider in place of the original one.
		ModelParams params = new ModelParams(m_modelParams.getProject(), schemaProvider, m_modelParams.getSourceType(), m_modelParams.getGenerator());
		
		
		m_delegate = m_currentView.createModel(params);
		
		m_delegate.addTreeModelListener(this);
		 
		// The root may be an entirely new object, so listeners are told to reload the whole tree
		// rather than individual nodes.
		fireTreeStructureChanged(new TreeModelEvent(this, new Object[]{m_delegate.getRoot()}));
	}
	
	public void setFilter(Filter filter) {
		this.m_filter = filter;
		
		// Rebuilding through setView is what applies the new filter: the existing delegate has
		// already built its nodes from the old provider results.
		setView(m_currentView);
	}
	
	@Override
	public TreePath getTreePath(String sourceId) {
		return m_delegate.getTreePath(sourceId);
	}

	@Override
	public boolean contains(String sourceId) {
		return m_delegate.contains(sourceId);
	}

	@Override
	public Object getRoot() {
		return m_delegate.getRoot();
	}
	
	@Override
	public Object getChild(Object parent, int index) {
		return m_delegate.getChild(parent, index);
	}

	@Override
	public int getChildCount(Object parent) {
		return m_delegate.getChildCount(parent);
	}
	
	@Override
	public boolean isLeaf(Object node) {
		return m_delegate.isLeaf(node);
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		m_delegate.valueForPathChanged(path, newValue);
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return m_delegate.getIndexOfChild(parent, child);
	}
	
	@Override
	public void addSource(String sourceId) {
		this.m_delegate.addSource(sourceId);
	}
	
	@Override
	public void refreshSource(String sourceId) {
		this.m_delegate.refreshSource(sourceId);
	}
	
	@Override
	public void removeSource(String sourceId) {
		this.m_delegate.removeSource(sourceId);
	}

	@Override
	public void treeNodesChanged(TreeModelEvent e) {
		fireTreeNodesChanged(e);
	}


	@Override
	public void treeNodesInserted(TreeModelEvent e) {
		fireTreeNodesInserted(e);
	}

	@Override
	public void treeNodesRemoved(TreeModelEvent e) {
		fireTreeNodesRemoved(e);
	}
	

	@Override
	public void treeStructureChanged(TreeModelEvent e) {
		fireTreeStructureChanged(e);
	}
	
	
}
