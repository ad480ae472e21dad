/*
 * Shows and edits a MessageActionDefinition inside a Swing panel by wrapping a MessageActionEditor
 * and mirroring its state into the workbench editor. Change events from the editor mark the viewer
 * dirty, and doSave copies the editor's message definition back into the resource. Before closing,
 * preClose compares the edited header and body with the original and asks the user whether to keep
 * or discard changed parts. Imports go into a cloned resource first, and only the resulting
 * definition is put into the editor. A single lazily created panel serves as both the display
 * container and the parent for dialogs.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.find.SearchSourceClient;
import com.talnoro.ghTester.component.model.InputResourceSelectionModel;
import com.talnoro.ghTester.component.ui.actions.ExportMessageAction;
import com.talnoro.ghTester.component.ui.actions.ImportMessageAction;
import com.talnoro.ghTester.component.ui.actions.MessageTransferrable;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionModel;
import com.talnoro.ghTester.gui.resourceviewer.DisplayDescriptionListener;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionEditorAction;
import com.talnoro.ghTester.gui.workspace.ProjectMessageStorageMediator;
import com.talnoro.ghTester.message.importer.ChangesDialog;
import com.talnoro.ghTester.message.importer.ImporterUtils;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditorEvent;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditorListener;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProxy;
import com.talnoro.message.importer.ImportPart;
import com.talnoro.utils.genericGUI.CommonUserOption;
import com.talnoro.utils.throwable.GHException;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.eclipse.core.runtime.IAdaptable;

public class MessageActionEditorViewer extends AbstractActionEditor<MessageActionDefinition> implements MessageActionEditorListener, MessageTransferrable {

	private JPanel m_editorPanel;
	/**
	 * The wrapped editor; this viewer registers as its listener in the constructor and removes
	 * itself in dispose.
	 */
	private final MessageActionEditor m_actionEditor;
	private final ProjectMessageStorageMediator m_messageStorageMediator;

	public MessageActionEditorViewer(MessageActionDefinition ad, MessageActionEditor actionEditor) {
		super(ad);
		m_actionEditor = actionEditor;
		m_actionEditor.addMessageActionEditorListener(this);
		// The panel created here is the same one that getComponent fills later and that preClose
		// uses as the dialog parent.
		m_messageStorageMediator = new ProjectMessageStorageMediator(getResource().getProject(), getEditorPanel());

		// An editor filled with defaults holds content the resource does not have yet, so the
		// viewer starts dirty and a save stores it.
		if(actionEditor.wasInitialisedWithDefaults()) {
			fireDirty();
		}
	}
	
	@Override
	public void init(IAdaptable input, IWorkbenchPartSite site) {
		super.init(input, site);
		// The editor's resource selection follows the workbench input passed to init, so init must
		// run before selections are used.
		ResourceSelectionModel model = new InputResourceSelectionModel(input);
		m_actionEditor.setResourceSelectionModel(model);
	}
	
	@Override
	public JComponent getComponent(Component parent) {
		JPanel panel = getEditorPanel(); 

		JComponent comp = m_actionEditor.getComponent();
		// With no editor component, the panel is returned empty.
		if (comp != null) {
			panel.add(comp, BorderLayout.CENTER);
		}

		return panel; 
	}

	public MessageActionEditor getActionEditor() {
		return m_actionEditor;
	}

	protected ProjectMessageStorageMediator getMessageStorageMediator() {
		return m_messageStorageMediator;
	}

	protected MessageActionDefinition getActionDefinition() {
		return getResource();
	}

	@Override
	public void actionEditorChanged(MessageActionEditorEvent event) {
		// Any change reported by the editor marks the viewer dirty, whatever kind of event it is.
		fireDirty();
	}
	
	@Override
	public void addDisplayDescriptionListener( DisplayDescriptionListener listener ) {
		getActionEditor().addDisplayDescriptionListener( listener );
	}

	@Override
	public void removeDisplayDescriptionListener( DisplayDescriptionListener listener ) {
		getActionEditor().removeDisplayDescriptionListener( listener );
	}

	@Override
	public String getDisplayDescription() {
		String description = getActionEditor().getDisplayDescription();
		if ( description == null ) {
			// When the editor has no description of its own, the inherited description is used.
			description = super.getDisplayDescription();
		}
		return description;
	}


	@Override
	public boolean viewerCanClose() {
		// Closing is refused while a cell edit is in progress.
		return !m_actionEditor.isEditing();
	}


	@Override
	public CommonUserOption preClose() {
		// A clean viewer skips the comparison and closes with APPLY.
		if (isDirty()) {
			MessageDefinitionProxy headerProxy = m_actionEditor.getMessageDefinition().getHeaderProxy();
			MessageDefinitionProxy bodyProxy = m_actionEditor.getMessageDefinition().getBodyProxy();
			
			// A null part means neither header nor body differs from the current state, so no
			// dialog is shown and the result is APPLY.
			ImportPart part = ImporterUtils.getChangedPart(getCurrentState(), headerProxy, bodyProxy, getResource().getProject());
			if (part != null) {
				ChangesDialog.ChangeOption result = ChangesDialog.showDialog(m_editorPanel);
				if (ChangesDialog.ChangeOption.KEEP_CHANGES == result) {
					// With KEEP_CHANGES the proxies of the changed parts are set inactive and the
					// method then returns APPLY. For example, if only the body changed, only
					// bodyProxy is switched off.
					switch (part) {
					case BODY:
						bodyProxy.setActive(false);
						break;
					case HEADER:
						headerProxy.setActive(false);
						break;
					case HEADER_AND_BODY:
						headerProxy.setActive(false);
						bodyProxy.setActive(false);
					default:
						break;
					}
				}
				else if (ChangesDialog.ChangeOption.DISCARD_CHANGES == result) {
					// Discarding asks the caller to apply and then reload the resource.
					return CommonUserOption.APPLY_AND_RELOAD;
				}
				else {
					// Any other dialog result, such as closing the dialog, cancels the close.
					return CommonUserOption.CANCEL;
				}
			}
		}
		
		return CommonUserOption.APPLY;
	}
	
	@Override
	public boolean isEditing(){
		return m_actionEditor.isEditing();
	}
	
	@Override
	public void cancelEditing(){
		m_actionEditor.cancelEditing();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean stopEditing() {
		return m_actionEditor.stopEditing();
	}

	@Override
	public void doSave() {
		if(isEditing()){
			// A pending cell edit is committed first, so the value being typed is part of the
			// definition copied into the resource.
			stopEditing();
		}
		getResource().setDefinitionProperties(m_actionEditor.getMessageDefinition());
	}
	
	private MessageDefinition getCurrentState(){
		// This changes the definition returned by the editor: both proxies are set inactive and
		// the config tab state is written into it before the comparison.
		MessageDefinition messageDefinition = m_actionEditor.getOriginalMessageDef();
		messageDefinition.getHeaderProxy().setActive(false);
		messageDefinition.getBodyProxy().setActive(false);
		m_actionEditor.writeConfigTabState(messageDefinition);
		return messageDefinition;
	}

	@Override
	public void dispose() {
		// Open cell edits are cancelled before disposal; the listener is removed last, after the
		// editor itself is disposed.
		closeOpenResourceViewers();
		super.dispose();
		m_actionEditor.dispose();
		m_actionEditor.removeMessageActionEditorListener(this);
	}

	@Override
	public void closeOpenResourceViewers() {
		m_actionEditor.cancelEditing();
	}

	@Override
	public ActionEditorAction[] getActions() {
		// New action objects are built on every call, each bound to this viewer with a null second
		// argument.
		return new ActionEditorAction[] { new ImportMessageAction(this, null), new ExportMessageAction(this, null) };
	}

	@Override
	public void selectInternalPath(Object path){
			// paths that are missing or not strings are ignored
			try{
				m_actionEditor.selectInternalPath((String)path);
			}catch(ClassCastException e){
			} catch (NullPointerException e) {
			}
		
	}

	@Override
	public void addSearchCapability(SearchSourceClient searchClient) {
		m_actionEditor.setSearchSourceClient(searchClient);
	}
	
	@Override
	public MessageDefinition getMessageDefinition() {
		return getActionEditor().getMessageDefinition();
	}
	
	@Override
	public void setMessageDefinition(MessageDefinition message) {
		getActionEditor().setMessageDefinition(message);
	}
	
	@Override
	public JPanel getEditorPanel(){
		if(m_editorPanel == null){
			m_editorPanel = new JPanel(new BorderLayout());
		}
		return m_editorPanel;
	}

	@Override
	public void doImport(AbstractMessageResource message) throws GHException {
		// The import runs against a clone, so the resource itself stays untouched until the next
		// doSave copies the editor's definition into it.
		MessageActionDefinition temp = (MessageActionDefinition)getResource().clone();

		MessageTransferUtils.transferGHMessage(message, temp, getResource().getProject());
		setMessageDefinition(temp.getDefinitionProperties());
	}

}
