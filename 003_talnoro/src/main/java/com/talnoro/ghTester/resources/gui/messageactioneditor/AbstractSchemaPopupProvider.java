/*
 * Base for schema popup-menu providers that are bound to one project and one message editing
 * context. It creates a DefaultSchemaWizardRunner for the project whenever one is requested. It
 * also exposes the context's message definition. canApplySchema decides whether a schema may be
 * applied to a node, and when it may not, it adds a reason to the caller's error list. The
 * one-argument constructor uses MessageEditingContext.NONE as the context.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardRunner;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.SchemaType;

import java.util.List;

public abstract class AbstractSchemaPopupProvider implements SchemaPopupMenuProvider {
    
    private final Project m_project;
    private final MessageEditingContext m_editingContext;
    
    public AbstractSchemaPopupProvider(Project project) {
        this(project, MessageEditingContext.NONE);
    }
    
    public AbstractSchemaPopupProvider(Project project, MessageEditingContext editingContext) {
        m_project = project;
        m_editingContext = editingContext;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final ISchemaWizardRunner getSchemaWizardRunner() {
        // A new runner is built on each call. It uses the project-only constructor, so its
        // apply-to-similar option stays false.
        return new DefaultSchemaWizardRunner(m_project);
    }

    
    protected final Project getProject() {
        return m_project;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canApplySchema(MessageFieldNode node, SchemaType[] schemaTypes, List<String> errorStrings) {
        // Each refusal adds exactly one message to errorStrings before returning false, so the
        // list must be non-null whenever a check can fail. An accepted node adds nothing.
        if (node != null) {
            MessageFieldNode msgNode = node;
            AssocDef assocDef = msgNode.getAssocDef();
            // The root test runs before the association check, so a root node whose AssocDef is an
            // "any" follows the root rules.
            if (MessageFieldNodes.isRoot(msgNode)) {
                MessageFieldNode parent = msgNode.getParent();

                // A root node is refused only when all three things are missing. For example, a
                // root without a parent and with null schemaTypes still passes if the context
                // fixes a message schema.
                if (parent == null && schemaTypes == null && m_editingContext.getFixedMessageSchema() == null) {
                    errorStrings.add(GHMessages.AbstractSchemaPopupProvider_cannotApplySchemaSelectedRootNode + "Currently there are no schema types available for this type of node.");
                    return false;
                } else {
                    return true;
                }
            } else if (assocDef != null && assocDef.isAny()) {
                // Only null is refused here. An empty schemaTypes array is not null and therefore
                // passes.
                if (schemaTypes == null) {
                    errorStrings.add(GHMessages.AbstractSchemaPopupProvider_cannotApplySchemaAnyNode + " Currently there are no schema types available for this type of node.");
                    return false;
                } else {
                    return true;
                }
            } else {
                // need to check whether node is a scalar field
                if (!FieldExpanderUtils.canExpandField(msgNode) && msgNode.getFieldExpanderProperties() == null) {
                    errorStrings.add(GHMessages.AbstractSchemaPopupProvider_cannotApplySchemaToSelectedScalarNode2);
                    return false;
                }

                // This test is reached only after the expander test passes, so a node that fails
                // both gets just the first message.
                if (!NodeFormatterUtils.canSetNodeFormatter(msgNode)) {
                    errorStrings.add(GHMessages.AbstractSchemaPopupProvider_cannotApplySchemaToSelectedScalarNode1);
                    return false;
                }
            }
        } else {
            errorStrings.add(GHMessages.AbstractSchemaPopupProvider_cannotApplySchemaToSelectedNode);
            return false;
        }
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    public Envelope<MessageFieldNode> getMessageDefinition() {
        // The definition comes from the editing context given at construction, not from the
        // project.
        return m_editingContext.getMessageDefinition();
    }
}
