package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageSchemaPropertyListener;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.SoapSchemaListener;

/**
 * A sub class of SOAPSchema listener that works on the httpDetails/httpHeaders child of the header and matches
 * sub-nodes by their lowercase name.
 */
public class HTTPSchemaListener extends SoapSchemaListener {

	/**
	 * Creates the httpDetails/httpHeaders path under the header if it does not exist.
	 */
	public HTTPSchemaListener(MessageFieldNode header) {
		super(MessageSchemaPropertyListener.getOrCreateChildMessage(header, new String[] { "httpDetails", "httpHeaders" }));
	}

	@Override
	protected boolean hasChildByName(String name) {
		// Names are lowercased so header lookups ignore case.
		return super.hasChildByName(name.toLowerCase());
	}

	protected String getName(MessageFieldNode child) {
		return child.getName().toLowerCase();
	}

	protected String getTargetName(String propertyName) {
		// map SoapAction to the SOAPAction header name
		if ("SoapAction".equals(propertyName)) {
			return "SOAPAction";
		}
		return propertyName;
	}

}
