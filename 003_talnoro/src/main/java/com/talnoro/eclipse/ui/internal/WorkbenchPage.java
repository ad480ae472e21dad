/*
 * Builds and runs one window page: views made from the view registry and laid out by the
 * perspective's page layout into split panes and tab groups around a tabbed editors' area, and
 * editors opened one per input. Views and editors take one path: a PartSite is made, the part is
 * initialised and builds its control, its stored state is restored through the workbench's
 * persistence manager, and part listeners hear it opened. The active part follows the permanent
 * keyboard focus. Closing a part stores its state, tells the listeners, then disposes its site and
 * the part.
 */
package com.talnoro.eclipse.ui.internal;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.EditorClosingListener;
import com.talnoro.eclipse.ui.EditorClosingListenerRegistry;
import com.talnoro.eclipse.ui.IEditorInput;
import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.IPartListener;
import com.talnoro.eclipse.ui.IPerspectiveDescriptor;
import com.talnoro.eclipse.ui.ISelectionListener;
import com.talnoro.eclipse.ui.ISelectionService;
import com.talnoro.eclipse.ui.IViewPart;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchPart;
import com.talnoro.eclipse.ui.IWorkbenchPartReference;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.application.IWorkbenchPersistanceManager;
import com.talnoro.eclipse.ui.internal.registry.EditorRegistry;
import com.talnoro.eclipse.ui.internal.registry.PageLayout;
import com.talnoro.eclipse.ui.internal.registry.PerspectiveDescriptor;
import com.talnoro.eclipse.ui.internal.registry.ViewDescriptor;
import com.talnoro.eclipse.ui.internal.registry.ViewRegistry;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.eclipse.ui.utils.IPropertyListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;

/**
 * The page of a window: the views of its perspective, laid out from the perspective's factory
 * around the editors' area, and the editors, one per input, as tabs of that area. It tracks the
 * active part from the keyboard focus and tells its listeners as parts open, activate and close.
 */
public class WorkbenchPage implements IWorkbenchPage, ISelectionService {

	private static final Logger LOGGER = Logger.getLogger(WorkbenchPage.class.getName());

	private final WorkbenchWindow m_window;
	private final IAdaptable m_input;
	private final JPanel m_component = new JPanel(new BorderLayout());
	private final JTabbedPane m_editorTabs = new JTabbedPane();
	/**
	 * Made views keyed by view ID, in the order they were made; a view stays here when a new
	 * perspective no longer shows it, and leaves only through hideView.
	 */
	private final Map<String, IViewPart> m_views = new LinkedHashMap<String, IViewPart>();
	/**
	 * The component each part sits in (its panel, with its tool bar above where it has one); used
	 * to find a part's tab and to map the focus owner back to a part.
	 */
	private final Map<IWorkbenchPart, JComponent> m_partComponents = new LinkedHashMap<IWorkbenchPart, JComponent>();
	/**
	 * Open editors in opening order, the order that getEditors and dispose follow.
	 */
	private final List<IEditorPart> m_editors = new ArrayList<IEditorPart>();
	private final List<IPartListener> m_partListeners = new CopyOnWriteArrayList<IPartListener>();
	private final List<ISelectionListener> m_selectionListeners = new CopyOnWriteArrayList<ISelectionListener>();
	/**
	 * IDs of the views to show, in order; it may hold IDs that no plug-in contributes, which each
	 * relayout skips with a warning.
	 */
	private final List<String> m_shownViewIds = new ArrayList<String>();
	/**
	 * Fed by the permanent focus owner, so temporary focus moves, such as to a popup menu, do not
	 * change the active part.
	 */
	private final PropertyChangeListener m_focusListener = e -> X_focusChanged((Component) e.getNewValue());
	private PerspectiveDescriptor m_perspective;
	private PageLayout m_layout;
	private IWorkbenchPart m_activePart;
	/**
	 * The last view that was active; unlike m_activePart it keeps its value while an editor is
	 * active, so closing that editor can fall back to it.
	 */
	private IViewPart m_activeView;

