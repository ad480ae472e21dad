/*
 * Stand-in for ILOG JViews printing (commercial, not served by any registry): a plain stand-in
 * that lays out text and charts one after another and prints them through java.awt.print.
 */
package ilog.views.util.print;

import java.awt.Window;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/** Prints a document through the platform's print dialog. */
public class IlvPrintingController {
	private final IlvPrintableDocument document;

	public IlvPrintingController(IlvPrintableDocument document) {
		this.document = document;
	}

	public IlvPrintableDocument getDocument() {
		return document;
	}

	/**
	 * Shows the print dialog and prints the document if the user accepts. The owner window and the
	 * two flags (page setup and preview in the original dialog) are not used by this stand-in.
	 */
	public void setupDialog(Window owner, boolean pageSetup, boolean preview) {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setJobName(document.getName());
		job.setPrintable(document);
		try {
			if (job.printDialog()) {
				job.print();
			}
		} catch (PrinterException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
