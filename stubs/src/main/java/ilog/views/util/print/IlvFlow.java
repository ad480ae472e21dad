/*
 * Stand-in for ILOG JViews printing (commercial, not served by any registry): a plain stand-in
 * that lays out text and charts one after another and prints them through java.awt.print.
 */
package ilog.views.util.print;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A flow of text and objects, laid out line by line down the printed page. */
public class IlvFlow {
	private final List<List<Object>> lines = new ArrayList<>();
	private final List<TextStyle> lineStyles = new ArrayList<>();
	private TextStyle style = new TextStyle();

	public IlvFlow() {
		newLine();
	}

	public void setTextStyle(TextStyle style) {
		this.style = style;
		lineStyles.set(lineStyles.size() - 1, style);
	}

	public TextStyle getTextStyle() {
		return style;
	}

	public void add(String text) {
		lines.get(lines.size() - 1).add(text);
	}

	/** Adds an object; alignment is kept for the program's own use. */
	public void add(Object object, int alignment) {
		lines.get(lines.size() - 1).add(object);
	}

	public void newLine() {
		lines.add(new ArrayList<>());
		lineStyles.add(style);
	}

	/** Prints the flow from the top of the area; returns the height used. */
	int print(Graphics2D g, double x, double y, double width, double height) {
		double top = y;
		for (int i = 0; i < lines.size(); i++) {
			TextStyle ts = lineStyles.get(i);
			Font font = ts.font;
			if (ts.underline) {
				font = font.deriveFont(Map.of(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON));
			}
			g.setFont(font);
			double lineHeight = g.getFontMetrics().getHeight();
			for (Object o : lines.get(i)) {
				if (o instanceof ilog.views.chart.print.IlvChartFlowObject) {
					ilog.views.chart.print.IlvChartFlowObject chart = (ilog.views.chart.print.IlvChartFlowObject) o;
					double h = chart.print(g, x, top, width, height);
					top += h;
				} else {
					String text = String.valueOf(o);
					int w = g.getFontMetrics().stringWidth(text);
					double tx = ts.alignment == 1 ? x + (width - w) / 2 : ts.alignment == 2 ? x + width - w : x;
					top += lineHeight;
					g.drawString(text, (float) tx, (float) top);
				}
			}
			top += lineHeight / 2;
		}
		return (int) (top - y);
	}

	/** Font, alignment (0 left, 1 centre, 2 right) and underlining of the text that follows. */
	public static class TextStyle {
		private Font font = new Font("Dialog", Font.PLAIN, 12);
		private int alignment;
		private boolean underline;

		public void setFont(Font font) {
			this.font = font;
		}

		public Font getFont() {
			return font;
		}

		public void setAlignment(int alignment) {
			this.alignment = alignment;
		}

		public int getAlignment() {
			return alignment;
		}

		public void setUnderline(boolean underline) {
			this.underline = underline;
		}

		public boolean isUnderline() {
			return underline;
		}
	}
}
