/*
 * Holds the three values a MessageDiffProcessingContext hands out, fixed at construction and
 * returned unchanged by its getters: the expected envelope, the left-hand body MessageTree and the
 * schema wizard runner.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardRunner;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;

public class DefaultSchemaProcessingContext implements MessageDiffProcessingContext {

    private final Envelope<MessageFieldNode> m_expected;
    private final MessageTree m_leftBodyTree;
    private final ISchemaWizardRunner m_schemaPopupMenuProvider;

    /**
     * No argument is checked here, so a null passed in is returned as null by the matching getter.
     */
    public DefaultSchemaProcessingContext(Envelope<MessageFieldNode> expected,
            MessageTree leftBodyTree, ISchemaWizardRunner schemaPopupMenuProvider) {
        super();
        m_expected = expected;
        m_leftBodyTree = leftBodyTree;
        m_schemaPopupMenuProvider = schemaPopupMenuProvider;
    }


    @Override
    public Envelope<MessageFieldNode> getExpected() {
        return m_expected;
    }


    @Override
    public MessageTree getLeftBodyTree() {
        return m_leftBodyTree;
    }


    @Override
    public ISchemaWizardRunner getSchemaPopupMenuProvider() {
        return m_schemaPopupMenuProvider;
    }
}
