/*
 * Defines the publish message action: it supplies the action's fixed type, version, icon and
 * display strings, builds the editor for its message definition, and compiles it into a runtime
 * PublishAction. At compile time appendDefinitionActions resolves the transport and its template,
 * applies cached rules to the header and body, precompiles both, builds the action and adds it
 * under the parent node. When the compile context has a selected rule, the host and port are then
 * overridden from it. generateTechnicalDescription joins parts from a transport-specific provider
 * into one line.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedHandler;
import com.talnoro.ghTester.gui.messagecomparison.MessageActionExpectedHandler;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.MessageActionTechnicalViewPartRegistry;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.ghTester.runtime.actions.PublishAction;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.throwable.ExceptionUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.minidev.json.JSONObject;

/**
 * Each getter below returns a constant or a message string, except the editor, compile and
 * description methods, which read the current definition properties.
 */
public class PublishActionDefinition extends MessageActionDefinition {
    private static final String VERSION = "1.0";

    public static final String DEFINITION_TYPE = "publish_action";

    private static final String ACTIVITY   = "activity";
    private static final String RECIPIENTS = "recipients";

    public PublishActionDefinition(final Project project) {
        super(project);
    }

    @Override
    public String getXSLFilename() {
        return "publish.xsl"; //$NON-NLS-1$
    }

    @Override
    public String getLogType() {
        return "publish"; //$NON-NLS-1$
    }

    @Override
    public boolean hasStartTimingPoint() {
        return true;
    }

    @Override
    public boolean hasEndTimingPoint() {
        return true;
    }

    @Override
    public String getType() {
        return DEFINITION_TYPE;
    }

    @Override
    public EditableResource create(final Project project) {
        return new PublishActionDefinition(project);
    }

    @Override
    protected MessageActionEditor createMessageActionEditor( final TagFrameProvider tagFrameProvider) {
        // The editor is built and initialised first, and only then given the current definition
        // properties.
        final MessageActionEditor editorPanel = createPublshMessageActionEditor(tagFrameProvider);

        editorPanel.setMessageDefinition(getDefinitionProperties());
        return editorPanel;
    }