	public WorkbenchPage(final WorkbenchWindow window, final IAdaptable input) {
		m_window = window;
		m_input = input;
		// Selecting another editor tab tells the listeners that editor was brought to top; nothing
		// is sent when no editor tab is selected.
		m_editorTabs.addChangeListener(e -> {
			final IEditorPart editor = getActiveEditor();
			if (editor != null) {
				X_firePart(editor, l -> l.partBroughtToTop(X_reference(editor)));
			}
		});
		// Registered on the global focus manager, which outlives the page, so dispose removes it
		// again.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", m_focusListener); //$NON-NLS-1$
	}

	/** @return the component that the window shows for the page */
	public JComponent getComponent() {
		return m_component;
	}

	@Override
	public IAdaptable getInput() {
		return m_input;
	}

	@Override
	public IWorkbenchWindow getWorkbenchWindow() {
		return m_window;
	}

	@Override
	public IPerspectiveDescriptor getPerspective() {
		return m_perspective;
	}

	@Override
	public void setPerspective(final IPerspectiveDescriptor perspective) {
		final PageLayout layout;
		// A layout that cannot be made leaves the page on its old perspective and layout, and no
		// event is sent.
		try {
			layout = ((PerspectiveDescriptor) perspective).createPageLayout();
		} catch (final CoreException e) {
			LOGGER.log(Level.SEVERE, "Cannot lay out the perspective " + perspective.getId(), e); //$NON-NLS-1$
			return;
		}
		m_perspective = (PerspectiveDescriptor) perspective;
		m_layout = layout;
		m_shownViewIds.clear();
		for (final PageLayout.ViewLayout view : layout.getViews()) {
			// Minimised views are left out of the shown IDs, so they are not made here; showView
			// can still add them later.
			if (!view.isMinimised()) {
				m_shownViewIds.add(view.getViewId());
			}
		}
		// the views of the perspective before stay open, out of sight, as the perspective listeners find them
		X_relayout();
		// Each listed view is activated in turn, so the last listed one that exists ends up
		// active; IDs of views not made are skipped.
		for (final String id : layout.getActiveViewIds()) {
			if (m_views.containsKey(id)) {
				X_activate(m_views.get(id));
			}
		}
		// Sent after the relayout and activation, so perspective listeners find the new views in
		// place.
		m_window.firePerspectiveActivated(this, perspective);
	}

	/** Lays out the shown views again, making those that are not made yet. */
	private void X_relayout() {
		for (final String id : m_shownViewIds) {
			if (!m_views.containsKey(id)) {
				if (ViewRegistry.find(id) == null) {
					// A layout may name a view that no plug-in contributes: the page goes on without it.
					LOGGER.log(Level.WARNING, "No view is contributed as " + id); //$NON-NLS-1$
					continue;
				}
				// Only views not made yet are made; an open view keeps its instance and state and
				// is only placed again.
				X_createView(id);
			}
		}
		final JComponent left = X_side(PageLayout.LEFT, JSplitPane.VERTICAL_SPLIT);
		final JComponent right = X_side(PageLayout.RIGHT, JSplitPane.VERTICAL_SPLIT);
		final JComponent top = X_side(PageLayout.TOP, JSplitPane.HORIZONTAL_SPLIT);
		final JComponent bottom = X_side(PageLayout.BOTTOM, JSplitPane.HORIZONTAL_SPLIT);
		JComponent centre = X_side(PageLayout.CENTER, JSplitPane.VERTICAL_SPLIT);
		// With no layout the editors' area is always shown; centre views take the upper part at
		// weight 0.3 and the editors the rest, and with no centre views X_split yields the editor
		// tabs alone.
		if (m_layout == null || m_layout.isWorkspaceAreaShown()) {
			centre = X_split(JSplitPane.VERTICAL_SPLIT, centre, m_editorTabs, 0.3f);
		}
		// The nesting is fixed: top with centre, then that with bottom, make the middle column;
		// then left with middle, then that with right. For bottom and right the share is taken
		// from 1, so a bottom view of height 0.2 gives weight 0.8.
		JComponent middle = X_split(JSplitPane.VERTICAL_SPLIT, top, centre, X_share(PageLayout.TOP, false));
		middle = X_split(JSplitPane.VERTICAL_SPLIT, middle, bottom, 1 - X_share(PageLayout.BOTTOM, false));
		JComponent all = X_split(JSplitPane.HORIZONTAL_SPLIT, left, middle, X_share(PageLayout.LEFT, true));
		all = X_split(JSplitPane.HORIZONTAL_SPLIT, all, right, 1 - X_share(PageLayout.RIGHT, true));
		// The old split panes are dropped each time; adding a component to the new tree takes it
		// out of its old parent, so the part components move across.
		m_component.removeAll();
		if (all != null) {
			m_component.add(all, BorderLayout.CENTER);
		}
		// Needed because the children change after the panel may already be showing.
		m_component.revalidate();
		m_component.repaint();
	}

