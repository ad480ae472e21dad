package com.talnoro.find;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Shows the finder bar at the bottom of a panel (Ctrl+F), searching the current search source; the
 * bar's close button (where it is closeable) hides it again.
 */
public class ShowFinderPanelAction extends AbstractAction implements SearchSourceClient {

	private static final long serialVersionUID = 1L;

	private JComponent m_parent;
	private final FinderPanel m_finder;
	private final JPanel m_bar = new JPanel(new BorderLayout());

	public ShowFinderPanelAction() {
		this(null, null);
	}

	public ShowFinderPanelAction(final JComponent parent, final SearchSource source) {
		this(parent, source, true, null);
	}

	/** A closeable finder with more components at its right, such as search options. */
	public ShowFinderPanelAction(final JComponent parent, final SearchSource source, final JComponent... rightComponents) {
		this(parent, source, true, null, rightComponents);
	}

	public ShowFinderPanelAction(final JComponent parent, final SearchSource source, final boolean closeable, final FindCallBack callBack, final JComponent... rightComponents) {
		super("Find"); //$NON-NLS-1$
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("control F")); //$NON-NLS-1$
		m_finder = new FinderPanel(source, callBack, rightComponents);
		m_bar.add(m_finder, BorderLayout.CENTER);
		if (closeable) {
			final JButton close = new JButton("x"); //$NON-NLS-1$
			close.setToolTipText("Close"); //$NON-NLS-1$
			close.addActionListener(e -> hide());
			m_bar.add(close, BorderLayout.EAST);
		}
		m_parent = parent;
		setEnabled(source != null);
	}

	/** The panel the bar is shown in; the bar leaves the old panel. */
	public void setParentPanel(final JComponent parent) {
		hide();
		m_parent = parent;
	}

	@Override
	public void setSearchSource(final SearchSource source) {
		m_finder.setSearchSource(source);
		setEnabled(source != null);
	}

	public SearchSource getSearchSource() {
		return m_finder.getSearchSource();
	}

	public FinderPanel getFinderPanel() {
		return m_finder;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		if (m_parent == null || m_finder.getSearchSource() == null) {
			return;
		}
		if (!isShown()) {
			if (m_parent.getLayout() instanceof BorderLayout) {
				m_parent.add(m_bar, BorderLayout.SOUTH);
			} else {
				m_parent.add(m_bar);
			}
			m_parent.revalidate();
			m_parent.repaint();
		}
		m_finder.getTextField().requestFocusInWindow();
		m_finder.getTextField().selectAll();
	}

	public boolean isShown() {
		return m_bar.getParent() != null;
	}

	/** Takes the bar out of its panel and stops the search. */
	public void hide() {
		final Container parent = m_bar.getParent();
		if (parent != null) {
			parent.remove(m_bar);
			parent.revalidate();
			parent.repaint();
		}
		m_finder.deactivate();
	}

	public void dispose() {
		hide();
		m_finder.setSearchSource(null);
		m_parent = null;
	}
}
