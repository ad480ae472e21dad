/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.diagrammer.application;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** A table of the properties of diagram objects; this stand-in starts empty. */
public class IlvDiagrammerTable extends JTable {

	public IlvDiagrammerTable() {
		super(new DefaultTableModel(new Object[] { "Property", "Value" }, 0));
	}
}
