/*
 * One object serves a part as its view or editor site and as its action bars, holding its tool
 * bar, its global action handlers keyed by action ID, and its selection provider. The page makes
 * the site, calls setPart, then initialises the part with it. Selection changes from the provider
 * pass through a single listener to the page's selection listeners, with the part as source.
 */
package com.talnoro.eclipse.ui.internal;

import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IToolBarManager;
import com.talnoro.eclipse.jface.action.ToolBarManager;
import com.talnoro.eclipse.ui.IActionBars;
import com.talnoro.eclipse.ui.IEditorDescriptor;
import com.talnoro.eclipse.ui.IEditorSite;
import com.talnoro.eclipse.ui.IViewSite;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchPart;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * The site of a view or an editor in a page: its ID, its tool bar and global action handlers, and
 * its selection provider, whose selections the page hands on to its selection listeners.
 */
public class PartSite implements IViewSite, IEditorSite, IActionBars {

	private final String m_id;
	private final WorkbenchPage m_page;
	private final ToolBarManager m_toolBar = new ToolBarManager();
	private final Map<String, IAction> m_handlers = new HashMap<String, IAction>();
	private IWorkbenchPart m_part;
	private ISelectionProvider m_selectionProvider;
	/**
	 * Reads m_part when each event arrives rather than when the site is made, as the part is set
	 * after the site exists.
	 */
	private final ISelectionChangedListener m_selectionListener = e -> getPageImpl().fireSelectionChanged(m_part, e.getSelection());

	public PartSite(final String id, final WorkbenchPage page) {
		m_id = id;
		m_page = page;
	}

	void setPart(final IWorkbenchPart part) {
		m_part = part;
	}

	WorkbenchPage getPageImpl() {
		return m_page;
	}

	@Override
	public String getId() {
		return m_id;
	}

	@Override
	public IWorkbenchPage getPage() {
		return m_page;
	}

	@Override
	public IActionBars getActionBars() {
		return this;
	}

	@Override
	public IEditorDescriptor getEditorDescriptor() {
		return () -> m_id;
	}

	@Override
	public ISelectionProvider getSelectionProvider() {
		return m_selectionProvider;
	}

	@Override
	public void setSelectionProvider(final ISelectionProvider provider) {
		// The old provider is detached first, so after a switch only the new provider's selections
		// reach the page; passing null just detaches.
		if (m_selectionProvider != null) {
			m_selectionProvider.removeSelectionChangedListener(m_selectionListener);
		}
		m_selectionProvider = provider;
		if (provider != null) {
			provider.addSelectionChangedListener(m_selectionListener);
		}
	}

	@Override
	public IToolBarManager getToolBarManager() {
		return m_toolBar;
	}

	ToolBarManager getToolBar() {
		return m_toolBar;
	}

	@Override
	public void setGlobalActionHandler(final String actionId, final IAction handler) {
		// A null handler unregisters the ID, so getGlobalActionHandler then returns null for it.
		if (handler == null) {
			m_handlers.remove(actionId);
		} else {
			m_handlers.put(actionId, handler);
		}
	}

	@Override
	public IAction getGlobalActionHandler(final String actionId) {
		return m_handlers.get(actionId);
	}

	void dispose() {
		// Detaches from the selection provider, so a disposed part's selections no longer reach
		// the page.
		setSelectionProvider(null);
	}
}
