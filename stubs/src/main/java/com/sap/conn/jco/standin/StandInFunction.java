/*
 * Part of the SAP stand-in of this machine (replaces SAP JCo, which only SAP distributes and no
 * registry serves): a small working JCo whose SAP system is defined by a settings file.
 */
package com.sap.conn.jco.standin;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoParameterList;

/** One call of a stand-in function; execute hands it to the destination's SAP system. */
public final class StandInFunction implements JCoFunction {
	final StandInFunctionTemplate template;
	final StandInRecord imports;
	final StandInRecord exports;
	final StandInRecord changing;
	final StandInRecord tables;

	StandInFunction(StandInFunctionTemplate template) {
		this.template = template;
		imports = new StandInRecord(template.imports);
		exports = new StandInRecord(template.exports);
		changing = new StandInRecord(template.changing);
		tables = new StandInRecord(template.tables);
	}

	@Override
	public String getName() {
		return template.name;
	}

	@Override
	public JCoFunctionTemplate getFunctionTemplate() {
		return template;
	}

	@Override
	public JCoParameterList getImportParameterList() {
		return template.imports.getFieldCount() == 0 ? null : imports;
	}

	@Override
	public JCoParameterList getExportParameterList() {
		return template.exports.getFieldCount() == 0 ? null : exports;
	}

	@Override
	public JCoParameterList getChangingParameterList() {
		return template.changing.getFieldCount() == 0 ? null : changing;
	}

	@Override
	public JCoParameterList getTableParameterList() {
		return template.tables.getFieldCount() == 0 ? null : tables;
	}

	@Override
	public AbapException[] getExceptionList() {
		return template.getExceptionList();
	}

	@Override
	public void execute(JCoDestination destination) throws JCoException {
		execute(destination, null, null);
	}

	@Override
	public void execute(JCoDestination destination, String tid) throws JCoException {
		if (tid == null || tid.isEmpty()) {
			throw new JCoException(JCoException.JCO_ERROR_ILLEGAL_TID, "A transactional call needs a TID");
		}
		execute(destination, tid, null);
	}

	@Override
	public void execute(JCoDestination destination, String tid, String queueName) throws JCoException {
		if (!(destination instanceof StandInDestination)) {
			throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "Not a destination of this JCo: " + destination);
		}
		((StandInDestination) destination).call(this, tid, queueName);
		rewindTables();
	}

	/** After a call, the tables of the function stand at their first row. */
	void rewindTables() {
		for (StandInRecord list : new StandInRecord[] { tables, exports, changing }) {
			for (int i = 0; i < list.getFieldCount(); i++) {
				if (list.getValue(i) instanceof StandInTable) {
					((StandInTable) list.getValue(i)).firstRow();
				}
			}
		}
	}

	/** Raises one of the function's declared exceptions. */
	public void raise(String key, String message) throws AbapException {
		throw new AbapException(key, message == null ? key : message);
	}

	@Override
	public String toString() {
		return template.name;
	}
}
