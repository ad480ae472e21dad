/*
 * Stacks a data-source chooser, an optional field-expander properties editor and a preview area,
 * and fills the preview with the chosen data after expanding it with the current field-expander
 * properties. When the chooser's dataSource property changes, or rebuildPreview is called, data is
 * fetched on a later event-queue turn and delivered to a GetData callback. That callback expands
 * the message and shows it in a tree. The preview area's content is swapped by PanelBuilder
 * strategies: an empty-data-source message, the tree, or an error message.
 */
package com.talnoro.ghTester.schema.ui;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeRenderer;
import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.schema.roots.ErrorPanel;
import com.talnoro.schema.roots.SimpleMessageTreeModel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeSelectionModel;

class SchemaWithDataPreviewPanel extends JPanel {

    private static final PanelBuilder EMPTY_PANEL_BUILDER = new EmptyDataSourcePanelBuilder();

    /** Can be null */
    private final IFieldExpanderPropertiesEditor m_propertiesEditor;
    private final Project m_project;
    private IFieldExpanderFactory m_fieldExpanderFactory;

    private final JPanel m_jpPreviewResults = new JPanel(new BorderLayout());
    private final DataSourcePanel m_dataSourcePanel;
    private final SimpleMessageTreeModel m_previewTreeModel;
    private final JTree m_jtPreview;
    private final JScrollPane m_jspPreview;
    /**
     * Always created, so GetData has properties to fall back on when there is no editor.
     */
    private final FieldExpanderProperties m_properties;

    SchemaWithDataPreviewPanel(Project project, ComponentTreeModel sourceTreeModel,
            ApplicationModelUIStateModel applicationModelUIStateModel, String contextId, IFieldExpanderFactory fieldExpanderFactory) {

        m_project = project;
        m_fieldExpanderFactory = fieldExpanderFactory;
        m_dataSourcePanel = new DataSourcePanel(project, sourceTreeModel, applicationModelUIStateModel);

        // The factory may return no editor; the properties object is created anyway and is passed
        // to the editor only when there is one.
        IFieldExpanderPropertiesEditor properties = fieldExpanderFactory.createEditor();
        FieldExpanderProperties fieldExpanderProperties = new FieldExpanderProperties(project.getSchemaProvider(), contextId);
        if (properties != null) {
            properties.setFieldExpanderProperties(fieldExpanderProperties);
        }
        m_propertiesEditor = properties;
        m_properties = fieldExpanderProperties;
        m_previewTreeModel = new SimpleMessageTreeModel();
        m_jtPreview = new JTree(m_previewTreeModel);
        // The preview tree is read-only and allows a single selection.
        m_jtPreview.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        m_jtPreview.setCellRenderer(new MessageTreeRenderer(true));
        m_jtPreview.setEditable(false);
        m_jtPreview.setLargeModel(true);
        m_jspPreview = new JScrollPane(m_jtPreview);

        // The layout is built before listeners are attached, so the initial empty-data-source
        // message is in place before any dataSource event can replace it.
        X_buildPanel();

        X_addListeners();
    }

    /**
     * Stores the new factory, empties the tree, then refetches from the chooser's current data
     * source.
     */
    void rebuildPreview(IFieldExpanderFactory factory) {
        m_fieldExpanderFactory = factory;
        m_previewTreeModel.resetRoot();

        // Fetching is deferred until the current event has been handled. Any exception from
        // fetchData replaces the preview with an error panel. The preview area is switched back
        // to the tree when results arrive.
        SwingUtilities.invokeLater(new Runnable()  {
            @Override
            public void run() {
                try {
                    m_dataSourcePanel.fetchData(new GetData());
                } catch (Exception e) {
                    X_rebuildPreview(new ErrorPanelBuilder(e.getMessage()));
                }
            }
        });
    }

