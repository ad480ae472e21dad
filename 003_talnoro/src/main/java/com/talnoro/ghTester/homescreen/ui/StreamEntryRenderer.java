/*
 * Draws each Content of a feed-stream list with one reused panel: the bold title and the date side
 * by side above a description area that paints the description text to fill the rest of the row.
 * getListCellRendererComponent refills the same labels and the shared description field on every
 * call, then colours the whole row as highlighted or plain. truncateText binary-searches for the
 * longest prefix that, with an ellipsis added, still fits a rectangle once wrapped, and uses fits
 * to measure the wrapped lines.
 */
package com.talnoro.ghTester.homescreen.ui;

import com.talnoro.ghTester.homescreen.model.Content;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedString;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * A row of a feed stream: the entry's title and date, and as much of its description as the row
 * holds. The row under the pointer (the list's "feedStream.isActive" property) is highlighted.
 */
class StreamEntryRenderer extends JPanel implements ListCellRenderer<Content> {

	private static final long serialVersionUID = 1L;
	private static final String ELLIPSIS = "..."; //$NON-NLS-1$
	private static final int PADDING = 4;

	private final JLabel title = new JLabel();
	private final JLabel date = new JLabel();
	/**
	 * Read by descriptionArea when it paints, so it has to be set by getListCellRendererComponent
	 * before the panel is painted; null paints no text.
	 */
	private String description;

	private final JComponent descriptionArea = new JComponent() {
		private static final long serialVersionUID = 1L;

		@Override
		protected void paintComponent(Graphics g) {
			if (description != null) {
				g.setColor(getForeground());
				TileStyler.paintTextInRectangle(description, new Rectangle(0, 0, getWidth(), getHeight()), g, getFont());
			}
		}
	};

	StreamEntryRenderer() {
		super(new BorderLayout(PADDING, PADDING));
		setBorder(BorderFactory.createEmptyBorder(PADDING, PADDING, PADDING, PADDING));
		title.setFont(title.getFont().deriveFont(Font.BOLD));
		JPanel head = new JPanel(new BorderLayout());
		head.setOpaque(false);
		head.add(title, BorderLayout.CENTER);
		head.add(date, BorderLayout.EAST);
		add(head, BorderLayout.NORTH);
		add(descriptionArea, BorderLayout.CENTER);
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends Content> list, Content value, int index, boolean isSelected, boolean cellHasFocus) {
		title.setText(value == null ? "" : value.getTitle()); //$NON-NLS-1$
		date.setText(value == null || value.getDate() == null ? "" : DateFormat.getDateInstance().format(value.getDate())); //$NON-NLS-1$
		description = value == null ? null : value.getDescription();
		Object active = list.getClientProperty("feedStream.isActive"); //$NON-NLS-1$
		// Highlighted when selected or when the list's active property is an Integer equal to this
		// row's index; a property of any other type never highlights.
		boolean highlighted = isSelected || (active instanceof Integer && (Integer) active == index);
		setBackground(highlighted ? UIManager.getColor("List.selectionBackground") : list.getBackground()); //$NON-NLS-1$
		setForeground(highlighted ? UIManager.getColor("List.selectionForeground") : list.getForeground()); //$NON-NLS-1$
		title.setForeground(getForeground());
		date.setForeground(getForeground());
		descriptionArea.setForeground(getForeground());
		descriptionArea.setFont(list.getFont());
		return this;
	}

	/**
	 * @return the text, or as much of it as fits in the area when wrapped at its width (cut at a
	 *         word where it can, and ended with "..."); "" when nothing fits or there is no text
	 */
	static String truncateText(String text, int width, int height, Font font, FontRenderContext frc) {
		// Blank text, or an area with no width or height, gives "" without measuring anything.
		if (text == null || text.trim().isEmpty() || width <= 0 || height <= 0) {
			return ""; //$NON-NLS-1$
		}
		if (fits(text, width, height, font, frc)) {
			return text;
		}
		// The prefix of length low is taken to fit and the prefix of length high + 1 is known not
		// to fit; the loop closes the gap between them.
		int low = 0;
		int high = text.length();
		while (low < high) {
			// Rounding up makes middle greater than low, so every step moves low up or high down.
			// For example, with length 10 and prefixes up to 6 fitting: middle 5 fits (low 5),
			// middle 8 fails (high 7), middle 6 fits (low 6), middle 7 fails (high 6), and the
			// loop ends at 6.
			int middle = (low + high + 1) / 2;
			if (fits(text.substring(0, middle) + ELLIPSIS, width, height, font, frc)) {
				low = middle;
			} else {
				high = middle - 1;
			}
		}
		// Not even one character followed by the ellipsis fits.
		if (low == 0) {
			return ""; //$NON-NLS-1$
		}
		String cut = text.substring(0, low);
		int space = cut.lastIndexOf(' ');
		// A space at index 0 is ignored, so a prefix with no earlier word break is kept whole;
		// "hello wo" becomes "hello".
		if (space > 0) {
			cut = cut.substring(0, space);
		}
		return cut.trim() + ELLIPSIS;
	}

	private static boolean fits(String text, int width, int height, Font font, FontRenderContext frc) {
		AttributedString styled = new AttributedString(text);
		styled.addAttribute(TextAttribute.FONT, font);
		LineBreakMeasurer measurer = new LineBreakMeasurer(styled.getIterator(), frc);
		float y = 0;
		// Each line is broken at the width, and its ascent, descent and leading are added to y;
		// the text fails as soon as the total exceeds the height.
		while (measurer.getPosition() < text.length()) {
			TextLayout layout = measurer.nextLayout(width);
			y += layout.getAscent() + layout.getDescent() + layout.getLeading();
			if (y > height) {
				return false;
			}
		}
		return true;
	}
}
