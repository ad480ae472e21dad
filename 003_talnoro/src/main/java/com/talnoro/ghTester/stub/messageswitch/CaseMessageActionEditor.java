/*
 * Builds the editing panel for one switch case by reusing the subscribe-message editor, adding a
 * filter-expression component and, for stubs only, a session-state panel, and reporting edits to
 * the owning CaseActionDefinitionEditor through fireDirty. The constructor takes the project, tag
 * store, tag frame provider and test ID from that editor's resource. createConfigPanel is the only
 * place that fills the expressions and sessionPanel fields, so their getters return null until it
 * has run, and sessionPanel stays null outside stubs. getLastBodyType wraps the message type so
 * that its default root can come from the parent switch's subscriber config.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodePredicates;
import com.talnoro.a3.messagetype.ForwardingMessageType;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.SubscribeMessageActionEditor;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.decision.DecisionComponent;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.schema.Root;
import com.talnoro.schema.Roots;
import com.talnoro.schema.Schema;
import com.talnoro.swing.SwingFactory;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import info.clearthought.layout.TableLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

class CaseMessageActionEditor extends SubscribeMessageActionEditor {
    /**
     * Passed to the superclass as the message definition provider; get always throws, so any
     * superclass path that asks it for a definition fails with UnsupportedOperationException.
     */
    private static final MessageDefinitionProvider<MessageDefinition> UNSUPPORTED_MESSAGE_DEF_PROVIDER = new MessageDefinitionProvider<MessageDefinition>() {
        @Override
        public MessageDefinition get() {
            throw new UnsupportedOperationException("Dynamic case import not supported yet");
        }
    };

    private final CaseActionDefinition caseActionDef;

    private final TestDefinition test;

    private StubSessionCasePanel sessionPanel;
    private DecisionComponent expressions;

    private final CaseActionDefinitionEditor editor;


	public CaseMessageActionEditor(CaseActionDefinitionEditor editor) {
        // The containing test's ID is read through the resource, so the editor's resource must
        // already sit inside a test when this constructor runs.
        super(editor.getResource().getProject(), editor.getResource().getTagDataStore(), editor.getTagFrameProvider(), editor.getResource().getContainingTest().getID(), UNSUPPORTED_MESSAGE_DEF_PROVIDER, null);
        this.caseActionDef = editor.getResource();
        this.test = caseActionDef.getContainingTest();
        this.editor = editor;
    }

    @Override
	public CaseMessageActionEditor init() {
        super.init();
        return this;
    }

    public DecisionComponent getExpressionComponent() {
        return expressions;
    }

    public StubSessionCasePanel getSessionPanel() {
        return sessionPanel;
    }

	@Override
	public Predicate<MessageFieldNode> getInterestedInPredicate() {
		// A field node counts as interesting when any one of these six predicates matches it,
		// because Predicates.or combines them and stops at the first one that returns true.
		List<Predicate<MessageFieldNode>> interesting = new ArrayList<>();
		interesting.add(MessageFieldNodePredicates.SCHEMA_ERROR);
		interesting.add(MessageFieldNodePredicates.IS_VALIDATING_IGNORE_NON_TAGGED_EQUALITIES);
		interesting.add(MessageFieldNodePredicates.IS_FILTERING);
		interesting.add(MessageFieldNodePredicates.IS_STORING);
		interesting.add(MessageFieldNodePredicates.IS_REPEATING);
		interesting.add(MessageFieldNodePredicates.HAS_ACTIVE_RULE);

		return Predicates.or(interesting);
	}

	@Override
	protected boolean isShowAdvancedMenuInFilteredViews() {
		return true;
	}

	@Override
	protected JComponent createConfigPanel() {
        // The component is built from the case's stored filter expressions, resolving the
        // containing test through the application model by its ID.
        expressions = new DecisionComponent(
            GHMessages.CaseActionDefinitionEditor_filterExpressions,
            caseActionDef.getProject(),
            caseActionDef.getProject().getApplicationModel().getItem( test.getID() ),
            caseActionDef.getFilterExpresions(),
            test.getTagDataStore(),
            true );

		// Any "decision_panel_updated" event marks the owning editor dirty, so that changes to the
		// filter expressions are picked up as unsaved edits.
		expressions.addPropertyChangeListener(
               "decision_panel_updated",
			   new PropertyChangeListener() {
				      @Override
					public void propertyChange( PropertyChangeEvent evt ) {
                          editor.fireDirty();
				          }
			   }
            );

        // In a stub, the expressions lose their own padding because layoutConfigPanel wraps them
        // in a panel that carries the 5-pixel border instead.
        if( test instanceof StubDefinition ) {
            expressions.setBorder( BorderFactory.createEmptyBorder() );
            StubDefinition stub = (StubDefinition)test;
            sessionPanel = new StubSessionCasePanel();
            // The panel listens to the stub's session properties, so later changes to the stub's
            // states reach it after this initial setStates call.
            stub.getSessionProperties().addStubSessionPropertiesListener( sessionPanel );
            sessionPanel.setStates( stub.getSessionProperties().getStates() );
            sessionPanel.setValue( caseActionDef.getStubSessionProperties() );
            // Gives the panel the same editor that receives fireDirty, so session edits go through
            // it as well.
            sessionPanel.registerResourceChanger(editor);
            return layoutConfigPanel();
        }
        else {
            // Outside a stub there is no wrapping panel, so the expressions carry the 5-pixel
            // border themselves.
            expressions.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
            return expressions;
        }
    }

    private JPanel layoutConfigPanel() {
        // One column that fills the width; three rows: the session panel at preferred height, a
        // 5-pixel gap, and the expressions filling the rest. The constraints "0,0" and "0,2" below
        // mean column 0, rows 0 and 2.
        JPanel panel = new JPanel( new TableLayout( new double[][] {{ TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.FILL }} ) );
        panel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

        JComponent session = sessionPanel.createComponent();
        session.setBorder( SwingFactory.createTitledBorder( GHMessages.CaseActionDefinitionEditor_session ) );
        panel.add( session, "0,0" );

        panel.add( expressions, "0,2" );
        return panel;
    }

    @Override
    public MessageType getLastBodyType() {
        // A null body type passes through unwrapped; any other type is wrapped so that
        // default-root lookups consult the case's parent switch.
        MessageType messageType = super.getLastBodyType();
        if (messageType == null) {
            return null;
        }
        return new MessageTypeWithRoot(caseActionDef, messageType);
    }

    /**
     * Forwards every call to the wrapped type except getDefaultRoot, which tries the parent
     * switch's configured root first.
     */
    private static class MessageTypeWithRoot extends ForwardingMessageType {
        private final MessageType delegate;
        private final CaseActionDefinition caseActionDef;

        public MessageTypeWithRoot(CaseActionDefinition caseActionDefinition, MessageType type) {
            this.caseActionDef = caseActionDefinition;
            this.delegate = type;
        }

        protected MessageType delegate() {
            return delegate;
        }

        @Override
        public Root getDefaultRoot(String schemaName) {
            Root ret = null;
            SwitchActionDefinition definition = caseActionDef.getParent();
            if (definition != null) {
                String rootID = definition.getSubscriberConfig().getString("defaultRoot");
                Schema schema = caseActionDef.getProject().getSchemaProvider().getSchema(schemaName);
                if (schema != null && (rootID != null)) {
                    Roots roots = schema.getRoots();
                    ret = (Root) (Object) roots.getChild(rootID);
                }
            }
            if (ret == null) {
                return super.getDefaultRoot(schemaName);
            }
            return ret;
        }
    }
}