	/** @return the width (or height) share of the side's first view, or a quarter */
	private float X_share(final int side, final boolean width) {
		if (m_layout != null) {
			// Only the first view of the side with a share strictly between 0 and 1 counts: left
			// views of width 0 and 0.2 give 0.2, and none in range give 0.25.
			for (final PageLayout.ViewLayout view : m_layout.getViews(side)) {
				final float share = width ? view.getWidth() : view.getHeight();
				if (share > 0 && share < 1) {
					return share;
				}
			}
		}
		return 0.25f;
	}

	/** @return the views of the side, those of one order as the tabs of one pane, the panes split; or null */
	private JComponent X_side(final int side, final int orientation) {
		// Keyed by the layout's order value and kept in insertion order, so groups appear in the
		// order their first view is listed.
		final Map<Integer, JTabbedPane> groups = new LinkedHashMap<Integer, JTabbedPane>();
		final List<String> placed = new ArrayList<String>();
		if (m_layout != null) {
			for (final PageLayout.ViewLayout view : m_layout.getViews(side)) {
				// A layout entry whose view is not made gets no tab.
				if (m_views.containsKey(view.getViewId())) {
					X_addTab(groups.computeIfAbsent(view.getOrder(), o -> new JTabbedPane()), m_views.get(view.getViewId()));
					placed.add(view.getViewId());
				}
			}
		}
		if (side == PageLayout.RIGHT) {
			// views shown that the perspective does not place go to the right
			for (final String id : m_shownViewIds) {
				// Shown views that no non-minimised layout entry names, and that were not placed
				// on the right above, share one extra group; it is made after the placed groups,
				// so it comes last in the right column.
				if (m_views.containsKey(id) && !placed.contains(id) && (m_layout == null || m_layout.getViews().stream().noneMatch(v -> v.getViewId().equals(id) && !v.isMinimised()))) {
					X_addTab(groups.computeIfAbsent(Integer.MAX_VALUE, o -> new JTabbedPane()), m_views.get(id));
				}
			}
		}
		JComponent result = null;
		// Each group is split against all before it at weight 0.5, so with three groups the third
		// takes half and the first two a quarter each.
		for (final JTabbedPane group : groups.values()) {
			result = X_split(orientation, result, group, 0.5f);
		}
		return result;
	}

	private void X_addTab(final JTabbedPane tabs, final IViewPart view) {
		final ViewDescriptor descriptor = ViewRegistry.find(((PartSite) view.getViewSite()).getId());
		// The tab shows the registry label, or the site ID where the registry has no entry.
		tabs.addTab(descriptor == null ? view.getViewSite().getId() : descriptor.getLabel(), m_partComponents.get(view));
	}

