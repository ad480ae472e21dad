package com.talnoro.sap.idoc;

import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerFunctionHandler;

import java.io.PrintWriter;

/**
 * Accepts the plain function calls that come with IDocs (such as queue names for queued IDocs)
 * and writes a line about each call, with its import values.
 */
class StfcConnectionHandler implements JCoServerFunctionHandler {

	private final PrintWriter m_out;

	StfcConnectionHandler(PrintWriter out) {
		m_out = out;
	}

	@Override
	public void handleRequest(JCoServerContext context, JCoFunction function) {
		StringBuilder line = new StringBuilder("Call of ").append(function.getName());
		JCoParameterList imports = function.getImportParameterList();
		if (imports != null) {
			for (int i = 0; i < imports.getFieldCount(); i++) {
				line.append(i == 0 ? ": " : ", ").append(imports.getMetaData().getName(i)).append('=').append(imports.getString(i));
			}
		}
		m_out.println(line);
		m_out.flush();
	}
}
