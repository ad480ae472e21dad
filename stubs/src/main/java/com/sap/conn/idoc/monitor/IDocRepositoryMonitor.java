/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc.monitor;

/**
 * Watches an IDoc repository. The program only passes it around (its repositories return none),
 * so this stand-in has no members.
 */
public class IDocRepositoryMonitor {
}
