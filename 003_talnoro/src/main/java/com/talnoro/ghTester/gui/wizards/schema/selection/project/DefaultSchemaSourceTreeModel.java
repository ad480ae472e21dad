/*
 * Presents a switchable, filtered tree of schema sources by delegating every tree and source call
 * to a per-view model. setView and setFilter both rebuild that delegate from the current View and
 * Filter, wrapping the project's SchemaProvider so that getSchemasOfType drops sources the filter
 * rejects. This object listens to the current delegate and re-fires its events to its own
 * listeners, so tree views attached here keep working across rebuilds.
 */
package com.talnoro.ghTester.gui.wizards.schema.selection.project;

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
	 * Field initializers run before the constructor body, so the default view and filter are in
	 * place when the constructor calls setView.
	 */
	private View m_currentView = View.getDefaultView();
	private SchemaSourceTreeModel m_delegate;
	private final ModelParams m_modelParams;
	/**
	 * Read by the wrapping provider at call time, not captured when the wrapper is built.
	 */
	private Filter m_filter = Filter.getDefaultFilter();

	public DefaultSchemaSourceTreeModel(ModelParams modelParams) {
		m_modelParams = modelParams;
		// On this first call m_delegate is still null, so no listener is removed.
		setView(m_currentView);
	}

	public View getView() {
		return m_currentView;
	}

	public void setView(View view) {
		m_currentView = view;

		// Detaching the old delegate stops a discarded model from still pushing events through
		// this one.
		if (m_delegate != null) {
			m_delegate.removeTreeModelListener(this);
		}

		final SchemaProvider delegate = m_modelParams.getSchemaProvider();
		// Built on each rebuild and handed to the new view model in place of the original
		// provider, so every view sees only the sources the filter accepts.
		SchemaProvider schemaProvider = new ForwardingSchemaProvider() {

			@Override
			protected SchemaProvider delegate() {
				return delegate;
			}

			@Override
			public List<String> getSchemasOfType(SchemaType schemaSourceType) {
				List<String> schemasOfType = super.getSchemasOfType(schemaSourceType);
				
				// Walking from the end keeps the remaining indexes valid as entries are removed;
				// for example removing index 2 of 4 leaves indexes 0 and 1 untouched.
				for (int i = schemasOfType.size() - 1; i >=0; i--) {
					SchemaSource source = getSource(schemasOfType.get(i));
					// IDs with no resolvable source are kept, so the filter only hides sources it
					// can inspect.
					if (source != null && !m_filter.acceptSource(source)) {
						schemasOfType.remove(i);
					}
				}
				
				return schemasOfType;
			}
			
		};
		
		// Same project, source type and generator as given, only the provider is swapped for the
		// filtering one.
		ModelParams modelParams = new ModelParams(m_modelParams.getProject(), schemaProvider, m_modelParams.getSourceType(), m_modelParams.getGenerator());
		m_delegate = m_currentView.createModel(modelParams);

		m_delegate.addTreeModelListener(this);
		// Announces the whole tree as changed from the new root, since the delegate and every node
		// may differ.
		fireTreeStructureChanged(new TreeModelEvent(this, new Object[] { this.m_delegate.getRoot() }));
	}
	
	public void setFilter(Filter filter) {
		m_filter = filter;
		// The filter takes effect only through the rebuild, because the current delegate may
		// already hold a tree built under the old filter.
		setView(m_currentView); // Just call set view to pick up change
	}

	@Override
	public TreePath getTreePath(String nodeFormatterID) {
		return m_delegate.getTreePath(nodeFormatterID);
	}

	@Override
	public boolean contains(String nodeFormatterID) {
		return m_delegate.contains(nodeFormatterID);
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
		m_delegate.addSource(sourceId);
	}

	@Override
	public void refreshSource(String sourceId) {
		m_delegate.refreshSource(sourceId);
	}

	@Override
	public void removeSource(String sourceId) {
		m_delegate.removeSource(sourceId);
	}

	@Override
	public void treeNodesChanged(TreeModelEvent e) {
		// These relays forward the delegate's event objects unchanged, so their source is the
		// delegate rather than this model.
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
