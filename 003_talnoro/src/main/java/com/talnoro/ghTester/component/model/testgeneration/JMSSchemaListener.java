/*
 * Schema listener for a JMS header that gives the SOAP listener the header's messageProperties
 * child message, fetched or created, rather than the header itself.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageSchemaPropertyListener;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.SoapSchemaListener;

public class JMSSchemaListener extends SoapSchemaListener {

	public JMSSchemaListener(MessageFieldNode headerNode) {
		super(MessageSchemaPropertyListener.getOrCreateChildMessage(headerNode, new String[]{"messageProperties"}));
	}

}