	private static JComponent X_split(final int orientation, final JComponent first, final JComponent second, final float share) {
		// A missing side collapses the split: one null gives the other component and two nulls
		// give null, which is how empty sides vanish from the layout.
		if (first == null || second == null) {
			return first == null ? second : first;
		}
		final JSplitPane split = new JSplitPane(orientation, first, second);
		split.setResizeWeight(share);
		split.setOneTouchExpandable(true);
		// Swing computes a proportional divider location from the pane's current size, which is
		// zero until it is laid out, so it is set on a later event; the resize weight keeps the
		// share as the window resizes.
		SwingUtilities.invokeLater(() -> split.setDividerLocation((double) share));
		return split;
	}

	/** Makes the view, with its tool bar above it, and restores its stored state. */
	private IViewPart X_createView(final String id) {
		final ViewDescriptor descriptor = ViewRegistry.find(id);
		if (descriptor == null) {
			throw new IllegalArgumentException("No such view: " + id); //$NON-NLS-1$
		}
		final IViewPart view;
		try {
			view = (IViewPart) descriptor.createView();
		} catch (final CoreException e) {
			throw new IllegalStateException("Cannot make the view " + id, e); //$NON-NLS-1$
		}
		// The site gets the part before init, so selection events the part fires from init or
		// createPartControl already carry it.
		final PartSite site = new PartSite(id, this);
		site.setPart(view);
		view.init(site);
		final JPanel panel = new JPanel(new BorderLayout());
		view.createPartControl(panel);
		// The tool bar is read once the part has built its control, so items it added in init or
		// createPartControl show above it.
		m_partComponents.put(view, X_withToolBar(site, panel));
		m_views.put(id, view);
		// State is restored after the control exists, so restoreState can fill its components, and
		// before listeners hear the view opened.
		X_restoreState(id, view);
		X_firePart(view, l -> l.partOpened(X_reference(view)));
		return view;
	}

	private static JComponent X_withToolBar(final PartSite site, final JPanel panel) {
		final JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		site.getToolBar().fill(toolBar);
		// A part with no tool bar items gets its panel alone, with no empty bar above it.
		if (toolBar.getComponentCount() == 0) {
			return panel;
		}
		final JPanel withToolBar = new JPanel(new BorderLayout());
		withToolBar.add(toolBar, BorderLayout.NORTH);
		withToolBar.add(panel, BorderLayout.CENTER);
		return withToolBar;
	}

	private void X_restoreState(final String id, final IWorkbenchPart part) {
		final IWorkbenchPersistanceManager manager = m_window.getWorkbench().getPersistanceManager();
		try {
			// Nothing happens without a manager or without a stream stored under the ID; any
			// failure in loading or restoring is logged and the part keeps its state as it is.
			if (manager != null && manager.dataExists(id)) {
				final SimpleXMLConfig config = new SimpleXMLConfig();
				try (InputStream is = manager.getInputStream(id)) {
					config.load(is);
				}
				part.restoreState(config);
			}
		} catch (final Exception e) {
			LOGGER.log(Level.WARNING, "Cannot restore the state of " + id, e); //$NON-NLS-1$
		}
	}

	private void X_saveState(final String id, final IWorkbenchPart part) {
		final IWorkbenchPersistanceManager manager = m_window.getWorkbench().getPersistanceManager();
		if (manager != null) {
			final SimpleXMLConfig config = new SimpleXMLConfig();
			// The stream opens before saveState runs, so where the manager cannot open it the
			// part's saveState is not called; states are stored under the site ID, one per view ID
			// and one per editor ID.
			try (OutputStream os = manager.getOutputStream(id)) {
				part.saveState(config);
				config.saveToStream(os);
			} catch (final Exception e) {
				LOGGER.log(Level.WARNING, "Cannot store the state of " + id, e); //$NON-NLS-1$
			}
		}
	}

	@Override
	public IViewPart findView(final String viewId) {
		// Returns only made views; an unmade or hidden view gives null.
		return m_views.get(viewId);
	}

