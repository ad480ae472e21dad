/*
 * Keeps one open editor view per resource ID and routes open, focus and close requests to it.
 * Views come from ActionEditorViewFactory and are stored in activeEditors;
 * ActionEditorFrameManager owns the matching frames, and closeEditor drops a view and its frame
 * together once the view agrees. A property change named VIEW_CLOSING_PROPERTY, the event
 * ActionEditorFrame fires with a CloseViewEvent, goes down the same close path. A pending request
 * from switchWhenAllEditorsClosed is carried out by the map itself when its last entry is removed.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor.actioneditorview;

import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.lang.Visitor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ActionEditorController implements PropertyChangeListener {

    public static final String VIEW_CLOSING_PROPERTY = "view_closing";

    private final TestEditor<?> testEditor;
    /**
     * A subclassed map, so removing the last editor can apply the panel preference no matter which
     * path removed it.
     */
    private final Map<String, ActionEditorView> activeEditors = new ActiveEditorMap();
    private final ActionEditorFrameManager frameManager;
    private final ActionEditorViewFactory viewFactory;
    /**
     * Set only while editors are open; cleared once the preference has been applied.
     */
    private boolean m_switchWhenAllEditorsClosed;

    public ActionEditorController(TestEditor<?> testEditor, DockedViewHelper dockedviewHelper) {
        this.testEditor = testEditor;
        frameManager = new ActionEditorFrameManager(testEditor);
        viewFactory = new ActionEditorViewFactory(testEditor, frameManager, dockedviewHelper);
    }

    /**
     * Editors are keyed by resource ID, so a second request for the same resource focuses the
     * existing view instead of opening another.
     */
    public void showEditor(EditableResource resource, Object internalPath) {
        ActionEditorView editorView = activeEditors.get(resource.getID());
        if (editorView == null) {
            loadEditor(resource, internalPath);
        } else {
            editorView.takeFocus();
            if (internalPath != null) {
                editorView.selectInternalPath(internalPath);
            }
        }
    }

    public void loadEditor(EditableResource resource, Object internalPath) {
        // The factory may return null, in which case nothing is registered or opened.
        ActionEditorView newEditor = viewFactory.create(resource, this);
        if (newEditor != null) {
            // Registered before open so the view is already tracked if opening triggers a close
            // request.
            activeEditors.put(resource.getID(), newEditor);
            newEditor.open();
            if (internalPath != null) {
                newEditor.selectInternalPath(internalPath);
            }
        }
    }

    public Collection<String> getActiveEditorIds() {
        return Collections.unmodifiableCollection(activeEditors.keySet());
    }

    public boolean hasActiveEditor(EditableResource resource) {
        return getActiveEditorIds().contains(resource.getID());
    }

    public boolean hasActiveEditors() {
        return !getActiveEditorIds().isEmpty();
    }

    public boolean hasDirtyEditors() {
        for (ActionEditorView editorView : activeEditors.values()) {
            if (editorView.getActionEditor().isDirty()) {
                return true;
            }
        }

        return false;
    }

    public boolean closeEditor(EditableResource resource, CloseType closeType) {
        return closeEditor(resource.getID(), closeType);
    }

    public boolean closeEditors() {
        return closeEditors(CloseType.OK);
    }

    public boolean closeEditors(CloseType closeType) {
        boolean couldClose = true;
        // The IDs are copied because closeEditor removes entries from activeEditors while this
        // loop runs. One refused close makes the result false, but the loop still tries the rest.
        for (String id : new HashSet<>(activeEditors.keySet())) {
            if (!closeEditor(id, closeType)) {
                couldClose = false;
            }
        }
        return couldClose;
    }

    /**
     * Only editors that are instances of editorType are visited, each cast to that type.
     */
    public <T extends ActionEditor<?>> void visitOpenEditors(Class<T> editorType, Visitor<? super T> visitor) {
        for (ActionEditorView editorView : activeEditors.values()) {
            ResourceViewer<?> activeEditor = editorView.getActionEditor();
            if (editorType.isInstance(activeEditor)) {
                visitor.visit(editorType.cast(activeEditor));
            }
        }
    }

    public void switchWhenAllEditorsClosed() {
        // With no editors open the request is dropped rather than kept for later.
        if (hasActiveEditors()) {
            m_switchWhenAllEditorsClosed = true;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (VIEW_CLOSING_PROPERTY.equals(evt.getPropertyName())) {
            CloseViewEvent event = (CloseViewEvent) evt.getNewValue();
            closeEditor(event.getResource(), event.getType());
        }
    }

    private boolean closeEditor(String resourceId, CloseType closeType) {
        ActionEditorView editorView = activeEditors.get(resourceId);
        // The view decides; if it refuses, the entry and its frame both stay.
        if (editorView != null && editorView.close(closeType)) {
            // Removing the entry may apply the panel preference when this was the last editor.
            activeEditors.remove(resourceId);
            frameManager.closeFrame(resourceId);
            return true;
        }

        return false;
    }

    private class ActiveEditorMap extends HashMap<String, ActionEditorView> {

        @Override
        public void clear() {
            super.clear();
            applyPrefIfRequired();
        }

        @Override
        public ActionEditorView remove(Object key) {
            ActionEditorView value = super.remove(key);
            applyPrefIfRequired();
            return value;
        }

        /**
         * Runs at most once per request: the flag is reset before the preference is applied.
         */
        private void applyPrefIfRequired() {
            if (isEmpty() && m_switchWhenAllEditorsClosed) {
                m_switchWhenAllEditorsClosed = false;

                testEditor.applyEditorPanelPreference();
            }
        }

    }

}
