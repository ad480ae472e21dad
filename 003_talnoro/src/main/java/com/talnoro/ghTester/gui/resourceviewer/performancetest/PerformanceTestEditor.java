/*
 * Edits a performance test through a PerformanceTestPanel that works on the editor's own
 * PerformanceTestModel, built from the one passed in. Saving first makes the panel write its edits
 * into that model, then gives the resource a new model built from it. The editor also records the
 * selected tab index from tabbed-pane change events. It caches the column names of the last
 * load-profile data set it opened.
 */
package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.CursorUtils;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.gui.PerformanceTestResource;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.performance.model.PerformanceTestModel;
import com.talnoro.tags.TagDataStore;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.eclipse.core.runtime.NullProgressMonitor;

public class PerformanceTestEditor extends AbstractResourceViewer<PerformanceTestResource> implements ChangeListener {

    /** The *current* model for this editor. */
    private final PerformanceTestModel m_model;

    /** The *edit* panel for this editor. */
    private PerformanceTestPanel m_editorPanel;
    
    /**
     * Stays -1 until a tab change event arrives from a JTabbedPane.
     */
    int m_currentTabIndex = -1;

    private String m_currentLoadProfileDataSetId;

    /**
     * Holds the column names for the data set in m_currentLoadProfileDataSetId; empty means
     * nothing is cached yet.
     */
    private List<String> m_loadProfileColumnNames = Collections.emptyList();

    public PerformanceTestEditor(PerformanceTestResource resource, PerformanceTestModel model) {
        super(resource);
        m_model = new PerformanceTestModel(model);
    }

    @Override
    public JComponent getComponent(Component parent) {
        ComponentTreeModel unfilteredModel = null;
        ApplicationModelUIStateModel stateModel = null;
        // The component tree and UI state models are looked up only in the Edit context; in any
        // other context the panel gets null for both.
        if (getViewContext() == ResourceViewer.ResourceViewerContext.Edit) {

            // for the edit view, get the global component structure.
            unfilteredModel = getInput().getAdapter(ComponentTreeModel.class);

            stateModel = getInput().getAdapter(ApplicationModelUIStateModel.class);
        }

        // The panel is built once, on the first call; later calls return the same panel, whatever
        // parent is passed.
        if (m_editorPanel == null)
            m_editorPanel = new PerformanceTestPanel(unfilteredModel, stateModel, this, m_model);

        return m_editorPanel;
    }

    @Override
    public void dispose() {
        m_editorPanel.dispose();

        super.dispose();
    }

    public void doSave() {
        // The panel must apply its changes before the copy is made, or the saved model would miss
        // the pending edits.
        m_editorPanel.applyChanges();
        getResource().setModel(new PerformanceTestModel(m_model));
    }

    /* 
     * (non-Javadoc)
     * 
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent e) {

        Object tmp = e.getSource();
        if (tmp instanceof JTabbedPane) {
            JTabbedPane pane = (JTabbedPane) tmp;

            m_currentTabIndex = pane.getSelectedIndex();
        }
    }

    protected List<String> getLoadProfileColumnNames(ResourceReference tdsReference, TagDataStore tds) throws Exception {
        // check if we already have a data set open
        if (tdsReference.getResourceID().equals(m_currentLoadProfileDataSetId) && m_loadProfileColumnNames.size() > 0) {
            return m_loadProfileColumnNames;
        }

        // The cache is reset before fetching. If the fetch or the column read throws, the list
        // stays empty and the next call retries.
        m_currentLoadProfileDataSetId = tdsReference.getResourceID();
        m_loadProfileColumnNames = Collections.emptyList();

        Cursor cursor = CursorUtils.fetchCursorForEditableResource(m_editorPanel, getResource().getProject()
                .getApplicationModel().getEditableResource(tdsReference.getResourceID()),
                TestDataSetOptions.createUsingProjectEnvironment(tds, getResource().getProject()),
                new NullProgressMonitor());

        try {
            List<String> colNames = new ArrayList<String>();
            for (int i = 0; i < cursor.getDataset().getColumnCount(); ++i) {
                colNames.add(cursor.getDataset().getColumnName(i));
            }

            m_loadProfileColumnNames = Collections.unmodifiableList(colNames);
        } finally {
            // The cursor is closed on both success and failure once the column names are read.
            if (cursor != null) {
                cursor.close();
            }
        }

        return m_loadProfileColumnNames;
    }
}
