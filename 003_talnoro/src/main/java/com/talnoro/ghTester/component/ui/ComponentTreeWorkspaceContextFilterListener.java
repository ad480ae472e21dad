/*
 * Copies workspace task context changes into the tree's FilterProperties and then re-runs the user
 * filter. Name filter events switch pattern filtering on or off, using the context's name filter
 * as the patterns. Logical root events switch root filtering on or off with a manual root ID, and
 * auto root mode is switched off in both cases. The update handlers fall back to the matching
 * clear handler when the context has no name filter or uses the default working logical root, and
 * they change nothing when the tree has no context.
 */
package com.talnoro.ghTester.component.ui;

import com.talnoro.ghTester.component.model.filters.UserFilterUtils;
import com.talnoro.ghTester.gui.workspace.taskcontext.WorkspaceContextFilterListener;
import com.talnoro.ghTester.gui.workspace.taskcontext.WorkspaceTaskContext;

class ComponentTreeWorkspaceContextFilterListener implements
		WorkspaceContextFilterListener {
	private final ComponentTree m_tree;

	public ComponentTreeWorkspaceContextFilterListener(final ComponentTree m_tree) {
		super();
		if (m_tree == null) {
			throw new IllegalArgumentException("Cannot construct a ComponentTreeWorkspaceContextFilterListener with a null ComponentTree.");
		}
		this.m_tree = m_tree;
	}

	@Override
	public void contextNameFilterCleared() {
		final FilterProperties props = m_tree.getFilterProperties();
		props.setUsePatternFilter(false);
		props.setPatterns(null);
		// The user filter must be re-applied after every property change, or the tree keeps
		// showing the old filter result.
		UserFilterUtils.applyUserFilter(m_tree);
	}

	@Override
	public void contxtNameFilterUpdated() {
		final FilterProperties props = m_tree.getFilterProperties();
		WorkspaceTaskContext ctx = m_tree.getWorkspaceTaskContext();
		// Without a context the properties are left alone and the filter is not re-applied.
		if (ctx != null) {
			if (ctx.getNameFilter() == null) {
				this.contextNameFilterCleared();
			} else {
				props.setUsePatternFilter(true);
				props.setPatterns(ctx.getNameFilter());
				UserFilterUtils.applyUserFilter(m_tree);
			}
		}
	}
	
	@Override
	public void contextLogicalRootIDCleared() {
		final FilterProperties props = m_tree.getFilterProperties();
		props.setUseRootFilter(false);
		props.setManualRootID(null);
		props.setUseAutoRootMode(false);
		UserFilterUtils.applyUserFilter(m_tree);
	}

	@Override
	public void contextLogicalRootIDUpdated() {
		final FilterProperties props = m_tree.getFilterProperties();
		WorkspaceTaskContext ctx = m_tree.getWorkspaceTaskContext();
		if (ctx != null) {
			// The default working root is handled like a clear, which turns root filtering off
			// instead of filtering on that ID.
			if (ctx.isDefaultWorkingLogicalRootID()) {
				this.contextLogicalRootIDCleared();
			} else {
				props.setUseRootFilter(true);
				props.setManualRootID(ctx.getWorkingLogicalRootID());
				props.setUseAutoRootMode(false);
				UserFilterUtils.applyUserFilter(m_tree);
			}
		}
	}
}
