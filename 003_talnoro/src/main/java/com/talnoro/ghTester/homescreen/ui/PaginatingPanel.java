/*
 * Arranges child components in pages through a PageLayout and adds a bar with previous and next
 * arrows and one round button per page. The layout is the shared state: arrow keys, arrow clicks
 * and page buttons all call it, and its property events make the bar rebuild its page buttons and
 * the arrows update their enabled state. Arrow-key bindings act only while a descendant holds
 * focus, so a click on the panel gives focus to the layout's anchor component.
 */
package com.talnoro.ghTester.homescreen.ui;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Panel that lays out its components in the specified number of columns
 * using a paging layout, with a page indicator bar to move between pages.
 *
 */
public class PaginatingPanel extends JPanel {

	private final PageLayout layout;
	private final PageIndicatorBar bar;

	public PaginatingPanel(int cols, int pageHeightGap) {
		// The layout is built before the bar because the bar subscribes to it; the bar is added
		// after setLayout, so the layout is told about it like any other child.
		layout = new PageLayout(this, cols, pageHeightGap);
		bar = new PageIndicatorBar(layout);

		setLayout(layout);
		add(bar);

		addListeners();
		addKeyBindings();
	}

	/**
	 * Set whether or not components will expand to fill the width available
	 * to the panel.
	 *
	 * @param flexibleWidth If true then components will expand to fill
	 * available space.
	 */
	public void setFlexibleWidth(boolean flexibleWidth) {
		layout.setFlexibleWidth(flexibleWidth);
	}

	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);

		// The null check is needed because JPanel's constructor sets look-and-feel colours before
		// the fields here are assigned.
		if(bar != null) {
			bar.setBackground(bg);
		}
	}

	@Override
	public void setForeground(Color fg) {
		 super.setForeground(fg);

		 if(bar != null) {
			 bar.setForeground(fg);
		 }
	}

	PageIndicatorBar getPageIndicatorBar() {
		return bar;
	}

	private void addListeners() {

		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// The key bindings below fire only while a descendant has focus, so a click on
				// empty panel space hands focus to the anchor component, if the layout has one.
				Component c = layout.getAnchorComponent();
				if(c != null) {
					c.requestFocusInWindow();
				}
			}
		});


	}

	private void addKeyBindings() {

		InputMap im = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		im.put(KeyStroke.getKeyStroke("UP"), "up");
		getActionMap().put("up", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				layout.previousLine();
			}
		});

		im.put(KeyStroke.getKeyStroke("DOWN"), "down");
		getActionMap().put("down", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				layout.nextLine();
			}
		});

		im.put(KeyStroke.getKeyStroke("LEFT"), "left");
		getActionMap().put("left", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				layout.previousComponent();
			}
		});

		im.put(KeyStroke.getKeyStroke("RIGHT"), "right");
		getActionMap().put("right", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				layout.nextComponent();
			}
		});

	}

	/**
	 * Lays out a row of previous arrow, page circles and next arrow; the centre column takes spare
	 * width, so the arrows keep their preferred size.
	 */
	static class PageIndicatorBar extends JPanel implements PropertyChangeListener {

		private final PageLayout layout;
		private final JPanel circlesPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		private final ChangePageButton previous, next;

		public PageIndicatorBar(PageLayout layout) {
			this.layout = layout;
			previous = ChangePageButton.createPrevious(layout);
			next = ChangePageButton.createNext(layout);
			setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));

			add(previous, "0,0");
			add(circlesPanel, "1,0");
			add(next, "2,0");

			layout.addPropertyChangeListener(this);
		}

		@Override
		public void setBackground(Color bg) {
			super.setBackground(bg);

			// Null arrows mean the JPanel constructor is still running, when circlesPanel is not
			// yet assigned either.
			if(previous != null && next != null) {
				circlesPanel.setBackground(bg);
				previous.setBackground(bg);
				next.setBackground(bg);
			}
		}

		@Override
		public void setForeground(Color fg) {
			super.setForeground(fg);

			if(previous != null && next != null) {
				circlesPanel.setForeground(fg);
				previous.setForeground(fg);
				next.setForeground(fg);
			}
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only a page count change rebuilds the circles; each circle reads the current page
			// index itself when it paints.
			if(PageLayout.PAGE_COUNT_PROPERTY.equals(evt.getPropertyName())) {
				build();
			}
		}

		private void build() {
			// Builds one zero-based button per page, and a count of zero leaves the strip empty.
			// Each circle is filled with the bar's foreground at build time, so a later
			// setForeground reaches existing circles only at the next rebuild.
			circlesPanel.removeAll();
			for(int page = 0; page < layout.getPageCount(); page++) {
				PageButton button = new PageButton(page);
				button.setBackground(getForeground());
				circlesPanel.add(button);
			}
		}

		private class PageButton extends JButton {

			private final int pageIndex;

			public PageButton(int pageIndex) {
				this.pageIndex = pageIndex;
				setContentAreaFilled(false);
				setOpaque(false);
				setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
				setPreferredSize(new Dimension(15, 15));
			}

			@Override
			protected void fireActionPerformed(ActionEvent event) {
				super.fireActionPerformed(event);
				layout.setPage(pageIndex);
			}

			@Override
			protected void paintComponent(Graphics g) {
				Graphics2D g2 = (Graphics2D) g.create();

				// The current page is a full-size circle in a darker shade; other pages shrink by
				// 2 px on every side. With the 15x15 size and 2 px border, the current circle is
				// 11x11 and the others 7x7 at offset 4,4.
				if(layout.getPageIndex() != pageIndex) {
					g2.setColor(getBackground());
				}else {
					g2.setColor(getBackground().darker());
				}

				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				Insets insets = getInsets();
				int x = insets.left;
				int y = insets.top;
				int w = getWidth() - (insets.left + insets.right);
				int h = getHeight() - (insets.top + insets.bottom);

				if(layout.getPageIndex() != pageIndex) {
					x += 2;
					y += 2;
					w -= 4;
					h -= 4;
				}
				g2.fillOval(x, y, w , h);
				g2.dispose();
				super.paintComponent(g);
			}
		}

	}

	static class ChangePageButton extends JButton {

		/**
		 * The factories pass 0 and 1 literally, matching these values; the constructor rejects any
		 * other value.
		 */
		private static final int LEFT = 0, RIGHT = 1;

		private final int direction;
		private final PageLayout layout;

		private ChangePageButton(int direction, Icon icon, PageLayout layout) {
			super(icon);
			this.layout = layout;
			if(direction != LEFT && direction != RIGHT) {
				throw new IllegalArgumentException();
			}
			this.direction = direction;
			setContentAreaFilled(false);
			setPreferredSize(new Dimension(16, 16));
			setBorder(BorderFactory.createEmptyBorder());

			// Any layout property change, not only a page change, recomputes whether this arrow is
			// enabled.
			layout.addPropertyChangeListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					refreshEnabledState();
				}
			});

		}

		public static ChangePageButton createPrevious(PageLayout layout) {
			ImageIcon icon = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/16x16_angle_bracket_left.png");
			return new ChangePageButton(0, icon, layout);
		}

		public static ChangePageButton createNext(PageLayout layout) {
			ImageIcon icon = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/16x16_angle_bracket_right.png");
			return new ChangePageButton(1, icon, layout);
		}

		@Override
		protected void fireActionPerformed(ActionEvent event) {
			super.fireActionPerformed(event);
			int index = layout.getPageIndex();
			// Clamped at both ends: with three pages, LEFT at index 0 and RIGHT at index 2 do
			// nothing.
			switch(direction) {
			case LEFT: if(index > 0 ) {
							layout.setPage(index - 1);
						}
						break;
			case RIGHT: if(index < (layout.getPageCount()-1)) {
							layout.setPage(index + 1);
						}
						break;
			}
		}

		@Override
		protected void paintComponent(Graphics g) {
			// Content area filling is off, so the background is painted here inside the insets
			// before the superclass draws the icon.
			Insets insets = getInsets();
			int hInsets = insets.left + insets.right;
			int vInsets = insets.top + insets.bottom;
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setColor(getBackground());
			int width = getWidth();
			int height = getHeight();
			g2.fillRect(insets.left, insets.top, width - hInsets, height - vInsets);
			g2.dispose();

			super.paintComponent(g);
		}

		final void refreshEnabledState() {

			boolean enable;
			// Uses the same bounds as the click handler: with a single page, both arrows are
			// disabled.
			if(direction == LEFT) {
				enable = layout.getPageIndex() > 0;
			}else {
				enable = layout.getPageIndex() < (layout.getPageCount() - 1);
			}
			setEnabled(enable);
		}
	}

}
