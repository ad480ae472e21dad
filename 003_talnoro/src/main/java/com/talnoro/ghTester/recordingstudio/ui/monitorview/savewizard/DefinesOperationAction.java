/*
 * Provides a Swing action that is enabled only while a non-message field node is selected. When
 * fired, it records that node's path and gives the wizard panel a function. For each envelope,
 * that function looks up the node at the same path in the body and returns its expression, or null
 * when no node is found there.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.google.common.base.Function;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DefinesOperationAction extends AbstractAction {

    private MessageFieldNode node;
    private final OperationAssignmentWizardPanel panel;

    public DefinesOperationAction(OperationAssignmentWizardPanel panel) {
        this.panel = panel;
        setEnabled(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Any request to enable is overridden to false when no node is selected or the node is a
        // message.
        super.setEnabled(enabled && node != null && !node.isMessage());
    }

    public void setSelection(RecordingStudioWizardItem item, MessageFieldNode selectNode) {
        node = selectNode;
        // Enabling is re-evaluated against the new node. The item argument is not used.
        setEnabled(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The path is computed when the action fires, so later selection changes do not alter the
        // function already handed to the panel.
        final String path = MessageProcessingUtils.getPath(node, new ContextAwareNameProvider());
        String fullPath = path;
        panel.definesOperations(new Function<Envelope<MessageFieldNode>, String>() {

            @Override
            public String apply(Envelope<MessageFieldNode> from) {
                MessageFieldNode nodeFromPath = MessageProcessingUtils.getNodeFromPath(fullPath, from
                        .getBody(), new ContextAwareNameProvider());
                if (nodeFromPath != null) {
                    // The same ContextAwareNameProvider style is used to build the path and to
                    // resolve it, so each envelope is matched by the same naming rules.
                    return nodeFromPath.getExpression();
                }
                return null;
            }
        });
    }

}
