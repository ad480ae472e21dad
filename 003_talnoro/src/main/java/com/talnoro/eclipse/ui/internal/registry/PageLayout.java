package com.talnoro.eclipse.ui.internal.registry;

import com.talnoro.eclipse.ui.IPageLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/** The layout that a perspective factory fills: the placed views, and the workspace mode. */
public class PageLayout implements IPageLayout {

	/** One view as the factory placed it. */
	public static final class ViewLayout {
		private final String m_viewId;
		private final int m_side;
		private final int m_order;
		private final boolean m_minimised;
		private final float m_width;
		private final float m_height;
		private final boolean m_active;

		ViewLayout(final String viewId, final int side, final int order, final boolean minimised, final float width, final float height, final boolean active) {
			m_viewId = viewId;
			m_side = side;
			m_order = order;
			m_minimised = minimised;
			m_width = width;
			m_height = height;
			m_active = active;
		}

		public String getViewId() {
			return m_viewId;
		}

		public int getSide() {
			return m_side;
		}

		public int getOrder() {
			return m_order;
		}

		public boolean isMinimised() {
			return m_minimised;
		}

		public float getWidth() {
			return m_width;
		}

		/** @return the share of the side's height, or a negative value for all of it */
		public float getHeight() {
			return m_height;
		}

		public boolean isActive() {
			return m_active;
		}
	}

	private final List<ViewLayout> m_views = new ArrayList<ViewLayout>();
	private boolean m_editorWorkspace = true;
	private boolean m_showWorkspaceArea;

	@Override
	public void addView(final String viewId, final int side, final int order, final boolean minimised, final float width, final float height, final boolean active) {
		if (side != TOP && side != BOTTOM && side != RIGHT && side != LEFT && side != CENTER) {
			throw new IllegalArgumentException("No such side: " + side); //$NON-NLS-1$
		}
		for (final ViewLayout view : m_views) {
			if (view.getViewId().equals(viewId)) {
				throw new IllegalArgumentException("The view is already in the layout: " + viewId); //$NON-NLS-1$
			}
		}
		m_views.add(new ViewLayout(viewId, side, order, minimised, width, height, active));
	}

	@Override
	public void enableViewWorkspaceMode() {
		m_editorWorkspace = false;
	}

	@Override
	public void enableEditorWorkspaceMode() {
		m_editorWorkspace = true;
	}

	@Override
	public void setShowWorkspaceArea(final boolean show) {
		m_showWorkspaceArea = show;
	}

	public boolean isEditorWorkspaceMode() {
		return m_editorWorkspace;
	}

	/** @return whether the editors' area shows: always in editor mode, else when asked for */
	public boolean isWorkspaceAreaShown() {
		return m_editorWorkspace || m_showWorkspaceArea;
	}

	/** @return the views in the order they were added */
	public List<ViewLayout> getViews() {
		return new ArrayList<ViewLayout>(m_views);
	}

	/** @return the views of the side, by their order within it (views added first come first) */
	public List<ViewLayout> getViews(final int side) {
		return m_views.stream().filter(v -> v.getSide() == side).sorted(Comparator.comparingInt(ViewLayout::getOrder)).collect(Collectors.toList());
	}

	/** @return the IDs of the views the factory made active, in the order added */
	public List<String> getActiveViewIds() {
		return m_views.stream().filter(ViewLayout::isActive).map(ViewLayout::getViewId).collect(Collectors.toList());
	}
}
