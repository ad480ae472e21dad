/*
 * Edits one case of a message switch through an embedded message action editor. The editor is
 * built lazily by a provider handed to the schema listener setup. Once built, it is loaded from
 * the parent switch's transport, formatter and subscriber settings, plus the case's own header and
 * body. On save, the editor's header, body, expression and session values are written back into
 * the case. On dispose, it is detached from the containing stub's session properties.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.config.Config;
import com.talnoro.find.SearchSourceClient;
import com.talnoro.ghTester.component.ui.actions.ExportMessageAction;
import com.talnoro.ghTester.component.ui.actions.ImportMessageAction;
import com.talnoro.ghTester.component.ui.actions.MessageTransferrable;
import com.talnoro.ghTester.gui.AbstractActionEditor;
import com.talnoro.ghTester.gui.AbstractMessageResource;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.MessageTransferUtils;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.SubscribeActionDefinition;
import com.talnoro.ghTester.gui.SubscribeActionDefinitionProperties;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionEditorAction;
import com.talnoro.ghTester.resources.gui.messageactioneditor.AbstractMessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditorEvent;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditorListener;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.lang.Disposable;
import com.talnoro.lang.Provider;
import com.talnoro.tags.TagReferencer;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;
import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

class CaseActionDefinitionEditor extends AbstractActionEditor<CaseActionDefinition> implements TagReferencer, MessageTransferrable {
    /** The editor */
    private CaseMessageActionEditor editor;

    /**
     * The provider's get must create the editor before initialise and addListeners, since both
     * read this.editor. The function then hands that same editor back to the schema listener
     * setup.
     */
    public CaseActionDefinitionEditor(final CaseActionDefinition caseAction, final boolean isStubEditor) {
        super(caseAction);

        MessageFieldNode header = getResource().getHeader();
        MessageFieldNode body = getResource().getBody();
        AbstractMessageActionEditor.setupSchemaAppliedListeners(getResource().getProject(), Envelopes.create(header, body),
        		new Provider<Disposable>() {			
			@Override
			public Disposable get() {
				createMessageActionEditor(isStubEditor);

				initialise();

				addListeners();

				return CaseActionDefinitionEditor.this;
			}
		}, new Function<Disposable, MessageActionEditor>() {

			@Override
			public MessageActionEditor apply(Disposable v) {
				return editor;
			}
		});
    }

    @Override
    public ActionEditorAction[] getActions() {
        return new ActionEditorAction[] { new ImportMessageAction(this, null), new ExportMessageAction(this, null)};
    }

    @Override
    public void addSearchCapability(final SearchSourceClient searchClient) {
        this.editor.setSearchSourceClient(searchClient);
    }

    @Override
    public void doSave() {
        // Pending edits are committed first, so the message definition read back below includes
        // them.
        if(this.editor != null) {
            editor.stopEditing();
        }

        super.doSave();

        if (this.editor != null) {
            Envelope<MessageFieldNode> messageDefinition = this.editor.getMessageDefinition();
            getResource().setHeader(messageDefinition.getHeader());
            getResource().setBody(messageDefinition.getBody());
        }

        // flush the expression editor just in case
        if(this.editor != null && this.editor.getExpressionComponent() != null) {
            this.editor.getExpressionComponent().applyChanges();
        }

        // The session panel's value is stored on the case only when the editor provides a panel.
        if(this.editor != null && this.editor.getSessionPanel() != null) {
            getResource().setStubSessionCaseProperties(this.editor.getSessionPanel().getValue());
        }
    }

    @Override
    public void dispose() {
        // The session panel listener is removed from the containing stub before the editor is
        // disposed. The field is then set to null, so a second dispose skips this block.
        if (this.editor != null) {
            TestDefinition container = getResource().getContainingTest();
            if(container instanceof StubDefinition) {
                ((StubDefinition)container).getSessionProperties().removeStubSessionPropertiesListener(this.editor.getSessionPanel());
            }

            this.editor.dispose();
            this.editor = null;
        }
        super.dispose();
    }

    @Override
    protected JComponent getComponent(Component parent) {
        return editor;
    }

    private void addListeners() {
        this.editor.addMessageActionEditorListener(new MessageActionEditorListener() {
            @Override
            public void actionEditorChanged(MessageActionEditorEvent event) {
                fireDirty();
            }
        });
    }

    /**
     * A case with no parent switch gets a fresh SwitchActionDefinition, so transport, formatter,
     * timeout and config come from that new object's defaults.
     */
    private void initialise() {
        final CaseActionDefinition caseAction = getResource();
        SwitchActionDefinition switchAction = caseAction.getParent();
        if (switchAction == null) {
            switchAction = new SwitchActionDefinition(getResource().getProject());
        }

        Config subscriberConfig = switchAction.getSubscriberConfig();
        String messageType = null;
        if (subscriberConfig != null) {
            messageType = subscriberConfig.getString("MessageType");
        }

        // When the subscriber config names a message type, the case's header filters are forced to
        // match it before the editor is loaded.
        if (messageType != null) {
            MessageFieldNode headerFilters = caseAction.getHeader();
            ensureMessageType(headerFilters, messageType);

        }

        final MessageDefinition messageDefinition =  new SubscribeActionDefinitionProperties(
                switchAction.getTransportID(),
                switchAction.getFormatterID(),
                caseAction.getHeader(),
                caseAction.getBody(),
                subscriberConfig,
                switchAction.getTimeout(),
                "0");

        String formatterID = switchAction.getFormatterID();

        // The formatter is selected before the definition is set, so the definition is shown under
        // that formatter.
        this.editor.formatterSelected(formatterID);
        this.editor.setMessageDefinition(messageDefinition);

    }

    /**
     * Uses the first header child named "MessageType", or adds a new STRING-typed child when there
     * is none, and sets its expression to the configured value. For example, with no such child
     * and a config value of "ORDER", a STRING child is added with expression "ORDER".
     */
    private void ensureMessageType(MessageFieldNode headerFilters, String messageType) {
        MessageFieldNode messageTypeNode = null;

        for (int i = 0; i < headerFilters.getChildCount(); i++) {
            MessageFieldNode child = headerFilters.getChild(i);
            if (child.getName().equals("MessageType")) {
                messageTypeNode = child;
                break;
            }
        }

        if (messageTypeNode == null) {
            messageTypeNode = MessageFieldNodes.create("MessageType", NativeTypes.STRING.getInstance());
            headerFilters.addChild(messageTypeNode);
        }

        messageTypeNode.setExpression(messageType, messageTypeNode.getType());
    }

    private void createMessageActionEditor(boolean isStubEditor) {
        if(isStubEditor) {
            this.editor = new StubCaseMessageActionEditor(this).init();
        }
        else {
            this.editor = new CaseMessageActionEditor(this).init();
        }
    }

    /**
     * Visits body tags first and returns true at once if they match. Only otherwise does it visit
     * the header tags.
     */
    public boolean visitTagsUntilTrue( Predicate<? super String> predicate) {
        MessageModel body = this.editor.getMessageModel();
        if (MessageFieldNodes.visitTags(body.getRoot(), predicate, true)) {
            return true;
        }

        MessageModel head = this.editor.getHeaderModel();
        return MessageFieldNodes.visitTags(head.getRoot(), predicate, true);
    }

    @Override
    public MessageDefinition getMessageDefinition() {
        return this.editor.getMessageDefinition();
    }

    @Override
    public void setMessageDefinition( MessageDefinition message) {
       this.editor.setMessageDefinition(message);
    }

    @Override
    public JPanel getEditorPanel() {
        return this.editor;
    }

    /**
     * The source is transferred into a temporary SubscribeActionDefinition, and only its
     * properties are loaded into the editor. The case itself changes only on the next save.
     */
    @Override
    public void doImport(AbstractMessageResource source) throws GHException {
        MessageActionDefinition definition = new SubscribeActionDefinition(getResource().getProject());
        MessageTransferUtils.transferGHMessage(source, definition, getResource().getProject());
        setMessageDefinition(definition.getDefinitionProperties());
    }

    @Override
    public boolean stopEditing() {
        // With no editor there is nothing pending, so this reports success.
        if(this.editor != null) {
            return this.editor.stopEditing();
        }
        return true;
    }
}
