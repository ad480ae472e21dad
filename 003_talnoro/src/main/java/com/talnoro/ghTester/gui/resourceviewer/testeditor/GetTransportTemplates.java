/*
 * Looks up a TransportTemplate by string id; lookups may throw any Exception.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.a3.a3core.TransportTemplate;

public interface GetTransportTemplates {

	public abstract TransportTemplate getTemplate(String id) throws Exception;

}
