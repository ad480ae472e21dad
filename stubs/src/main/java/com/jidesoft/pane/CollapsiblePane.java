/*
 * Stand-in for JIDE Components' CollapsiblePane (commercial, not served by any registry).
 * A Swing panel with a clickable title bar above a content pane that it shows or hides. As in a
 * JFrame, add() and setLayout() on the pane go to its content pane.
 */
package com.jidesoft.pane;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CollapsiblePane extends JPanel {
	public static final String COLLAPSED_PROPERTY = "collapsed";

	private final JButton titleBar = new JButton();
	private Container contentPane = new JPanel(new BorderLayout());
	private boolean collapsed;
	private boolean contentAreaFilled = true;
	private int style;
	private final boolean built;

	public CollapsiblePane() {
		this(null);
	}

	public CollapsiblePane(String title) {
		super(new BorderLayout());
		titleBar.setText(title);
		titleBar.setHorizontalAlignment(SwingConstants.LEADING);
		titleBar.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		titleBar.setContentAreaFilled(false);
		titleBar.addActionListener(e -> collapse(!collapsed));
		super.addImpl(titleBar, BorderLayout.NORTH, -1);
		super.addImpl(contentPane, BorderLayout.CENTER, -1);
		built = true;
	}

	public Container getContentPane() {
		return contentPane;
	}

	public void setContentPane(Container pane) {
		super.remove(contentPane);
		contentPane = pane;
		pane.setVisible(!collapsed);
		super.addImpl(pane, BorderLayout.CENTER, -1);
		revalidate();
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		if (built) {
			contentPane.add(comp, constraints, index);
		} else {
			super.addImpl(comp, constraints, index);
		}
	}

	@Override
	public void remove(Component comp) {
		if (comp.getParent() == contentPane) {
			contentPane.remove(comp);
		} else {
			super.remove(comp);
		}
	}

	@Override
	public void setLayout(LayoutManager mgr) {
		if (built) {
			contentPane.setLayout(mgr);
		} else {
			super.setLayout(mgr);
		}
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public void setCollapsed(boolean collapse) throws PropertyVetoException {
		if (collapse == collapsed) {
			return;
		}
		fire(collapse ? CollapsiblePaneEvent.COLLAPSIBLE_PANE_COLLAPSING : CollapsiblePaneEvent.COLLAPSIBLE_PANE_EXPANDING);
		collapsed = collapse;
		contentPane.setVisible(!collapse);
		revalidate();
		repaint();
		firePropertyChange(COLLAPSED_PROPERTY, !collapse, collapse);
		fire(collapse ? CollapsiblePaneEvent.COLLAPSIBLE_PANE_COLLAPSED : CollapsiblePaneEvent.COLLAPSIBLE_PANE_EXPANDED);
	}

	/** Collapses or expands the pane; unlike setCollapsed it declares no veto. */
	public void collapse(boolean collapse) {
		try {
			setCollapsed(collapse);
		} catch (PropertyVetoException e) {
			// nothing vetoes in this stand-in
		}
	}

	public void setShowTitleBar(boolean show) {
		titleBar.setVisible(show);
	}

	public void setStyle(int style) {
		// The style is only stored and changes nothing on screen in this stub, unlike JIDE, where
		// it sets how the pane is drawn.
		this.style = style;
	}

	public int getStyle() {
		return style;
	}

	public void setContentAreaFilled(boolean filled) {
		contentAreaFilled = filled;
		if (contentPane instanceof JPanel) {
			((JPanel) contentPane).setOpaque(filled);
		}
	}

	public boolean isContentAreaFilled() {
		return contentAreaFilled;
	}

	public void setTitle(String title) {
		titleBar.setText(title);
	}

	public String getTitle() {
		return titleBar.getText();
	}

	public void addCollapsiblePaneListener(CollapsiblePaneListener l) {
		listenerList.add(CollapsiblePaneListener.class, l);
	}

	public void removeCollapsiblePaneListener(CollapsiblePaneListener l) {
		listenerList.remove(CollapsiblePaneListener.class, l);
	}

	private void fire(int id) {
		CollapsiblePaneEvent event = new CollapsiblePaneEvent(this, id);
		for (CollapsiblePaneListener l : listenerList.getListeners(CollapsiblePaneListener.class)) {
			switch (id) {
			case CollapsiblePaneEvent.COLLAPSIBLE_PANE_EXPANDING:
				l.paneExpanding(event);
				break;
			case CollapsiblePaneEvent.COLLAPSIBLE_PANE_EXPANDED:
				l.paneExpanded(event);
				break;
			case CollapsiblePaneEvent.COLLAPSIBLE_PANE_COLLAPSING:
				l.paneCollapsing(event);
				break;
			default:
				l.paneCollapsed(event);
			}
		}
	}
}
