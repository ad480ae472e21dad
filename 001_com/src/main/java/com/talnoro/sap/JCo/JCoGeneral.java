/*
 * Queries an SAP system over JCo for its business object types, their BAPIs and its remote-enabled
 * function modules, and checks connectivity. Each public method looks up a JCoDestination by
 * connection ID, which JCo answers through the registered destination provider, so the transport
 * must already be registered. Each query sets the import parameters of a lookup function module,
 * executes it, then walks the result table row by row and builds one value per row.
 */
package com.talnoro.sap.JCo;

import com.talnoro.sap.utils.BAPI;
import com.talnoro.sap.utils.BusinessObject;
import com.talnoro.sap.utils.RFC;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class JCoGeneral {
	
	public static final String JCO_MINIMUM_JAVASTACK_VERSION = "3.0.10";
	public static final String JAVASTACK_CONNECTION_TYPE = "E";
	public static final String ABAP_CONNECTION_TYPE = "A";
	
	public static Iterable<BusinessObject> getBusinessObjects(String connectionID) throws Exception {

		JCoDestination destination = JCoDestinationManager.getDestination(connectionID);
		
		// Passes * as the object name and sets the X flags, which is how ABAP marks a flag as
		// true, to ask for names and texts.
		JCoFunction function = destination.getRepository().getFunction("SWO_QUERY_API_OBJTYPES");
		function.getImportParameterList().setValue("OBJECT_NAME", "*");
		function.getImportParameterList().setValue("WITH_OBJECT_NAMES", "X");
		function.getImportParameterList().setValue("WITH_TEXTS", "X");
		function.execute(destination);

		JCoTable objects = function.getTableParameterList().getTable("OBJTYPES");
		// Sized to the row count; setRow must move the table cursor before each getString, because
		// getString reads the current row.
		Vector<BusinessObject> result = new Vector<BusinessObject>(objects.getNumRows());

		for (int o=0;o<objects.getNumRows();o++) {
			objects.setRow(o);

			BusinessObject bObj = new BusinessObject.Builder()
						.setType(objects.getString("OBJTYPE"))
						.setName(objects.getString("OBJNAME"))
						.setDescription(objects.getString("SHORTTEXT"))
						.build();
			
			result.add(bObj);
		}

		return result;
	}
	
	 
	 public static Iterable<BAPI> getBAPIs(String connectionID, BusinessObject busObj) throws Exception {

			JCoDestination destination = JCoDestinationManager.getDestination(connectionID);
			
			return getBAPIs(destination, busObj);
	 }
	 
	 /**
	  * A caller that already holds a destination can reuse it; each BAPI built here keeps busObj
	  * as its parent.
	  */
	 static Iterable<BAPI> getBAPIs(JCoDestination destination, BusinessObject busObj) throws Exception {

		JCoFunction function = destination.getRepository().getFunction("SWO_QUERY_API_METHODS");
		function.getImportParameterList().setValue("OBJECT_NAME", busObj.objectName);
		function.getImportParameterList().setValue("OBJTYPE", busObj.objectType);
		function.getImportParameterList().setValue("WITH_OBJECT_NAMES", "X");
		function.getImportParameterList().setValue("WITH_TEXTS", "X");
		function.execute(destination);

		JCoTable objects = function.getTableParameterList().getTable("API_METHODS");
		List<BAPI> result = new java.util.ArrayList<BAPI>(objects.getNumRows());

		for (int o=0;o<objects.getNumRows();o++) {
			objects.setRow(o);
			
			BAPI bapi = new BAPI.Builder()
				.setMethodName(objects.getString("METHODNAME"))
				.setDescription(objects.getString("DESCRIPT"))
				.setName(objects.getString("SHORTTEXT"))
				.setFunction(objects.getString("FUNCTION"))
				.setVerb(objects.getString("CLASSVERB"))
				.setParent(busObj)
				.build();
			result.add(bapi);
		}
		
		return result;
	}
	 
	public static Iterable<RFC> getRFCs(String connectionID, String funcFilter, String groupFilter) throws Exception {
		
		JCoDestination destination = JCoDestinationManager.getDestination(connectionID);
		
		Set<RFC> result  =new HashSet<RFC>();
		// The function filter may hold several comma-separated patterns, each trimmed and searched
		// on its own; merging into a set drops results that RFC equality treats as equal and keeps
		// no order.
		for (String functionClause : funcFilter.split(",")) {
			result.addAll(getRFCSet(destination, functionClause.trim(), groupFilter));
		}
		
		return result;
	}
	
	private static Collection<RFC> getRFCSet(JCoDestination destination, String funcFilter, String groupFilter) throws Exception {
				
		JCoFunction function = destination.getRepository().getFunction("RFC_FUNCTION_SEARCH");
		// Question marks in the pattern become plus signs before the search; for example,
		// BAPI_?_GET becomes BAPI_+_GET.
		function.getImportParameterList().setValue("FUNCNAME", funcFilter.replace('?', '+'));
		function.getImportParameterList().setValue("GROUPNAME", groupFilter);
		try {
			function.execute(destination);
		}
		catch (AbapException e) {
			// A search that matches nothing gives an empty set instead of an exception.
			if ("NO_FUNCTION_FOUND".equals(e.getMessage())) {
				return Collections.emptySet();
			}
		}

		JCoTable objects = function.getTableParameterList().getTable("FUNCTIONS");
		List<RFC> result = new java.util.ArrayList<RFC>(objects.getNumRows());

		for (int o=0;o<objects.getNumRows();o++) {
			objects.setRow(o);
			RFC obj = new RFC.Builder()
				.setFunction(objects.getString("FUNCNAME"))
				.setGroup(objects.getString("GROUPNAME"))
				.setApplication(objects.getString("APPL"))
				.setDescription(objects.getString("STEXT"))
				.build();
			
			result.add(obj);
		}
		
		return result;
	}
	
	public static void ping(String connectionID) throws Exception {
		JCoDestination destination = JCoDestinationManager.getDestination(connectionID);
		// Throws if the destination cannot be reached; returns normally otherwise.
		destination.ping();
	}

}
