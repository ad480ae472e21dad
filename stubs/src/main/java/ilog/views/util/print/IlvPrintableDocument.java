/*
 * Stand-in for ILOG JViews printing (commercial, not served by any registry): a plain stand-in
 * that lays out text and charts one after another and prints them through java.awt.print.
 */
package ilog.views.util.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/** A named document whose content is one flow, printed on one page. */
public class IlvPrintableDocument implements Printable {
	private final String name;
	private final IlvFlow flow = new IlvFlow();

	public IlvPrintableDocument(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public IlvFlow getFlow() {
		return flow;
	}

	@Override
	public int print(Graphics graphics, PageFormat format, int pageIndex) {
		if (pageIndex > 0) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g = (Graphics2D) graphics;
		flow.print(g, format.getImageableX(), format.getImageableY(), format.getImageableWidth(), format.getImageableHeight());
		return PAGE_EXISTS;
	}
}
