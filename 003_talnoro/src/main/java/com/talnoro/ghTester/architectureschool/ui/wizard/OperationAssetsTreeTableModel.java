package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.jtreetable.AbstractTreeTableModel;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A treetable model displaying assets within an application in a treetable,
 * including allowing assets to be selected/deselected and having names applied
 * to them.
 */
public class OperationAssetsTreeTableModel extends AbstractTreeTableModel {

	/**
	 * Column representing the Tree heading in a treetable model; not
	 * configurable
	 */
	public static final int COL_TREE = 0;

	/** Column representing the create test checkbox column */
	public static final int COL_CREATE_TEST = 1;

	/** Column representing the Test/test asset name column */
	public static final int COL_TEST_NAME = 2;

	/**
	 * Column that acts as a spacer in the model, between the test columns and
	 * the stub columns.
	 */
	public static final int COL_SPACER = 3;

	/** Column representing the create stub checkbox column */
	public static final int COL_CREATE_STUB = 4;

	/** Column representing the Stub/stub asset name column */
	public static final int COL_STUB_NAME = 5;

	/** Headings for the columns of the treetable */
	private static final String[] COLUMN_TITLES = new String[] { "", //$NON-NLS-1$
			"", //$NON-NLS-1$
			GHMessages.OperationAssetsWizardPanel_createTests, "", "", //$NON-NLS-1$
			GHMessages.OperationAssetsWizardPanel_createStubs };

	/**
	 * List of listeners for when some status in the model change (i.e. the
	 * total asset selection count).
	 */
	private final List<PropertyChangeListener> listeners = new ArrayList<>();

	/**
	 * Constructor: building the model from an application to represent all
	 * possible assets to select
	 *
	 * @param rootItem
	 *            The application to represent in the treetable model. The
	 *            application itself will not be included in the model.
	 */
	public OperationAssetsTreeTableModel(IApplicationItem rootItem) {
		// Every node's user object is an IApplicationItem; the model, the tree renderer and the
		// table all cast to it, so nothing else may be stored there.
		super(new DefaultMutableTreeNode(rootItem));

		final DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();

		// build the tree nodes beneath here
		createNodesForItem(root);

		// structure changes are fired both after building and after pruning
		fireTreeStructureChanged(this, null, null, null);

		// having built the tree now prune out all leaves that aren't operations
		pruneNonOperationLeaves(root);

		fireTreeStructureChanged(this, null, null, null);
	}

	/**
	 * Create nodes inserting them correct to represent the asset hierarchy in
	 * the application.
	 */
	private void createNodesForItem(DefaultMutableTreeNode node) {
		final IApplicationItem item = (IApplicationItem) node.getUserObject();

		for (IApplicationItem childItem : item.getChildren()) {
			DefaultMutableTreeNode childNode;
			// create the operation as the special subclass made for it
			if ("operation_resource".equals(childItem.getType())) //$NON-NLS-1$
				childNode = new OperationNode(childItem);
			else
				childNode = new DefaultMutableTreeNode(childItem);

			// Each node is added before recursing, so a folder with no operations below it still
			// gets a node; pruning removes it afterwards.
			node.add(childNode);

			createNodesForItem(childNode);
		}
	}

	/**
	 * Remove all tree nodes representing asset types that are not operations,
	 * effectively turning the tree into a forest of these (zero or more nodes
	 * attached to the root)
	 */
	private void pruneNonOperationLeaves(DefaultMutableTreeNode root) {
		// Each pass removes at most one leaf. Removing a leaf can turn its parent into a leaf, so
		// passes repeat until one removes nothing. For example, a chain of folder, folder and
		// document with no operation takes three passes and leaves the root childless.
		while (pruneLeaves(root)) {
			;
		}
	}

	/**
	 * Prunes nodes within a subtree, removing the very first leaf node that is
	 * not an operation
	 */
	private boolean pruneLeaves(DefaultMutableTreeNode node) {
		final IApplicationItem item = (IApplicationItem) node.getUserObject();

		// An operation node is never removed, even if it has children. A non-operation node
		// survives only while some descendant is an operation.
		if (node.isLeaf()) {
			// the root has no parent and cannot be removed
			if (node.getParent() != null && !"operation_resource".equals(item.getType())) { //$NON-NLS-1$
				node.removeFromParent();
				return true;
			}
		} else {
			// The method returns straight after a removal, so it never keeps iterating over a
			// child list that has just shrunk under index i.
			for (int i = 0; i < node.getChildCount(); ++i) {
				final DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
				if (pruneLeaves(child))
					return true;
			}
		}

		return false;
	}

	/**
	 * Add a listener that can be told about changes to selection within the
	 * model.
	 */
	public void addSelectionChangeListener(PropertyChangeListener listener) {
		// Listeners are called in registration order. None are ever removed, so they live as long
		// as the model.
		listeners.add(listener);
	}

	public int getColumnCount() {
		return COLUMN_TITLES.length;
	}

	public String getColumnName(int column) {
		return COLUMN_TITLES[column];
	}

	@Override
	public Object getValueAt(Object node, int column) {
		// The tree column returns a name for every node. All other columns return null for
		// non-operation rows, and the spacer column always returns null.
		if (column == COL_TREE) {
			IApplicationItem item = (IApplicationItem) ((DefaultMutableTreeNode) node).getUserObject();
			return item.getName();
		} else {
			// all other columns apart from the tree are specific to operations
			if (node instanceof OperationNode) {
				switch (column) {
				case COL_CREATE_TEST:
					return ((OperationNode) node).isTestSelected();
				case COL_TEST_NAME:
					return ((OperationNode) node).getTestName();
				case COL_CREATE_STUB:
					return ((OperationNode) node).isStubSelected();
				case COL_STUB_NAME:
					return ((OperationNode) node).getStubName();
				}
			}
		}

		return null;
	}

