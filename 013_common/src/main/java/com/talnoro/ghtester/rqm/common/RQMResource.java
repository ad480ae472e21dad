/*
 * Contract for anything the service can write. The path and state decide where the resource is
 * sent and whether it is POSTed or PUT. writeData supplies the request body, and onSaved is called
 * once the request succeeds. The shared namespace constants and prefixed element names let
 * implementations build and query XML with matching prefixes.
 */
package com.talnoro.ghtester.rqm.common;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public interface RQMResource {
	static final Namespace QUALITY_MANAGER = new Namespace("qm", "http://jazz.net/xmlns/alm/qm/v0.1/");
	/**
	 * Same URI as QUALITY_MANAGER under another prefix, so qm: and alm: names refer to the same
	 * namespace.
	 */
	static final Namespace ALM_QM_NAMESPACE = new Namespace("alm", "http://jazz.net/xmlns/alm/qm/v0.1/"); 
	static final Namespace JZALM_NAMESPACE = new Namespace("jzalm", "http://jazz.net/xmlns/alm/v0.1/");
	static final Namespace RS_NAMESPACE = new Namespace("rs", "http://jazz.net/xmlns/alm/qm/remotescript/v0.1/");
	static final Namespace DUBLIN_CORE = new Namespace("dc", "http://purl.org/dc/elements/1.1/");
	static final Namespace QMADAPTER_NAMESPACE = new Namespace("qmadapter", "http://jazz.net/xmlns/alm/qm/qmadapter/v0.1");
	static final Namespace QMADAPTER_TASK_NAMESPACE = new Namespace("task", "http://jazz.net/xmlns/alm/qm/qmadapter/task/v0.1");
	static final Namespace QM_RESULT_NAMESPACE = new Namespace("qmresult", "http://jazz.net/xmlns/alm/qm/v0.1/executionresult/v0.1");
	static final Namespace EXECUTION_RESULT_NAMESPACE = new Namespace("rqm", "http://schema.ibm.com/rqm/2007#executionresult");
	static final Namespace ATOM = new Namespace("atom", "http://www.w3.org/2005/Atom");

	@SuppressWarnings("synthetic-access")
	static final String DC_IDENTIFIER = DUBLIN_CORE.getPrefix()+":identifier";
	@SuppressWarnings("synthetic-access")
	static final String DC_TITLE = DUBLIN_CORE.getPrefix()+":title";
	@SuppressWarnings("synthetic-access")
	static final String DC_DESCRIPTION = DUBLIN_CORE.getPrefix()+":description";
	@SuppressWarnings("synthetic-access")
	static final String DC_CREATOR = DUBLIN_CORE.getPrefix()+":creator";
	@SuppressWarnings("synthetic-access")
	static final String DC_SUBJECT = DUBLIN_CORE.getPrefix()+":subject";
	
	@SuppressWarnings("synthetic-access")
	static final String ALM_REMOTESCRIPT = ALM_QM_NAMESPACE.getPrefix()+":remotescript";
	@SuppressWarnings("synthetic-access")
	static final String ALM_CATEGORY = ALM_QM_NAMESPACE.getPrefix()+":category";
	
	@SuppressWarnings("synthetic-access")
	static final String QM_TYPE = QUALITY_MANAGER.getPrefix()+":type";
	
	@SuppressWarnings("synthetic-access")
	static final String QM_VARIABLES = QUALITY_MANAGER.getPrefix()+":variables";
	@SuppressWarnings("synthetic-access")
	static final String QM_VARIABLE = QUALITY_MANAGER.getPrefix()+":variable";
	@SuppressWarnings("synthetic-access")
	static final String QM_VAR_NAME = QUALITY_MANAGER.getPrefix()+":name";
	@SuppressWarnings("synthetic-access")
	static final String QM_VAR_VALUE = QUALITY_MANAGER.getPrefix()+":value";
	
	/**
	 * Resolved against the project URI, or against the root URI when isCustomPathRequired returns
	 * true.
	 */
	String getPath();

	RQMResourceState getState();
	
	void onSaved();
	
	/**
	 * The service buffers this output once in memory and resends the same bytes on every 412
	 * retry.
	 */
	void writeData(OutputStream out) throws IOException;

	/**
	 * Extra request headers handed to POST and PUT; AbstractRQMResource returns null here.
	 */
	Map<String, String> getCustomHeaderValues();
	
	boolean isCustomPathRequired();
}
