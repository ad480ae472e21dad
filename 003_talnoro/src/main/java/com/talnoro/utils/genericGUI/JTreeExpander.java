package com.talnoro.utils.genericGUI;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Opens or closes a path and everything below it, stopping early when a stop condition says so.
 */
public class JTreeExpander {

	/** Says when to stop. */
	public interface StopCondition {
		boolean shouldStop();
	}

	/** Stops once a time has passed from its creation. */
	public static class StopAfterTimeout implements StopCondition {
		private final long m_deadline;

		public StopAfterTimeout(long millis) {
			m_deadline = System.currentTimeMillis() + millis;
		}

		public boolean shouldStop() {
			return timeLeft() <= 0;
		}

		/**
		 * @return the milliseconds left, or 0.
		 */
		public long timeLeft() {
			return Math.max(0, m_deadline - System.currentTimeMillis());
		}
	}

	private final JTree m_tree;
	private StopCondition m_stop = new StopCondition() {
		public boolean shouldStop() {
			return false;
		}
	};

	public JTreeExpander(JTree tree) {
		m_tree = tree;
	}

	public JTreeExpander stop(StopCondition stop) {
		m_stop = stop;
		return this;
	}

	public JTreeExpander stopAfterTimeout(long millis) {
		return stop(new StopAfterTimeout(millis));
	}

	public void expandTree(TreePath path) {
		X_expand(path);
	}

	/**
	 * Closes the nodes below the path, deepest first, then the path.
	 */
	public void collapseTree(TreePath path) {
		X_collapse(path);
	}

	private boolean X_expand(TreePath path) {
		TreeModel model = m_tree.getModel();
		Object node = path.getLastPathComponent();
		if (model.isLeaf(node)) {
			return true;
		}
		if (m_stop.shouldStop()) {
			return false;
		}
		m_tree.expandPath(path);
		for (int i = 0; i < model.getChildCount(node); i++) {
			if (!X_expand(path.pathByAddingChild(model.getChild(node, i)))) {
				return false;
			}
		}
		return true;
	}

	private boolean X_collapse(TreePath path) {
		TreeModel model = m_tree.getModel();
		Object node = path.getLastPathComponent();
		for (int i = 0; i < model.getChildCount(node); i++) {
			TreePath child = path.pathByAddingChild(model.getChild(node, i));
			if (m_tree.isExpanded(child) && !X_collapse(child)) {
				return false;
			}
		}
		if (m_stop.shouldStop()) {
			return false;
		}
		m_tree.collapsePath(path);
		return true;
	}
}
