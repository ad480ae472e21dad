/*
 * Part of the SAP stand-in of this machine (replaces SAP JCo, which only SAP distributes and no
 * registry serves): a small working JCo whose SAP system is defined by a settings file.
 */
package com.sap.conn.jco.standin;

import java.util.ArrayList;
import java.util.List;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;

/** A function defined in the settings: parameter lists, exceptions and its behaviour. */
public final class StandInFunctionTemplate implements JCoFunctionTemplate {
	final String name;
	final StandInMetaData imports;
	final StandInMetaData exports;
	final StandInMetaData changing;
	final StandInMetaData tables;
	final List<String> exceptions;
	/** Import (or changing) parameter names and the export parameters they are copied to. */
	final List<String[]> copies = new ArrayList<>();
	final String handlerClass;
	final StandInSystem system;

	StandInFunctionTemplate(StandInSystem system, String name, StandInMetaData imports, StandInMetaData exports, StandInMetaData changing,
			StandInMetaData tables, List<String> exceptions, String handlerClass) {
		this.system = system;
		this.name = name;
		this.imports = imports;
		this.exports = exports;
		this.changing = changing;
		this.tables = tables;
		this.exceptions = exceptions;
		this.handlerClass = handlerClass;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public JCoListMetaData getImportParameterList() {
		return imports;
	}

	@Override
	public JCoListMetaData getExportParameterList() {
		return exports;
	}

	@Override
	public JCoListMetaData getChangingParameterList() {
		return changing;
	}

	@Override
	public JCoListMetaData getTableParameterList() {
		return tables;
	}

	@Override
	public AbapException[] getExceptionList() {
		return exceptions.stream().map(AbapException::new).toArray(AbapException[]::new);
	}

	@Override
	public JCoFunction getFunction() {
		return new StandInFunction(this);
	}

	@Override
	public String toString() {
		return name;
	}
}
