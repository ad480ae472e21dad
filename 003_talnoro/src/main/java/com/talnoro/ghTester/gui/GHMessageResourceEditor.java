/*
 * Adapts a message action editor into a resource viewer for one message resource. The constructor
 * builds the inner editor from the resource's project, tag store, ID and documentation page
 * provider, then loads the resource's message properties into it. Changes in the inner editor
 * reach this viewer through actionEditorChanged and mark it dirty; doSave ends any edit in
 * progress, writes the editor's definition back to the resource and applies documentation changes
 * before the base save. Editing state, the Swing component and display-description listeners are
 * passed through to the inner editor, and init supplies the resource selection model built from
 * the editor input.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.eclipse.ui.EditorClosingListener;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.ghTester.component.model.InputResourceSelectionModel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionModel;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.DisplayDescriptionListener;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditorEvent;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditorListener;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.NativeTypes;

import java.awt.Component;

import javax.swing.JComponent;

import org.eclipse.core.runtime.IAdaptable;

public class GHMessageResourceEditor extends AbstractResourceViewer<AbstractMessageResource> implements MessageActionEditorListener
{

	private final MessageActionEditor m_editor;
	/**
	 * Field initialisers run after super(...) and before the constructor body, so this page
	 * provider already exists when it is handed to the inner editor; doSave later commits its
	 * changes.
	 */
	private final PageProvider m_docs = DocumentationPanel.FACTORY.newInstance(this);

	public GHMessageResourceEditor(AbstractMessageResource messageResource, TagDataStore store){
		super(messageResource);
		m_editor = new GHMessageEditor(messageResource.getProject(), store, getTagDataStoreFrameProvider(), messageResource.getID(), m_docs, getMessageDefProvider()).init();
		m_editor.setMessageDefinition(messageResource.getMessageProperties());
		m_editor.addMessageActionEditorListener(this);
		// Loading the definition and registering the listener come first, so the viewer starts
		// with no unsaved changes.
		clearDirty();
	}

	/**
	 * The viewer may only close while no edit is in progress in the inner editor.
	 */
	public boolean viewerCanClose() {
		return !m_editor.isEditing();
	}

	@Override
	public void dispose() {
		// Any edit in progress is ended before the inner editor is disposed, and only then is the
		// base viewer torn down.
		m_editor.stopEditing();
		m_editor.dispose();
		super.dispose();
	}

	@Override
	public void actionEditorChanged(MessageActionEditorEvent event) {
		fireDirty();
	}

	@Override
	public boolean isEditing() {
		return m_editor.isEditing();
	}

	@Override
	public void cancelEditing() {
		m_editor.cancelEditing();
	}

	@Override
	public boolean stopEditing() {
		return m_editor.stopEditing();
	}

	@Override
	public void doSave() {
		// Ending the current edit first makes sure a value still being typed is part of the
		// definition written back to the resource.
		m_editor.stopEditing();

		AbstractMessageResource message = getResource();
		message.setMessageProperties(m_editor.getMessageDefinition());
		m_docs.applyChanges();
		super.doSave();
	}

	@Override
	public void init(IAdaptable input, IWorkbenchPartSite site) {
		super.init(input, site);

		ResourceSelectionModel model = new InputResourceSelectionModel(input);
		m_editor.setResourceSelectionModel(model);

		// Closing the editor also ends any edit in progress in the inner editor.
		addEditorClosingListener(new EditorClosingListener() {
			public void editorClosing() {
				m_editor.stopEditing();
			}
		}, input);
	}

	@Override
	public JComponent getComponent(Component parent) {
		return m_editor.getComponent();
	}

	@Override
	public void addDisplayDescriptionListener(DisplayDescriptionListener listener) {
		m_editor.addDisplayDescriptionListener(listener);
	}

	@Override
	public void removeDisplayDescriptionListener(DisplayDescriptionListener listener) {
		m_editor.removeDisplayDescriptionListener(listener);
	}

	@Override
	public String getDisplayDescription() {
		String description = m_editor.getDisplayDescription();
		// When the inner editor has no description, the base viewer's description is used instead.
		if(description == null){
			description = super.getDisplayDescription();
		}
		return description;
	}

	/**
	 * Each call to get builds a new definition with two empty strings and two new root field nodes
	 * of the native message type.
	 */
	private final MessageDefinitionProvider<MessageDefinition> getMessageDefProvider(){
		return new MessageDefinitionProvider<MessageDefinition>() {
			@Override
			public MessageDefinition get() {
				return new MessageDefinition("", "", MessageFieldNodes.create(null, NativeTypes.MESSAGE.getInstance()), MessageFieldNodes.create(null, NativeTypes.MESSAGE.getInstance()));
			}
		};
	}

}
