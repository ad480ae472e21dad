package com.talnoro.ghTester.gui.resourceviewer.transporteditor;

import com.talnoro.ghTester.project.core.Project;

/**
 * Implemented by a transport whose test needs the project. The editor then calls this method in
 * place of the transport's plain testTransport, passing the resource's project.
 */
public interface ProjectDependentTestableTransport {
	/**
	 * <p>Can be used to determine, at run time, whether this transport is
	 * ready for use.</p>
	 * 
	 * <p>Some transports require additional configuration or
	 * factories that rely on information from the project where they are to
	 * be used. The mechanism by which such transports can be tested is then
	 * via this method.</p>
	 * 
	 * <p>If testing indicates a problem, <code>msg</code> will be populated
	 * with user-friendly details and a <code>false</code> is returned fro
	 * this method. If the operation succeeded, details can be returned via
	 * this <code>msg</code> object and a <code>true</code> is returned from
	 * this method.</p>
	 * 
	 * @param msg The error description (if any).
	 * 
	 * @return Whether this transport is ready for use. 
	 */
	boolean testTransport(StringBuilder msg, Project project);
}