    private void X_addListeners() {
        m_dataSourcePanel.addPropertyChangeListener("dataSource", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Clearing first keeps the previous message out of view whatever the new source
                // is.
                m_previewTreeModel.resetRoot();

                // A null new value means no source is chosen, so the empty-data-source message is
                // shown and nothing is fetched.
                if (evt.getNewValue() == null) {
                    X_rebuildPreview(EMPTY_PANEL_BUILDER);
                }
                else {
                    // The tree panel is shown at once, still empty, and is filled when GetData
                    // receives the contents; a failure in fetchData replaces it with an error
                    // panel.
                    X_rebuildPreview(new SimpleMessagePreviewPanelBuilder());

                    SwingUtilities.invokeLater(new Runnable()  {
                        @Override
                        public void run() {
                            try {
                                m_dataSourcePanel.fetchData(new GetData());
                            } catch (Exception e) {
                                X_rebuildPreview(new ErrorPanelBuilder(e.getMessage()));
                            }
                        }
                    });
                }
            }
        });
    }

    private void X_buildPanel() {
        // Three columns (preferred, 5-pixel gap, fill) and five rows (chooser, gap, editor, gap,
        // preview); each component spans columns 0 to 2 of its row, and only the preview row
        // grows.
        double[][] sizes = new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL } };
        setLayout(new TableLayout(sizes));

        add(m_dataSourcePanel, "0,0,2,0");
        IFieldExpanderPropertiesEditor propertiesEditor = m_propertiesEditor;
        if (propertiesEditor != null) {
            // Without an editor, row 2 stays empty at preferred size.
            add(propertiesEditor.getComponent(), "0,2,2,2");
        }
        add(m_jpPreviewResults, "0,4,2,4");
        // Shows the empty-data-source message until a source is chosen.
        EMPTY_PANEL_BUILDER.buildPreview(m_jpPreviewResults);
    }

    private void X_rebuildPreview(PanelBuilder panelBuilder) {
        // Old content is removed, and a fresh BorderLayout wrapper receives the builder's output;
        // validate then lays out the new children.
        m_jpPreviewResults.removeAll();
        m_jpPreviewResults.setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel(new BorderLayout());
        panelBuilder.buildPreview(mainPanel);
        m_jpPreviewResults.add(mainPanel, BorderLayout.CENTER);

        m_jpPreviewResults.validate();
    }

    private interface PanelBuilder {
        void buildPreview(JPanel mainPanel);
    }

    private static class ErrorPanelBuilder implements PanelBuilder {
        private final String m_error;

        private ErrorPanelBuilder(String error) {
            m_error = error;
        }

        @Override
        public void buildPreview(JPanel mainPanel) {
            // NORTH keeps the message at the top instead of stretching it over the area.
            mainPanel.add(ErrorPanel.createPlain(m_error), BorderLayout.NORTH);

        }
    }

    private static class EmptyDataSourcePanelBuilder implements PanelBuilder {
        @Override
        public void buildPreview(JPanel mainPanel) {
            mainPanel.add(ErrorPanel.createPlain(DataSourcePanel.NO_DATA_SOURCE_MSG), BorderLayout.NORTH);
        }
    }

    private class SimpleMessagePreviewPanelBuilder implements PanelBuilder {

        @Override
        public void buildPreview(JPanel mainPanel) {
            // The same scroll pane is reused each time; adding it to a new wrapper detaches it
            // from the previous one.
            mainPanel.add(m_jspPreview);
        }
    }

    private class GetData implements DataSourceFetcher {

        @Override
        public void byteArrayContents(Envelope<MessageFieldNode> contents) {
            try {
                MessageFieldNode sourceNode = contents.getBody();

                MessageFieldNode testNode = sourceNode;
                // The editor's current properties take precedence, so edits made in it apply to
                // the preview; without an editor, the properties built in the constructor are
                // used.
                FieldExpanderProperties props = m_propertiesEditor == null ? m_properties : m_propertiesEditor.getFieldExpanderProperties();
                boolean expandASDesc = false;
                boolean highlighDiffs = false;
                // Only the body's first child is expanded, with expand-as-description and diff
                // highlighting turned off, but the tree root is the whole body.
                FieldExpanderUtils.expandFieldOrThrowException(testNode.getChild(0), props,
                        new ExpandSettings(true, new DefaultMessageFieldNodeSettings(expandASDesc, expandASDesc,
                                false, false, false, false), new ProjectTagDataStore(m_project)),
                        highlighDiffs);
                m_previewTreeModel.setRoot(sourceNode);
                // The tree is fully expanded before it is shown.
                GeneralGUIUtils.expandAllNodes(m_jtPreview);
                X_rebuildPreview(new SimpleMessagePreviewPanelBuilder());
            } catch (Exception e) {
                String errorTxt = MessageFormat.format(GHMessages.SchemaWithDataPreviewPanel_couldNotCreateAPreviewOfTheData, e.getMessage());
                X_rebuildPreview(new ErrorPanelBuilder(errorTxt));
            }
        }
    }
}