    protected MessageActionEditor createPublshMessageActionEditor( TagFrameProvider frameProvider)
    {
        // Stays null when the action is not inside a test; the tag data store argument below is
        // null in the same case.
        String referenceResourceID = null;
        if (getContainingTest() != null) {
            referenceResourceID = getContainingTest().getID();
        }
        // The anonymous subclass makes the editor show the factory's producer pane, and init() is
        // called on it before it is returned.
        return new PublishMessageActionEditor(getProject(), getContainingTest() != null ? getContainingTest().getTagDataStore() : null, frameProvider, referenceResourceID, new MessageDefinitionProvider <MessageDefinition>()
        {
            @Override
            public MessageDefinition get()
            {
                // Each get() call returns the result of a fresh createPropertiesInstance() call.
                return createPropertiesInstance();
            }
        }, createImportTarget()) {
            @Override
            protected A3GUIPane createPublishPane( A3GUIFactory factory, Transport transport, TagSupport tagSupport )
            {
                return factory.getProducerPane(transport, tagSupport);
            }
        }.init();
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public String getIconURL() {
        return "com/talnoro/ghTester/images/publish.png"; //$NON-NLS-1$
    }

    @Override
    protected boolean appendDefinitionActions(final Node<Action> parent, final CompileContext cxt) {
        final TransportManager tm = this.getProject().getTransportManager(cxt.getEnvironmentID());
        try {
            Transport transport = getTransport(cxt);

            // The transport manager's template for this transport's type is preferred;
            // TransportUtils is only asked when that lookup yields null.
            TransportTemplate template = tm.getTemplate(tm.getTemplateType(transport.getID()));

            if (template == null) {
                template = TransportUtils.getTransportTemplate(getProject(), transport.getID());
            }

            final MessageDefinition messageDefinition = getDefinitionProperties();
            final MessageFormatter formatter = MessageFormatterManager.getFormatter( messageDefinition.getFormatter() );

            // The "Messages" log flags decide how much of each message the runtime action logs.
            final int logMessageFlags = cxt.getLogFlags( "Messages" );

            final MessageFieldNode header = messageDefinition.getHeader();
            final MessageFieldNode body = messageDefinition.getBody();
            // Cached rules are applied to the header and body before they are compiled, so the
            // precompiled results reflect the rule changes.
            RuleCacheRegistry.getInstance().apply(header, true);
            RuleCacheRegistry.getInstance().apply(body, true);

            final MessageCompilationUtils.MessageCompilationResults headerPreCompile = MessageCompilationUtils.compileMessage( header );
            final MessageCompilationUtils.MessageCompilationResults messagePreCompile = MessageCompilationUtils.compileMessage( body );

            // The action receives the cloneNode() results of the header and body, together with
            // both precompiled results and a transport context for publishing.
            PublishAction pa = new PublishAction(this, template,
                    transport,  cxt.getTransportContext( transport, TransportContext.Usage.PUBLISH ),
                    formatter,
                    new A3MsgNode(header.cloneNode(), body.cloneNode()),
                    logMessageFlags, headerPreCompile, messagePreCompile);

            // Validation stays at the action's default unless a run profile exists and disables
            // it.
            if (cxt.getRunProfileProperties() != null &&
                    cxt.getRunProfileProperties().isDisableValidation()){
                pa.setValidateMessage(false);
            }
            // Runs after the action is built and before it is added to the parent, so any override
            // is already set when the node is attached.
            overrideHostAndPort(cxt, pa);

            parent.addNode(pa);

            return true;
        }
        catch (Exception ex) {
            // Any failure in this block, including one from overrideHostAndPort, is recorded as a
            // compile error against this definition, and false tells the caller that no node was
            // added.
            cxt.addCompileError(this, ExceptionUtils.throwableToString(ex), ex);
            Logger.getLogger(PublishActionDefinition.class.getName()).log(Level.INFO, null, ex);
            return false;
        }
    }

    /**
     * Only acts when a non-empty selected rule exists; that rule must hold an "activity" JSON
     * object with a "recipients" string.
     */
    protected void overrideHostAndPort(final CompileContext cxt, PublishAction pa) {
        if (cxt.getSelectedRule() != null && !cxt.getSelectedRule().isEmpty()) {
            // recipients is wrapped in two characters on each side around "host:port"
            String recipients = ((JSONObject) cxt.getSelectedRule().get(ACTIVITY)).getAsString(RECIPIENTS);
            // For example, a recipients value of ["a:1"] has length 7, so substring(2, 5) gives
            // "a:1". The host is "a" and the port is "1". A value with fewer than four characters
            // or no colon throws here.
            pa.setOverrideHost(recipients.substring(2, recipients.length() - 2).split(":")[0]);
            pa.setOverridePort(recipients.substring(2, recipients.length() - 2).split(":")[1]);
        }
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getDisplayType() {
        return GHMessages.PublishActionDefinition_publish;
    }

    @Override
    public String getDisplayTypeForTitle()
    {
        return GHMessages.PublishActionDefinition_publishTitle;
    }

    @Override
    public String getNewItemText() {
        return GHMessages.PublishActionDefinition_publishNewText;
    }

    @Override
    public boolean isPublishBased() {
        return true;
    }

    @Override
    public String getDisplayDescription() {
        return GHMessages.PublishActionDefinition_publishAMessage;
    }

    /**
     * The message name, resource, schema and transport parts are appended in that order, null
     * parts are skipped, and a single space goes between parts. For example, "A", null, "B" and
     * "C" give "A B C"; if every part is null the result is empty.
     */
    @Override
    public String generateTechnicalDescription() {
        StringBuilder b = new StringBuilder();

        MessageDefinition props = getDefinitionProperties();

        MessageActionTechnicalViewPartRegistry.MessageActionTechnicalViewPartProvider instance;
        try {
            // If the provider cannot be obtained for this transport, the exception's message is
            // returned as the description.
            instance = MessageActionTechnicalViewPartRegistry.getProvider(this, props.getTransportID());
        }
        catch( Exception e1) {
            return e1.getMessage();
        }

        final String mnp = instance.getMessageNamePart(getProject(), props);
        final String rp = instance.getResourcePart(props);
        final String sp = instance.getSchemaPart(getProject(), props);
        final String tp = instance.getTransportPart(this, props);

        if (mnp != null) {
            b.append(mnp);
        }
        if (rp != null) {
            if (b.length() != 0) {
                b.append(' ');
            }
            b.append(rp);
        }
        if (sp != null) {
            if (b.length() != 0) {
                b.append(' ');
            }
            b.append(sp);
        }
        if (tp != null) {
            if (b.length() != 0) {
                b.append(' ');
            }
            b.append(tp);
        }

        return b.toString();
    }

    @Override
    public String getTransportHeaderSchemaNameSuffix() {
        return ".publish"; //$NON-NLS-1$
    }

	@Override
	public ExpectedHandler<MessageActionDefinition> getExpectedHandler() {
		// A new handler is built on each call; it reports itself as a publisher and as not
		// repairable.
		return new MessageActionExpectedHandler(this) {

			@Override
			public boolean isPublisher() {
				return true;
			}

			@Override
			public boolean isRepairable() {
				return false;
			}
		};
	}
}
