package com.talnoro.a3.soap;

import com.talnoro.a3.a3GUI.MessageExpansionLevel;
import com.talnoro.a3.a3GUI.QuickTagAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.a3.soap.soapheader.SOAPHeaderEditor;
import com.talnoro.a3.soap.soapheader.SOAPHeaderPlugin;
import com.talnoro.tags.TagDataStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The SOAP plug-ins that the A3 plug-ins contribute under {@link SOAPHeaderPlugin}, each of which
 * edits one node processor extension of SOAP messages, such as their headers.
 */
public final class SOAPPluginManager {

	private static final SOAPPluginManager INSTANCE = new SOAPPluginManager();

	private SOAPPluginManager() {
	}

	public static SOAPPluginManager getInstance() {
		return INSTANCE;
	}

	/** @return the IDs of the extensions that a plug-in edits */
	public List<String> getRegisteredIDs() {
		final List<String> ids = new ArrayList<String>();
		for (final ServiceReference<SOAPHeaderPlugin> reference : ServiceRegistry.getServiceReferences(SOAPHeaderPlugin.class)) {
			ids.add(reference.getService().getExtensionID());
		}
		return ids;
	}

	/**
	 * @return the editor of the extension for the message of the node, by the plug-in registered
	 *         for it; null when none is
	 */
	public SOAPHeaderEditor createEditorInstance(final String extensionID, final TagDataStore tags, final MessageFieldNode node,
			final PostEditProcessor postEditProcessor, final SchemaPopupMenuProvider schemaPopupMenuProvider,
			final FieldEditorProvider fieldEditorProvider, final QuickTagAction quickTagProvider, final MessageExpansionLevel expansionLevel,
			final MessageFieldNodeSettings settings) {
		for (final ServiceReference<SOAPHeaderPlugin> reference : ServiceRegistry.getServiceReferences(SOAPHeaderPlugin.class)) {
			if (reference.getService().getExtensionID().equals(extensionID)) {
				return reference.getService().createEditor();
			}
		}
		return null;
	}
}