	@Override
	public void setValueAt(Object aValue, Object node, int column) {
		// Writes to non-operation rows are ignored. Only the checkbox columns fire a count event,
		// since renaming never changes the count.
		if (node instanceof OperationNode) {
			switch (column) {
			case COL_CREATE_TEST:
				((OperationNode) node).setTestSelected((Boolean) aValue);
				fireSelectionCountChanged();
				break;
			case COL_TEST_NAME:
				((OperationNode) node).setTestName((String) aValue);
				break;
			case COL_CREATE_STUB:
				((OperationNode) node).setStubSelected((Boolean) aValue);
				fireSelectionCountChanged();
				break;
			case COL_STUB_NAME:
				((OperationNode) node).setStubName((String) aValue);
				break;
			}
		}
	}

	@Override
	public Class getColumnClass(int column) {
		switch (column) {
		case COL_TREE:
			// TreeTableModel.class marks the column that the JTreeTable draws with its embedded
			// tree.
			return TreeTableModel.class;

		case COL_CREATE_TEST:
		case COL_CREATE_STUB:
			return Boolean.class;

		case COL_TEST_NAME:
		case COL_STUB_NAME:
			return String.class;

		default:
			return super.getColumnClass(column);
		}
	}

	@Override
	public boolean isCellEditable(Object node, int column) {
		switch (column) {
		case COL_TREE:
			// The tree column must stay editable so the JTreeTable can pass clicks to the tree for
			// expanding and collapsing.
			return true;

		// only operations are editable
		case COL_CREATE_TEST:
		case COL_TEST_NAME:
		case COL_CREATE_STUB:
		case COL_STUB_NAME:
			// This decides by item type, not node class. The two agree because createNodesForItem
			// builds an OperationNode for exactly this type.
			return "operation_resource".equals( //$NON-NLS-1$
					((IApplicationItem) ((DefaultMutableTreeNode) node).getUserObject()).getType());

		default:
			return super.isCellEditable(node, column);
		}
	}

	@Override
	public Object getChild(Object parent, int index) {
		return ((DefaultMutableTreeNode) parent).getChildAt(index);
	}

	@Override
	public int getChildCount(Object parent) {
		return ((DefaultMutableTreeNode) parent).getChildCount();
	}

	/**
	 * Get the full selection of assets that must be generated
	 */
	public OperationSelection getSelection() {
		OperationSelection selection = new OperationSelection();
		// The walk is depth-first, so tests and stubs come out in tree display order.
		buildSelectionRecursively(selection, (DefaultMutableTreeNode) getRoot());
		return selection;
	}

	private void buildSelectionRecursively(OperationSelection selection, DefaultMutableTreeNode node) {
		if (node instanceof OperationNode) {
			// Names are trimmed here, so a name of only spaces becomes empty and validateNext
			// reports it.
			OperationNode opNode = (OperationNode) node;

			// special case for operation
			if (opNode.isTestSelected())
				selection.addTest(opNode.getTestName().trim(), (IApplicationItem) node.getUserObject());

			if (opNode.isStubSelected())
				selection.addStub(opNode.getStubName().trim(), (IApplicationItem) node.getUserObject());
		}

		for (int i = 0; i < node.getChildCount(); ++i)
			buildSelectionRecursively(selection, (DefaultMutableTreeNode) node.getChildAt(i));
	}

	/**
	 * Inform anyone interested that the selected asset count in the tree has
	 * changed
	 */
	public void fireSelectionCountChanged() {
		// AtomicInteger only serves as a mutable counter shared through the recursion.
		AtomicInteger count = new AtomicInteger(0);
		countSelectionRecursively((DefaultMutableTreeNode) getRoot(), count);
		// The new value counts selected tests plus stubs; two operations with both boxes ticked
		// give 4. The old value of -1 never equals a real count.
		PropertyChangeEvent event = new PropertyChangeEvent(this, "Selection-Count", //$NON-NLS-1$
				-1, count.get());

		for (PropertyChangeListener listener : listeners) {
			listener.propertyChange(event);
		}
	}

	// recursively obtain the count of selected assets within the model
	private void countSelectionRecursively(DefaultMutableTreeNode node, AtomicInteger count) {
		if (node instanceof OperationNode) {
			OperationNode opNode = (OperationNode) node;

			if (opNode.isTestSelected())
				count.addAndGet(1);

			if (opNode.isStubSelected())
				count.addAndGet(1);
		}

		for (int i = 0; i < node.getChildCount(); ++i)
			countSelectionRecursively((DefaultMutableTreeNode) node.getChildAt(i), count);
	}

	/**
	 * Select or deselect all nodes within the tree with an appropriate state
	 */
	public void setAllAssetsSelected(boolean isTests, boolean selected) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
		setAllAssetsSelected(root, isTests, selected);
		// A single event is fired after the whole tree is updated, not one per node.
		fireSelectionCountChanged();
	}

	// recursively sets an indication as to whether the operation asset should
	// be selected or not for tests|stubs depending on isTests
	private void setAllAssetsSelected(DefaultMutableTreeNode node, boolean isTests, boolean selected) {
		if (node instanceof OperationNode) {
			if (isTests)
				((OperationNode) node).setTestSelected(selected);
			else
				((OperationNode) node).setStubSelected(selected);
		}

		for (int i = 0; i < node.getChildCount(); ++i) {
			final DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			setAllAssetsSelected(child, isTests, selected);
		}
	}
}
