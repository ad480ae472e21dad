/*
 * Base for resources written to the server: it keeps a relative path and a NEW or EXISTS state.
 * onSaved moves the state to EXISTS, so the service's next write of the same object uses PUT
 * instead of POST. One static XPath helper, with the qm, dc, rs, alm and atom prefixes bound, is
 * shared by all subclasses.
 */
package com.talnoro.ghtester.rqm.common;

import com.talnoro.ghtester.rqm.common.util.XPathToolbox;

import java.util.Map;

import nu.xom.XPathContext;

public abstract class AbstractRQMResource implements RQMResource {
	public static final XPathToolbox xPathToolbox;
	static {
		XPathContext xPathContext = new XPathContext();
		xPathContext.addNamespace(QUALITY_MANAGER.getPrefix(), QUALITY_MANAGER.getUri());
		xPathContext.addNamespace(DUBLIN_CORE.getPrefix(), DUBLIN_CORE.getUri());
		xPathContext.addNamespace(RS_NAMESPACE.getPrefix(), RS_NAMESPACE.getUri());
		xPathContext.addNamespace(ALM_QM_NAMESPACE.getPrefix(), ALM_QM_NAMESPACE.getUri());
		xPathContext.addNamespace("atom", "http://www.w3.org/2005/Atom");
		xPathToolbox = new XPathToolbox(xPathContext);
	}

	private String path;
	private RQMResourceState state;

	protected AbstractRQMResource(String path, RQMResourceState state) {
		this.path = path;
		this.state = state;
	}

	@SuppressWarnings("unused")
	protected void setPath(String path) {
		this.path = path;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public boolean isCustomPathRequired() {
		return false;
	}

	@Override
	public RQMResourceState getState() {
		return state;
	}

	@Override
	public void onSaved() {
		// RemoteRQMService.write calls this only after the POST or PUT has returned without an
		// exception.
		state = RQMResourceState.EXISTS;
	}

	@Override
	public Map<String, String> getCustomHeaderValues() {
		return null;
	}
}
