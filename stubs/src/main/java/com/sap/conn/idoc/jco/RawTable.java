/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc.jco;

import com.sap.conn.jco.JCoTable;

/** A table of IDoc control or data records as read from an SAP system. */
public interface RawTable extends JCoTable {
}
