package com.talnoro.eclipse.ui.part;

import com.talnoro.config.Config;
import com.talnoro.eclipse.ui.IViewPart;
import com.talnoro.eclipse.ui.IViewSite;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** A view: the page gives it its site, then a panel to fill; it may store and restore its state. */
public abstract class ViewPart implements IViewPart {

	private IViewSite m_site;
	private JComponent m_defaultFocusComponent;

	@Override
	public void init(final IViewSite site) {
		m_site = site;
	}

	@Override
	public IViewSite getViewSite() {
		return m_site;
	}

	@Override
	public abstract void createPartControl(JPanel panel);

	/** The component that takes the focus when the view comes to the front. */
	protected void setDefaultFocusComponent(final JComponent component) {
		m_defaultFocusComponent = component;
	}

	/** @return the component that takes the focus when the view comes to the front, or null */
	public JComponent getDefaultFocusComponent() {
		return m_defaultFocusComponent;
	}

	/** Clears what the view shows, such as its output; a view that shows nothing to clear keeps it. */
	public void clearDockableFrame() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void saveState(final Config config) {
	}

	@Override
	public void restoreState(final Config config) {
	}
}
