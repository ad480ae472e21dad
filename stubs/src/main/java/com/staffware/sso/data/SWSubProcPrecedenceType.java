/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** Which versions of sub-procedures a case uses (released first, ...). */
public enum SWSubProcPrecedenceType {
	swPrecedenceR, swPrecedenceRU, swPrecedenceU;
}
