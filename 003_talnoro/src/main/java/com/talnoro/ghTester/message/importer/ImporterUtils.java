/*
 * Static helpers that compare a message action's edited definition with the message resources it
 * links to for header and body. A linked resource is looked up by ID in the application model, and
 * only a GHMessageResource yields a MessageDefinition; anything else gives null. Field trees are
 * compared by serialising each into a fresh SimpleXMLConfig and comparing the two configs with
 * equals. getChangedPart combines the header and body checks into an ImportPart, and
 * getMessageDefinition reads a definition from an open editor when there is one.
 */
package com.talnoro.ghTester.message.importer;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.AbstractMessageResource;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.GHMessageResource;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.MessageActionEditorViewer;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProxy;
import com.talnoro.lang.Visitor;
import com.talnoro.message.importer.ImportPart;
import com.talnoro.tags.user.UserTag;

import java.util.Collections;

import org.apache.commons.lang.StringUtils;

public final class ImporterUtils {

	private ImporterUtils() {
	}

	/**
	 * Checks the transport ID, then the formatter, then the header tree, and returns true at the
	 * first difference. StringUtils.equals treats two nulls as equal, so an edited message with no
	 * transport ID matches a link that resolves to nothing.
	 */
	public static boolean hasLinkedHeaderChanged(MessageDefinition originalMessage, MessageDefinition editedMesssage, String linkedResourceId, Project project) {
		if (!StringUtils.equals(editedMesssage.getTransportID(), getTransportIdFromLinkedResource(linkedResourceId, project.getApplicationModel()))) {
			return true;
		}
		if (!StringUtils.equals(editedMesssage.getFormatter(), getFormatterIdFromLinkedResource(linkedResourceId, project.getApplicationModel()))) {
			return true;
		}
		if (!isSame(originalMessage.getHeader(), editedMesssage.getHeader())){
			return true;
		}

		return false;
	}

	/**
	 * Equality is decided by the serialised configs rather than the node objects, so two distinct
	 * trees with identical serialised state count as the same.
	 */
	private static boolean isSame(MessageFieldNode node1, MessageFieldNode node2) {
		Config original = new SimpleXMLConfig();
		MessageFieldNodeConfigSerializer.saveState(node1, original);
		Config edited = new SimpleXMLConfig();
		MessageFieldNodeConfigSerializer.saveState(node2, edited);

		return original.equals(edited);
	}

	public static MessageFieldNode getHeaderFromLinkedResource(String resourceId, IApplicationModel appModel) {
		MessageDefinition def = getMessageDefinitionFromLinkedResource(resourceId, appModel);
		if (def != null) {
			return def.getHeader();
		}
		return null;
	}

	public static String getTransportIdFromLinkedResource(String resourceId, IApplicationModel appModel) {
		MessageDefinition def = getMessageDefinitionFromLinkedResource(resourceId, appModel);
		if (def != null) {
			return def.getTransportID();
		}
		return null;
	}

	public static String getFormatterIdFromLinkedResource(String resourceId, IApplicationModel appModel) {
		MessageDefinition def = getMessageDefinitionFromLinkedResource(resourceId, appModel);
		if (def != null) {
			return def.getFormatter();
		}
		return null;
	}

	public static MessageFieldNode getBodyFromLinkedResource(String resourceId, IApplicationModel appModel) {
		MessageDefinition def = getMessageDefinitionFromLinkedResource(resourceId, appModel);
		if (def != null) {
			return def.getBody();
		}
		return null;
	}

	/**
	 * Returns null when the ID resolves to no resource, or to one that is not a GHMessageResource.
	 * The public getters above pass this null on unchanged.
	 */
	private static MessageDefinition getMessageDefinitionFromLinkedResource(String resourceId, IApplicationModel appModel) {
		EditableResource resoure = appModel.getEditableResource(resourceId);

		if (resoure instanceof GHMessageResource) {
			return ((AbstractMessageResource) resoure).getMessageProperties();
		}

		return null;
	}

	public static Iterable<UserTag> getTagsFromResource(String resourceId, IApplicationModel appModel) {
		EditableResource resource = appModel.getEditableResource(resourceId);
		if (resource != null && resource.getTagDataStore() != null) {
			return resource.getTagDataStore().getAllUserTags();
		}

		// An empty list, rather than null, when the resource or its tag store is missing, so
		// callers can iterate directly.
		return Collections.emptyList();
	}

	/**
	 * Only active proxies are checked. A body link whose resource cannot be found counts as
	 * unchanged. For example, with an active header proxy whose formatter differs and an inactive
	 * body proxy, the result is HEADER. With nothing changed, the result is null.
	 */
	public static ImportPart getChangedPart(MessageDefinition editedMessage, MessageDefinitionProxy headerProxy, MessageDefinitionProxy bodyProxy, Project project) {
		boolean linkedHeaderChanged = false;

		if (headerProxy.isActive()) {
			linkedHeaderChanged = ImporterUtils.hasLinkedHeaderChanged(getMessageDefinitionFromLinkedResource(headerProxy.getProxyId(), project.getApplicationModel()), editedMessage, headerProxy.getProxyId(), project);
		}

		boolean linkedBodyChanged = false;
		if (bodyProxy.isActive()) {
			MessageDefinition linkedBody = getMessageDefinitionFromLinkedResource(bodyProxy.getProxyId(), project.getApplicationModel());
			if (linkedBody != null) {
				MessageFieldNode b1 = linkedBody.getBody();
				MessageFieldNode b2 = editedMessage.getBody();
				linkedBodyChanged = !isSame(b1, b2);
			}
		}

		if (linkedHeaderChanged && linkedBodyChanged) {
			return ImportPart.HEADER_AND_BODY;
		} else if (linkedHeaderChanged) {
			return ImportPart.HEADER;
		} else if (linkedBodyChanged) {
			return ImportPart.BODY;
		}
		return null;
	}

	public static MessageDefinition getMessageDefinition(TestEditor<?> testEditor, final EditableResource resource) {
		if (testEditor != null && testEditor.isEditorOpen((ActionDefinition) resource)) {
			// A one-element array holds the result because the anonymous visitor cannot assign a
			// local. It stays null if no open editor matches the resource ID.
			final MessageDefinition[] definition = new MessageDefinition[1];
			visitEditorForTarget(new Visitor<MessageActionEditorViewer>() {
				@Override
				public void visit(MessageActionEditorViewer editor) {
					definition[0] = editor.getActionEditor().getMessageDefinition();
				}
			}, testEditor, resource);
			return definition[0];
		} else {
			// With no open editor, the resource's stored definition properties are used; this cast
			// needs the resource to be a MessageActionDefinition.
			return ((MessageActionDefinition) resource).getDefinitionProperties();
		}
	}

	/**
	 * Open editors are matched by equal resource IDs. The visitor runs for each match, so in
	 * getMessageDefinition the last match visited wins.
	 */
	static void visitEditorForTarget(final Visitor<MessageActionEditorViewer> visitor, TestEditor<?> testEditor, final EditableResource resource) {
		testEditor.visitOpenEditors(MessageActionEditorViewer.class, new Visitor<MessageActionEditorViewer>() {
			@Override
			public void visit(MessageActionEditorViewer visited) {
				if (resource.getID().equals(visited.getResource().getID())) {
					visitor.visit(visited);
				}
			}
		});
	}
}
