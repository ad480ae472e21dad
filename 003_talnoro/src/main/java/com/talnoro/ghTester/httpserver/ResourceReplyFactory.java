/*
 * Builds a reply for an application model item from its id, carrying the item's backing-store
 * relative path, its parent id and a content stream. The content comes from the model's own stream
 * unless FACTORIES has an entry for the item's type, in which case that factory serialises the
 * item's editable resource instead. The public static map lets other code register further
 * per-type factories.
 */
package com.talnoro.ghTester.httpserver;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.identity.IdentityStoreEditableResource;
import com.talnoro.webserver.ResourceReply;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility for creating {@link ResourceReply}, supporting overriding processing
 * of the input stream of the resource per resource type. The resource path and
 * parent ID values are pushed into the {@link ResourceReply}.
 *
 */
public class ResourceReplyFactory {

	/**
	 * Keyed by item type string; a type with no entry falls back to the model's raw input stream.
	 */
	public static final Map<String, InputStreamFactory> FACTORIES = new HashMap<String, InputStreamFactory>();
	static {
		FACTORIES.put("identity_store_resource", new InputStreamFactory() {
			@Override
			public InputStream getInputStream(final EditableResource resource) {
				// process the stream to replace keystore data with inline data
				final IdentityStoreEditableResource iser = (IdentityStoreEditableResource)resource;
				// Must run before saveState so the saved configuration carries the key store
				// content inline rather than a reference to it.
				iser.inlineKeyStoreData();
				final SimpleXMLConfig config = new SimpleXMLConfig();
				iser.saveState(config);
				return new BufferedInputStream(new ByteArrayInputStream(config.saveToBytes()));
			}
		});
	}

	/**
	 * Returns null for an id the model does not know; callers turn that into a 404.
	 */
	public static ResourceReply create(final IApplicationModel model, final String id) {
		final IApplicationItem item = model.getItem(id);
		if (item != null) {
			final InputStream stream = getInputStream(model, item);
			final IApplicationItem parent = item.getParent();
			final String path = model.getBackingStore().getRelativePath(id);
			// A top-level item has no parent, so a null parent id is passed.
			return new ResourceReply(path, parent == null ? null : parent.getID(), stream);
		}
		return null;
	}

	private static InputStream getInputStream(final IApplicationModel model, final IApplicationItem item) {

		final InputStreamFactory isf = FACTORIES.get(item.getType());
		if (isf != null) {
			// The factory gets the editable resource, not the item, so it sees the current
			// in-memory state.
			return isf.getInputStream(model.getEditableResource(item.getID()));
		}
		return model.getInputStream(item.getID());
	}

	public interface InputStreamFactory {
		InputStream getInputStream(EditableResource resource);
	}

}