	@Override
	public IViewPart showView(final String viewId) {
		// Only a view not shown yet causes a relayout and a perspective change event; showing it
		// again just brings it to top and activates it.
		if (!m_shownViewIds.contains(viewId)) {
			m_shownViewIds.add(viewId);
			X_relayout();
			m_window.firePerspectiveChanged(this, m_perspective, "viewShow"); //$NON-NLS-1$
		}
		// Null where no plug-in contributes the ID, as the relayout skipped it; bringing to top
		// and activating then do nothing.
		final IViewPart view = m_views.get(viewId);
		X_bringToTop(view);
		X_activate(view);
		return view;
	}

	@Override
	public void hideView(final IViewPart view) {
		final String id = ((PartSite) view.getViewSite()).getId();
		// Removing first makes a second hide of the same view do nothing.
		if (m_views.remove(id) == null) {
			return;
		}
		m_shownViewIds.remove(id);
		// State is stored while the part is still whole, before closing disposes it.
		X_saveState(id, view);
		X_closePart(view);
		// Laid out again after the removal, so the view's tab is gone.
		X_relayout();
	}

	private void X_closePart(final IWorkbenchPart part) {
		final IWorkbenchPartReference reference = X_reference(part);
		final boolean active = m_activePart == part;
		// With m_activePart cleared, the fall-back activation below sends no partDeactivated for
		// the closed part.
		if (active) {
			m_activePart = null;
		}
		if (m_activeView == part) {
			m_activeView = null;
		}
		// the listeners still find the part's site and state, as they are told before it is disposed
		X_firePart(part, l -> l.partClosed(reference));
		m_partComponents.remove(part);
		((PartSite) part.getViewSite()).dispose();
		part.dispose();
		// m_activeView was cleared above if it was this part, so a closed view falls back only to
		// the front editor; a closing editor is already off m_editors with its tab gone, so the
		// front editor found is another one.
		if (active) {
			// the editor at the front, else the view that was active last, takes over
			X_activate(getActiveEditor() != null ? getActiveEditor() : m_activeView);
		}
	}

	@Override
	public IViewPart getActiveView() {
		return m_activeView;
	}

	@Override
	public List<IEditorPart> getEditors() {
		// A copy, so callers may close editors while walking it, as dispose does.
		return new ArrayList<IEditorPart>(m_editors);
	}

	@Override
	public List<IEditorPart> getDirtyEditors() {
		// A new list of the editors dirty now, in opening order.
		return m_editors.stream().filter(IEditorPart::isDirty).collect(Collectors.toList());
	}

	@Override
	public IEditorPart getActiveEditor() {
		// The selected tab is mapped back to its editor by component identity; null when no editor
		// is open.
		final Component selected = m_editorTabs.getSelectedComponent();
		for (final IEditorPart editor : m_editors) {
			if (m_partComponents.get(editor) == selected) {
				return editor;
			}
		}
		return null;
	}

	@Override
	public IEditorPart findEditor(final IEditorInput input) {
		for (final IEditorPart editor : m_editors) {
			// Inputs are matched by equals, so openEditor reuses an editor whose input equals the
			// given one even if it is another object.
			if (editor.getEditorInput().equals(input)) {
				return editor;
			}
		}
		return null;
	}

	@Override
	public IEditorPart openEditor(final IEditorInput input, final String editorId) {
		IEditorPart editor = findEditor(input);
		if (editor == null) {
			// editorId becomes the site's ID, which keys the editor's stored state and its part
			// references.
			editor = EditorRegistry.createEditor();
			final PartSite site = new PartSite(editorId, this);
			site.setPart(editor);
			editor.init(site, input);
			final JPanel panel = new JPanel(new BorderLayout());
			editor.createPartControl(panel);
			final JComponent component = X_withToolBar(site, panel);
			m_partComponents.put(editor, component);
			m_editors.add(editor);
			// The tab starts with no title; X_updateTab then sets its title, tool tip and icon
			// from the editor.
			m_editorTabs.addTab(null, component);
			X_updateTab(editor);
			final IEditorPart opened = editor;
			// Keeps the tab's dirty mark current for the editor's whole life.
			editor.addPropertyListener((source, propId) -> {
				if (propId == IPropertyListener.PROP_DIRTY) {
					X_updateTab(opened);
				}
			});
			X_restoreState(editorId, editor);
			X_firePart(editor, l -> l.partOpened(X_reference(opened)));
		}
		// A reused editor is brought to top and activated just as a new one is.
		X_bringToTop(editor);
		X_activate(editor);
		return editor;
	}

