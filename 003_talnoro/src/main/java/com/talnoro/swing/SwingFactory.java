package com.talnoro.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

/** Builders for the small Swing pieces that the workbench's panels share. */
public final class SwingFactory {

	private static final int PADDING = 5;

	private SwingFactory() {
	}

	/** @return an etched border with the title */
	public static CompoundBorder createTitledBorder(final String title) {
		// A compound border (with nothing inside), so that callers may nest it in another one.
		return BorderFactory.createCompoundBorder(createTitledBorder(title, false), null);
	}

	/**
	 * @param padded whether the content keeps a gap of a few pixels inside the border
	 * @return an etched border with the title
	 */
	public static Border createTitledBorder(final String title, final boolean padded) {
		final Border titled = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title);
		return padded ? BorderFactory.createCompoundBorder(titled, BorderFactory.createEmptyBorder(PADDING, PADDING, PADDING, PADDING)) : titled;
	}

	/**
	 * @param html the text, or null for none yet
	 * @param background the background, or null for the pane's own
	 * @param border the border, or null for none
	 * @return a non-editable pane that renders HTML
	 */
	public static JEditorPane createReadOnlyHtmlPane(final String html, final Color background, final Border border) {
		final JEditorPane pane = new JEditorPane();
		pane.setContentType("text/html"); //$NON-NLS-1$
		pane.setEditable(false);
		pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		if (html != null) {
			pane.setText(html);
			pane.setCaretPosition(0);
		}
		if (background != null) {
			pane.setBackground(background);
		}
		pane.setBorder(border == null ? BorderFactory.createEmptyBorder() : border);
		return pane;
	}

	/**
	 * @param labels the text shown for each constant, by ordinal; a constant without one shows its
	 *            name
	 * @return a combo box of the enum's constants
	 */
	public static <E extends Enum<E>> JComboBox<E> createComboBoxForEnum(final Class<E> type, final String[] labels) {
		final JComboBox<E> combo = new JComboBox<E>(type.getEnumConstants());
		combo.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean selected, final boolean focus) {
				Object text = value;
				if (value instanceof Enum<?>) {
					final int ordinal = ((Enum<?>) value).ordinal();
					text = labels != null && ordinal < labels.length ? labels[ordinal] : ((Enum<?>) value).name();
				}
				return super.getListCellRendererComponent(list, text, index, selected, focus);
			}
		});
		return combo;
	}

	/**
	 * A tree caches the row heights of its renderer; a container that was empty when first drawn
	 * keeps a stale row after it expands or collapses. The listener makes the tree lay its rows
	 * out again.
	 */
	public static TreeExpansionListener createEmptyContainerRendererHack(final JTree tree) {
		return new TreeExpansionListener() {
			@Override
			public void treeExpanded(final TreeExpansionEvent event) {
				refresh();
			}

			@Override
			public void treeCollapsed(final TreeExpansionEvent event) {
				refresh();
			}

			private void refresh() {
				tree.treeDidChange();
				tree.repaint();
			}
		};
	}
}
