/*
 * Turns an editable resource into an ActionEditorView for the test editor. Only an
 * ActionDefinition that has a resource viewer gets a view; anything else yields null. The test
 * editor's docking setting chooses between a docked view around a freshly built ActionEditor and a
 * popup view around a frame from the frame manager.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor.actioneditorview;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;

class ActionEditorViewFactory {
    private final TestEditor<?> m_testEditor;
    private final ActionEditorFrameManager m_frameManager;
    private final DockedViewHelper m_helper;

    ActionEditorViewFactory(TestEditor<?> testEditor, ActionEditorFrameManager frameManager, DockedViewHelper helper) {
        super();
        m_testEditor = testEditor;
        m_frameManager = frameManager;
        m_helper = helper;

    }

    /**
     * Creates a new instance of {@link ActionEditorView} for the given resource.
     *
     * @param resource - the resource to view
     * @return null if this node cannot be handled.
     */
    ActionEditorView create(EditableResource resource, ActionEditorController controller) {
        if (resource instanceof ActionDefinition) {
            ActionDefinition actionDefinition = (ActionDefinition) resource;
            if (actionDefinition.hasResourceViewer()) {
                if (m_testEditor.isActionEditorDocked()) {
                	// The viewer is built with the test editor's tag data store frame provider and
                	// given its input and site before wrapping, so the docked view starts with a
                	// ready editor.
                	ActionEditor<?> viewer = actionDefinition.getResourceViewer(m_testEditor.getTagDataStoreFrameProvider());
                	viewer.init(m_testEditor.getInput(), m_testEditor.getSite());
                    return new DockedActionEditorView(m_testEditor, viewer, m_helper);
                }

                ActionEditorFrame frame = m_frameManager.getFrame(actionDefinition);
                // The controller hears "view_closing" from the popup frame; the docked branch
                // registers no such listener.
                frame.addPropertyChangeListener("view_closing", controller);
                return new PopupActionEditorView(m_testEditor, frame);
            }
        }

        return null;
    }
}
