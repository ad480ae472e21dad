/*
 * Gathers the IDs of messages linked from the selected message actions and opens them in the
 * workbench. The constructor scans the editor's selected nodes once, adds the ID of each active
 * body or header link, and enables the action only when at least one ID was found. actionPerformed
 * hands the collected list to an OpenAction through the inner Selection, so later selection
 * changes are not seen by an existing instance.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.component.ui.actions.ResourceSelection;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProxy;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class OpenLinkedMessageAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private static final Icon LINK_ICON = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/link.png");

    /**
     * Filled only in the constructor, with the body ID before the header ID; the same ID can
     * appear twice when both link to one message.
     */
    private final List<String> linkedMessageIds;

    public OpenLinkedMessageAction(TestEditor<? extends TestDefinition> testEditor) {
        super(GHMessages.OpenLinkedMessageAction_openLinkedMessages, LINK_ICON);

        linkedMessageIds = new ArrayList<String>();

        TestNode[] nodes = testEditor.getController().getSelectedNodes();
        for (TestNode currentNode : nodes) {
            TestNodeResource resource = currentNode.getResource();
            if (resource instanceof MessageActionDefinition) {
                // only active body and header links are collected
                MessageDefinition message = ((MessageActionDefinition) resource).getDefinitionProperties();
                handleProxy(message.getBodyProxy());
                handleProxy(message.getHeaderProxy());
            }
        }

        setEnabled(!this.linkedMessageIds.isEmpty());
    }

    /**
     * Skips missing or inactive proxies and null or empty IDs.
     */
    private void handleProxy(MessageDefinitionProxy proxy) {
        if (proxy != null && proxy.isActive()) {
            String linkedMessageId = proxy.getProxyId();
            if (!(linkedMessageId == null || linkedMessageId.isEmpty())) {
                this.linkedMessageIds.add(linkedMessageId);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // A new OpenAction is made per invocation, bound to the window that is active at that
        // moment.
        OpenAction openLinkedAction = new OpenAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
                new Selection());
        openLinkedAction.runWithEvent(event);
    }

    /**
     * A live view over linkedMessageIds, not a copy.
     */
    private class Selection implements ResourceSelection {

        @Override
        public List<String> getSelectedResourceIDs() {
            return linkedMessageIds;
        }

        @Override
        public boolean isSelectionEmpty() {
            return linkedMessageIds.isEmpty();
        }

    }
}
