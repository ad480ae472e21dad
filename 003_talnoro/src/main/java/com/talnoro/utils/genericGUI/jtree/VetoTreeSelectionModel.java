package com.talnoro.utils.genericGUI.jtree;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.RowMapper;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree selection model that asks its listeners before each change of selection and leaves the
 * selection as it is when one of them refuses. Everything else is done by the wrapped model.
 */
public class VetoTreeSelectionModel implements TreeSelectionModel {

	private final TreeSelectionModel m_delegate;
	private final List<VetoTreeSelectionAdaptor> m_vetoListeners = new ArrayList<VetoTreeSelectionAdaptor>();

	public VetoTreeSelectionModel(TreeSelectionModel delegate) {
		m_delegate = delegate;
	}

	public void addVetoableTreeSelectionListener(VetoTreeSelectionAdaptor listener) {
		m_vetoListeners.add(listener);
	}

	public void removeVetoableTreeSelectionListener(VetoTreeSelectionAdaptor listener) {
		m_vetoListeners.remove(listener);
	}

	private boolean X_allowed(TreePath[] paths) {
		try {
			for (VetoTreeSelectionAdaptor l : new ArrayList<VetoTreeSelectionAdaptor>(m_vetoListeners)) {
				if (paths == null || paths.length == 0) {
					l.aboutToSetSelectionPath(null);
				} else {
					for (TreePath p : paths) {
						l.aboutToSetSelectionPath(p);
					}
				}
			}
			return true;
		} catch (VetoException e) {
			return false;
		}
	}

	public void setSelectionPath(TreePath path) {
		if (X_allowed(path == null ? null : new TreePath[] { path })) {
			m_delegate.setSelectionPath(path);
		}
	}

	public void setSelectionPaths(TreePath[] paths) {
		if (X_allowed(paths)) {
			m_delegate.setSelectionPaths(paths);
		}
	}

	public void addSelectionPath(TreePath path) {
		if (X_allowed(path == null ? null : new TreePath[] { path })) {
			m_delegate.addSelectionPath(path);
		}
	}

	public void addSelectionPaths(TreePath[] paths) {
		if (X_allowed(paths)) {
			m_delegate.addSelectionPaths(paths);
		}
	}

	public void removeSelectionPath(TreePath path) {
		m_delegate.removeSelectionPath(path);
	}

	public void removeSelectionPaths(TreePath[] paths) {
		m_delegate.removeSelectionPaths(paths);
	}

	public void clearSelection() {
		if (X_allowed(null)) {
			m_delegate.clearSelection();
		}
	}

	public void setSelectionMode(int mode) {
		m_delegate.setSelectionMode(mode);
	}

	public int getSelectionMode() {
		return m_delegate.getSelectionMode();
	}

	public TreePath getSelectionPath() {
		return m_delegate.getSelectionPath();
	}

	public TreePath[] getSelectionPaths() {
		return m_delegate.getSelectionPaths();
	}

	public int getSelectionCount() {
		return m_delegate.getSelectionCount();
	}

	public boolean isPathSelected(TreePath path) {
		return m_delegate.isPathSelected(path);
	}

	public boolean isSelectionEmpty() {
		return m_delegate.isSelectionEmpty();
	}

	public void setRowMapper(RowMapper newMapper) {
		m_delegate.setRowMapper(newMapper);
	}

	public RowMapper getRowMapper() {
		return m_delegate.getRowMapper();
	}

	public int[] getSelectionRows() {
		return m_delegate.getSelectionRows();
	}

	public int getMinSelectionRow() {
		return m_delegate.getMinSelectionRow();
	}

	public int getMaxSelectionRow() {
		return m_delegate.getMaxSelectionRow();
	}

	public boolean isRowSelected(int row) {
		return m_delegate.isRowSelected(row);
	}

	public void resetRowSelection() {
		m_delegate.resetRowSelection();
	}

	public int getLeadSelectionRow() {
		return m_delegate.getLeadSelectionRow();
	}

	public TreePath getLeadSelectionPath() {
		return m_delegate.getLeadSelectionPath();
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		m_delegate.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		m_delegate.removePropertyChangeListener(listener);
	}

	public void addTreeSelectionListener(TreeSelectionListener x) {
		m_delegate.addTreeSelectionListener(x);
	}

	public void removeTreeSelectionListener(TreeSelectionListener x) {
		m_delegate.removeTreeSelectionListener(x);
	}
}