	private void X_updateTab(final IEditorPart editor) {
		final int index = m_editorTabs.indexOfComponent(m_partComponents.get(editor));
		if (index >= 0) {
			// A dirty editor titled "Plan" shows "*Plan"; once the tab is gone the index is -1 and
			// nothing changes.
			m_editorTabs.setTitleAt(index, (editor.isDirty() ? "*" : "") + editor.getTitle()); //$NON-NLS-1$ //$NON-NLS-2$
			m_editorTabs.setToolTipTextAt(index, editor.getTitleToolTip());
			m_editorTabs.setIconAt(index, editor.getTitleImage() == null ? null : new ImageIcon(editor.getTitleImage()));
		}
	}

	@Override
	public boolean closeEditor(final IEditorPart editor, final boolean save) {
		// False for null or for an editor not open in this page.
		if (editor == null || !m_editors.contains(editor)) {
			return false;
		}
		// With save set, a dirty editor whose save fails stays open and false is returned; dispose
		// passes false and closes without saving.
		if (save && editor.isDirty() && !editor.doSave()) {
			return false;
		}
		// Closing listeners are found through the page input's adapter and keyed by input name;
		// the list is copied, so a listener may unregister while being told.
		final Object registry = m_input == null ? null : m_input.getAdapter(EditorClosingListenerRegistry.class);
		if (registry instanceof EditorClosingListenerRegistry) {
			final List<EditorClosingListener> listeners = ((EditorClosingListenerRegistry) registry).getListeners(editor.getEditorInput().getName());
			if (listeners != null) {
				for (final EditorClosingListener listener : new ArrayList<EditorClosingListener>(listeners)) {
					listener.editorClosing();
				}
			}
		}
		X_saveState(((PartSite) editor.getViewSite()).getId(), editor);
		// The tab and the list entry go before X_closePart, so its fall-back activation finds the
		// next editor at the front, not this one.
		m_editorTabs.remove(m_partComponents.get(editor));
		m_editors.remove(editor);
		X_closePart(editor);
		return true;
	}

	@Override
	public void setActiveDocument(final String name) {
		for (final IEditorPart editor : m_editors) {
			// The first editor whose input name equals the name wins; an unknown name does
			// nothing.
			if (editor.getEditorInput().getName().equals(name)) {
				X_bringToTop(editor);
				X_activate(editor);
				return;
			}
		}
	}

	@Override
	public String getActiveDocumentName() {
		final IEditorPart editor = getActiveEditor();
		// Null when no editor tab is selected.
		return editor == null ? null : editor.getEditorInput().getName();
	}

	@Override
	public boolean isEditorOpen(final String name) {
		return m_editors.stream().anyMatch(e -> e.getEditorInput().getName().equals(name));
	}

	@Override
	public void setActiveView(final String viewId) {
		final IViewPart view = m_views.get(viewId);
		// Unmade views are ignored here, unlike showView, which makes them.
		if (view != null) {
			X_bringToTop(view);
			X_activate(view);
		}
	}

	@Override
	public boolean isWorkspaceAreaActive() {
		// True only while an editor is the active part, not merely while one is open.
		return m_activePart instanceof IEditorPart;
	}

