/*
 * Creates and tracks one ActionEditorFrame per action resource ID for a single test editor.
 * getFrame reuses an open frame or builds a new one from the resource's viewer, initialised with
 * the test editor's input and site, and records it in m_openFrames. A window listener on each
 * frame drops its entry when the window closes, and closes the tag data store once no frames
 * remain if the workspace preference asks for the tag data to be shown with the editor.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor.actioneditorview;

import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.preferences.WorkspacePreferences;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class ActionEditorFrameManager {

    private final TestEditor<? extends TestDefinition> m_editor;
    private final Map<String, ActionEditorFrame> m_openFrames = new HashMap<String, ActionEditorFrame>() ;

    ActionEditorFrameManager(TestEditor<?> editor) {
        m_editor = editor;
    }

    void closeFrame(String resourceId) {
        // Removed before disposing, so a repeat call for the same ID, such as from the
        // window-closed listener, finds no entry and does nothing.
        ActionEditorFrame frame = m_openFrames.remove(resourceId);
        if (frame != null) {
            frame.dispose();
        }
    }

    void closeFrames() {
        // Every frame is disposed before the map is cleared in one step.
        for (ActionEditorFrame frame : m_openFrames.values()) {
            frame.dispose();
        }
        m_openFrames.clear();
    }

    boolean hasFrame(String resourceId) {
        // True only when the map holds a non-null frame for the ID.
        if (m_openFrames.get(resourceId) != null) {
            return true;
        }
        return false;
    }

    boolean hasFrames() {
        return !m_openFrames.isEmpty();
    }

    ActionEditorFrame getFrame(EditableResource resource) {
        // Resources that are not action definitions, or have no resource viewer, get null.
        if (resource instanceof ActionDefinition) {
            ActionDefinition actionResource = (ActionDefinition) resource;
            if (hasFrame(actionResource.getID())) {
                return m_openFrames.get(resource.getID());
            }
            if (actionResource.hasResourceViewer()) {
                ActionEditor<?> viewer = actionResource.getResourceViewer(m_editor.getTagDataStoreFrameProvider());
                // The viewer is initialised with the test editor's input and site before the frame
                // builds its component from it.
                viewer.init(m_editor.getInput(), m_editor.getSite());

                // The type descriptor supplies the frame's display type, group and icon.
                EditableResourceTypeDescriptor editableDescriptor = EditableResourceManager.getInstance().getDescriptor(actionResource.getType(), "default.descriptor");
                ActionEditorFrame editorFrame = new ActionEditorFrame(viewer, editableDescriptor);
                // Attached before the frame is stored, so every tracked frame reports its own
                // closing.
                editorFrame.addWindowListener(this.new FrameClosedListener(actionResource, editorFrame));
                m_openFrames.put(actionResource.getID(), editorFrame);
                return editorFrame;
            }
        }
        return null;
    }
    
    Collection<ActionEditorFrame> getFrames() {
        // Read-only view of the live map, so it reflects later opens and closes.
        return Collections.unmodifiableCollection(m_openFrames.values());
    }
    
    private class FrameClosedListener extends WindowAdapter {
        private final EditableResource m_resource;

        public FrameClosedListener(EditableResource resource, ActionEditorFrame frame) {
            this.m_resource = resource;
        }

        @Override
        public void windowClosed(WindowEvent e) {
            closeFrame(m_resource.getID());
            //If the last frame is closed and the user's default preference was that the Tag Data Store be 
            // shown, then make sure it is closed.
            if (!hasFrames()) {
                if (WorkspacePreferences.getInstance().getPreference("Workspace.showTagDataWithEditor").equals("true")) {
                    m_editor.getTagDataStoreFrameProvider().dispose();
                }
            }
        }
    }

}
