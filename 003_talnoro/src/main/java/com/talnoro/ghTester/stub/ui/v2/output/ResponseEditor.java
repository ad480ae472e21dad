/*
 * Wraps an ActionEditor for a message action in a panel and delegates saving, disposal, search and
 * EditController editing calls to it. Resource changes in the viewer are passed to the overridable
 * fireDirty hook.
 */
package com.talnoro.ghTester.stub.ui.v2.output;

import com.talnoro.find.SearchSourceClient;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerAdapter;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerEvent;
import com.talnoro.swing.EditController;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class ResponseEditor extends JPanel implements EditController {

    private final ActionEditor<MessageActionDefinition> m_viewer;

    public ResponseEditor(final ActionEditor<MessageActionDefinition> actionEditor) {
        super(new BorderLayout());

        m_viewer = actionEditor;
        m_viewer.addResourceViewerListener(new ResourceViewerAdapter() {
            @Override
            public void resourceChanged(final ResourceViewerEvent event) {
                fireDirty();
            }
        });
        add(m_viewer.getViewerComponent(this), BorderLayout.CENTER);
    }

    public boolean canSave() {
        return m_viewer.canSave();
    }

    /**
     * Returns whether the viewer was dirty before saving. It saves and clears the dirty flag
     * either way, so an immediate second call returns false.
     */
    public boolean applyChanges() {
        final boolean hasChanged = m_viewer.isDirty();
        m_viewer.doSave();
        m_viewer.clearDirty();
        return hasChanged;
    }

    public void dispose() {
        m_viewer.dispose();
    }

    public ActionEditor<MessageActionDefinition> getActionEditor() {
        return m_viewer;
    }

    public void addSearchCapability(final SearchSourceClient searchClient) {
        m_viewer.addSearchCapability(searchClient);
    }

    /**
     * OutputComponent overrides this to turn viewer changes into dirty events.
     */
    protected void fireDirty() {
        // By default do nothing
    }

    @Override
    public boolean isEditing() {
        return m_viewer.isEditing();
    }

    @Override
    public boolean stopEditing() {
        return m_viewer.stopEditing();
    }

    @Override
    public void cancelEditing() {
        m_viewer.cancelEditing();
    }
}