	/** Selects the tab that holds the part. */
	private void X_bringToTop(final IWorkbenchPart part) {
		final JComponent component = m_partComponents.get(part);
		// Views are tabs of their group's pane and editors tabs of the editors' area, so selecting
		// in the parent covers both; a part not in a tabbed pane is left as it is.
		if (component != null && component.getParent() instanceof JTabbedPane) {
			((JTabbedPane) component.getParent()).setSelectedComponent(component);
		}
		final JComponent focus = part instanceof IEditorPart ? ((IEditorPart) part).getDefaultFocusComponent()
				: part instanceof ViewPart ? ((ViewPart) part).getDefaultFocusComponent() : null;
		if (focus != null) {
			// The focus change reaches X_activate later through the focus listener; callers also
			// activate directly, and the repeat is ignored as the part is already active.
			focus.requestFocusInWindow();
		}
	}

	private void X_focusChanged(final Component focusOwner) {
		for (final Map.Entry<IWorkbenchPart, JComponent> entry : m_partComponents.entrySet()) {
			// Focus outside every part, or no owner at all, leaves the active part as it is.
			if (focusOwner != null && SwingUtilities.isDescendingFrom(focusOwner, entry.getValue())) {
				X_activate(entry.getKey());
				return;
			}
		}
	}

	private void X_activate(final IWorkbenchPart part) {
		// Activating the active part again sends nothing.
		if (part == null || part == m_activePart) {
			return;
		}
		final IWorkbenchPart previous = m_activePart;
		if (previous != null) {
			X_firePart(previous, l -> l.partDeactivated(X_reference(previous)));
		}
		m_activePart = part;
		// Only views update m_activeView, so it keeps the last view while an editor is active.
		if (part instanceof IViewPart) {
			m_activeView = (IViewPart) part;
		}
		X_firePart(part, l -> l.partActivated(X_reference(part)));
		final PartSite site = (PartSite) part.getViewSite();
		// The new part's current selection is sent at once, so selection listeners follow the
		// active part without waiting for a fresh selection event.
		if (site.getSelectionProvider() != null) {
			fireSelectionChanged(part, site.getSelectionProvider().getSelection());
		}
	}

	/** @return the active part, or null */
	public IWorkbenchPart getActivePart() {
		return m_activePart;
	}

	private IWorkbenchPartReference X_reference(final IWorkbenchPart part) {
		final String id = ((PartSite) part.getViewSite()).getId();
		// A new reference on each call; views are named by their registry label or ID, while an
		// editor's name comes from its input through the reference.
		final ViewDescriptor descriptor = part instanceof IViewPart ? ViewRegistry.find(id) : null;
		return new PartReference(id, part, descriptor == null ? id : descriptor.getLabel());
	}

	private void X_firePart(final IWorkbenchPart part, final Consumer<IPartListener> event) {
		// The copy-on-write list lets a listener remove itself while being told.
		for (final IPartListener listener : m_partListeners) {
			event.accept(listener);
		}
	}

	@Override
	public void addPartListener(final IPartListener listener) {
		m_partListeners.add(listener);
	}

	@Override
	public void removePartListener(final IPartListener listener) {
		m_partListeners.remove(listener);
	}

	@Override
	public void addSelectionListener(final ISelectionListener listener) {
		m_selectionListeners.add(listener);
	}

	@Override
	public void removeSelectionListener(final ISelectionListener listener) {
		m_selectionListeners.remove(listener);
	}

	void fireSelectionChanged(final IWorkbenchPart part, final ISelection selection) {
		// Each site's provider listener also calls this, with the site's part as source.
		for (final ISelectionListener listener : m_selectionListeners) {
			listener.selectionChanged(part, selection);
		}
	}

	/** Closes the editors and the views, storing their states. */
	public void dispose() {
		// The focus listener goes first, so closing parts does not set off activations through
		// focus changes.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", m_focusListener); //$NON-NLS-1$
		for (final IEditorPart editor : getEditors()) {
			// Editors close without saving their content, but their states are still stored.
			closeEditor(editor, false);
		}
		// Copied because hideView removes each view from m_views.
		for (final IViewPart view : new ArrayList<IViewPart>(m_views.values())) {
			hideView(view);
		}
	}
}
