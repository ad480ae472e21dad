/*
 * Shows a dependency model as a sortable four-column Swing table: operation reference, the
 * resolution that satisfies it, the stub location or version, and the stub configuration.
 * setDependencyModel wraps the model in a DependencyTableModel and listens for
 * "dependencyResolution" changes. For each stub id involved, it runs a background Eclipse Job that
 * fetches the stub's server-hosted versions and hands them to the table model on the Swing
 * dispatch thread. Until setDependencyModel has run, the model fields are null, and most overrides
 * dereference them. Double-clicking a configuration cell opens a stub configuration dialog whose
 * result replaces that row's resolution.
 */
package com.talnoro.ghTester.run.ui.dependencies;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.stubs.StubsService;
import com.talnoro.ghTester.ant.vie.stubs.StubsServiceImpl;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.EngineConfigPanel;
import com.talnoro.ghTester.gui.ResponseTimesConfigPanel;
import com.talnoro.ghTester.gui.SleepActionProperties;
import com.talnoro.ghTester.gui.SleepActionUtils;
import com.talnoro.ghTester.gui.StubConfigDialog;
import com.talnoro.ghTester.gui.StubConfigTabPanel;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.StubPerformanceConfigPanel;
import com.talnoro.ghTester.gui.VieAgentSelectionPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.run.dependencies.DependencyMapping;
import com.talnoro.ghTester.run.dependencies.DependencyModel;
import com.talnoro.ghTester.run.dependencies.DependencyResolution;
import com.talnoro.ghTester.run.dependencies.MultiOperationReferenceContributor;
import com.talnoro.ghTester.run.dependencies.StubErrorCalculator;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent;
import com.talnoro.utils.genericGUI.table.JTableUtils;
import com.talnoro.utils.genericGUI.table.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Also persists its column widths as a string through the SerialisableComponent methods at the
 * end.
 */
@SuppressWarnings("serial")
public class DependencyTable extends JTable implements SerialisableComponent {
    private static final Logger LOGGER = Logger.getLogger(DependencyTable.class.getName());

    /**
     * Source of the application model, and of the server URL, domain and access token used to
     * fetch remote stub versions.
     */
    private final Project m_project;

    /**
     * Passed only to the stub configuration dialog opened from the configuration column.
     */
    private final IAdaptable m_input;

    /**
     * Passed only to the ResolutionCellEditor installed for the satisfied-by column.
     */
    private final MultiOperationReferenceContributor m_morc;

    /**
     * Null until setDependencyModel is called; renderers, tooltips, editability checks and the
     * context menu all dereference it.
     */
    private DependencyModel m_dependencyModel;

    /**
     * Null until setDependencyModel, and setModel uses that null to decide whether a model may
     * still be installed.
     */
    private DependencyTableModel m_tableModel;

    /**
     * Created in the constructor before any model exists; X_setDependencyTableModel attaches the
     * model and X_setupTableColumns installs the comparators.
     */
    private final TableRowSorter<DependencyTableModel> m_rowSorter;


    /**
     * Mouse listeners are registered here, before any model exists, so every handler goes through
     * getDependencyModel at event time rather than capturing a model.
     */
    public DependencyTable(Project project, MultiOperationReferenceContributor morc, IAdaptable input) {
        m_project = project;
        m_morc = morc;
        m_input = input;
        X_addActions();

        // With auto-resize off, columns keep their packed widths and the table scrolls
        // horizontally; getScrollableTracksViewportWidth decides when it fills the viewport
        // instead.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        getTableHeader().setReorderingAllowed(false);

        m_rowSorter = new TableRowSorter<DependencyTableModel>();
        setRowSorter(m_rowSorter);
    }

    /**
     * Writes the protected field directly instead of calling setAutoResizeMode, so no
     * property-change event or extra resizeAndRepaint is triggered, and the mode is
     * AUTO_RESIZE_OFF after every layout pass.
     */
    @Override
    public void doLayout() {
        super.doLayout();
        autoResizeMode = JTable.AUTO_RESIZE_OFF;
    }

    private boolean inLayout;

    /**
     * Compares the table's preferred width with the parent's current width, so it needs a parent,
     * normally the scroll pane viewport. Example: preferred 400 and viewport 600 gives true;
     * preferred 800 gives false.
     */
    private boolean hasExcessWidth(){
        if(getPreferredSize().width < getParent().getWidth()) {
            return true;
        }
        return false;
    }

    @Override
    public void columnMarginChanged(ChangeEvent e) {
        // Any active editor is removed first, because its component bounds no longer match the
        // resized column.
        if (isEditing()) {
            removeEditor();
        }

        TableColumn resizingColumn = getTableHeader().getResizingColumn();
        // While the user drags a column edge, the dragged width is copied into the preferred
        // width, so it survives later layouts and the packing that prepareRenderer does.
        if (resizingColumn != null && autoResizeMode == AUTO_RESIZE_OFF && !inLayout) {
            resizingColumn.setPreferredWidth(resizingColumn.getWidth());
        }

        resizeAndRepaint();
    }

    /**
     * Returning true only when the columns are narrower than the viewport stretches the table to
     * fill the space. Otherwise the table keeps its width and the scroll pane shows a horizontal
     * bar.
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        return hasExcessWidth();
    }

    /**
     * The order matters. The table model and listener are built first. The initial version loads
     * are then started. The model is installed so that columns exist, and only then can
     * X_setupTableColumns fetch columns 0 to 3 and attach renderers, editors and comparators.
     */
    public void setDependencyModel(DependencyModel model) {
        m_dependencyModel = model;

        m_tableModel = new DependencyTableModel(
                                            model,
                                            m_project.getApplicationModel(),
                                            new StubChangeVetoerImpl(m_project.getApplicationModel()));

        // Fires whenever a mapping's resolution changes, carrying the old and new values. The
        // listener refetches remote versions only when a new stub id appears.
        model.addPropertyChangeListener("dependencyResolution", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                X_updateLocationOptions(event);
            }
        });          
        // Starts one background version fetch per existing mapping, because the property listener
        // only covers later changes.
        X_updateAllLocationOptions();

        X_setDependencyTableModel();

        X_setupTableColumns();

    }

    private void X_setDependencyTableModel() {
        // Goes through super.setModel because the overridden setModel throws once m_tableModel is
        // non-null, and it was just assigned.
        super.setModel(m_tableModel);

        // The row sorter keeps its own model reference, so it has to be repointed, or
        // view-to-model row conversions would use stale rows.
        m_rowSorter.setModel(m_tableModel);

        JTableUtils.resetColumnWidths(this);
    }

    /**
     * For RTCP rows, replaces the wrapped renderer's output with a plain label and an icon. All
     * other rows go to the delegate unchanged.
     */
    private class DelegatingRenderer extends DefaultTableCellRenderer{
        private final TableCellRenderer delegate;

        private DelegatingRenderer(TableCellRenderer delegate){
            this.delegate = delegate;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            if(getDependencyModel().isRtcpDepenencyMapping(convertRowIndexToModel(row))){
                // Shows only the second colon-separated piece of the string value, for example
                // "a:b:c" is shown as "b". The value must therefore contain at least one colon.
                Component ret =  super.getTableCellRendererComponent(table, ((String) value).split(":")[1], isSelected, hasFocus, row, column);
                if(ret instanceof JLabel){
                    ((JLabel)ret).setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/movietake.gif"));
                }
                return ret;
            }
            return delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    /**
     * Columns are fetched by view index. This matches the model indices because header reordering
     * is disabled and the columns were just rebuilt from the new model.
     */
    private void X_setupTableColumns(){
        TableColumn referenceColumn = getColumnModel().getColumn(0);
        TableColumn satisfiedByColumn = getColumnModel().getColumn(1);
        TableColumn locationColumn = getColumnModel().getColumn(2);
        TableColumn configColumn = getColumnModel().getColumn(3);

        referenceColumn.setCellRenderer(new DelegatingRenderer(new OperationTableCellRenderer(m_project, referenceColumn)));
        satisfiedByColumn.setCellRenderer(new ResolutionTableCellRenderer());
        locationColumn.setCellRenderer(new ResolutionLocationTableCellRenderer());
        configColumn.setCellRenderer(new ResolutionConfigTableCellRenderer());

        // Registered by cell class rather than by column, so it serves every column whose model
        // class is DependencyResolutionListModelItem. Only the location column gets an explicit
        // editor.
        setDefaultEditor(DependencyResolutionListModel.DependencyResolutionListModelItem.class, 
                                                                        new ResolutionCellEditor(m_project,m_morc));
        locationColumn.setCellEditor(new ResolutionLocationTableCellEditor(m_tableModel));

        // Comparator indices are model column indices; each comparator casts its arguments to the
        // type that column holds.
        m_rowSorter.setComparator(0, m_operationReferenceComparator);
        m_rowSorter.setComparator(1, DEPENDENCY_RESOLUTION_COMPARATOR);
        m_rowSorter.setComparator(2, DEPENDENCY_RESOLUTION_LOCATION_COMPARATOR);
        m_rowSorter.setComparator(3, DEPENDENCY_RESOLUTION_CONFIG_COMPARATOR);

        GeneralGUIUtils.packColumn(this, referenceColumn, 3, -1);
        GeneralGUIUtils.packColumn(this, satisfiedByColumn, 3, -1);
        GeneralGUIUtils.packColumn(this, locationColumn, 3, -1);
        GeneralGUIUtils.packColumn(this, configColumn, 3, -1);
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        // rowAtPoint and columnAtPoint return -1 outside the cells, so the default tooltip is used
        // there.
        int row = rowAtPoint(event.getPoint());
        int column = columnAtPoint(event.getPoint());
        if (row >= 0 && column >= 0) {
            // Convert to model (because of sorting)
            row = X_convertRowIndexToModel(row);

            // Additional rows get the same fixed text in every column; this check comes before any
            // column-specific error lookup.
            if (getDependencyModel().isAdditionalMapping(row)) {
                return X_createAdditionalRowToolTipText();
            }

            int modelColumn = convertColumnIndexToModel(column);
            if (modelColumn == 1) {
                // A null result from X_createErrorToolTipText means no tooltip is shown for that
                // cell.
                List<StubErrorCalculator.Error> errors = m_tableModel.getErrors(row);
                return X_createErrorToolTipText(row, errors);
            }
            else if (modelColumn == 2) {
                Collection<StubErrorCalculator.Error> stubVersionErrors = m_tableModel.getStubVersionErrors(row);
                return X_createErrorToolTipText(row, stubVersionErrors);
            }
        }

        return super.getToolTipText(event);
    }

    private String X_createAdditionalRowToolTipText() {
        return GHMessages.DependencyTable_createAdditionalRowToolTipText;
    }
    
    /**
     * Create the error tool tip from the error collection
     * 
     * @param row the row
     * @param errors the errors for the row
     * @return text for the first error, or null if there are none
     */
    private String X_createErrorToolTipText(int row, Collection<StubErrorCalculator.Error> errors) {
        if (errors != null) {
            // The row must already be a model index; the only caller converts it before passing it
            // in. Only the first error of the collection is turned into text.
            DependencyMapping mapping = getDependencyModel().getMapping(getDependencyModel().getOperationID(row));
            if (!errors.isEmpty()) {
                return DependenciesUtils.createErrorText(m_project, mapping, errors.iterator().next());
            }
        }
        return null;
    }

    @Override
    public void setModel(TableModel model) {
        // JTable's own constructor calls setModel with a default model before m_tableModel is
        // assigned, so that first call must pass. After setDependencyModel, any outside call
        // throws.
        if (m_tableModel == null) {
            super.setModel(model);
        }
        else {
            throw new IllegalStateException(
                MessageFormat.format(GHMessages.DependencyTable_notAllowTabelModeBeChanged,
                                      getClass().getName()));
        }
    }

    @Override
    public DependencyTableModel getModel() {
        // Narrows the return type so callers get DependencyTableModel without a cast; it returns
        // null before setDependencyModel.
        return m_tableModel;
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component ret = super.prepareRenderer(renderer, row, column);

        int modelRow = X_convertRowIndexToModel(row);
        // Selection is checked with the view row, as the selection model works in view indices.
        // Selected rows keep the selection colour set by super.prepareRenderer.
        if(!getSelectionModel().isSelectedIndex(row)){
            if (getDependencyModel().isAdditionalMapping(modelRow)) {
                // The unselected background is set in both branches because renderer components
                // are shared between cells; a grey from an additional row would otherwise leak
                // into the next row painted.
                ret.setBackground(Color.LIGHT_GRAY);
            } else {
                ret.setBackground(getBackground());
            }
        }

        int modelColumn = convertColumnIndexToModel(column);
        // RTCP rows never get an error border. For others, column 1 is outlined when the row has
        // errors, and column 2 when its stub version has errors.
        if (!getDependencyModel().isRtcpDepenencyMapping(modelRow)) {
            if (modelColumn == 1) {
                List<StubErrorCalculator.Error> errors = m_tableModel.getErrors(modelRow);
                X_applyErrorBorder((JComponent) ret, errors);
            }
            else if (modelColumn == 2) {
                Collection<StubErrorCalculator.Error> stubVersionErrors = m_tableModel.getStubVersionErrors(modelRow);
                X_applyErrorBorder((JComponent) ret, stubVersionErrors);
            }
        }

        // Calculate best size
        int rendererWidth = ret.getPreferredSize().width;
        TableColumn tableCol = getColumnModel().getColumn(column);
        // The column's preferred width only grows, never shrinks. Example: renderer width 120 plus
        // 1 pixel of spacing against a preferred width of 100 gives 121; a 50-pixel renderer
        // leaves it at 100.
        tableCol.setPreferredWidth(Math.max (rendererWidth + getIntercellSpacing().width, tableCol.getPreferredWidth()));
        return ret;
    }

    /**
     * @param component to format
     * @param errors apply the border when there are errors
     */
    private void X_applyErrorBorder(JComponent component, Collection<StubErrorCalculator.Error> errors) {
        if (errors != null && errors.size() > 0) {
            component.setBorder(BorderFactory.createLineBorder(Color.RED));
        }
        else {
            component.setBorder(BorderFactory.createEmptyBorder());
        }
    }

    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        // Configure editor
        int modelColumnIndex = convertColumnIndexToModel(column);
        if (modelColumnIndex == 1) {
            // The casts rely on the editors installed in X_setupTableColumns; column 1 gets its
            // editor through the class-based default.
            ResolutionCellEditor cellEditor = ((ResolutionCellEditor) editor);
            int modelRow = X_convertRowIndexToModel(row);
            cellEditor.setOperationId(getDependencyModel().getOperationID(modelRow));
        }
        else if (modelColumnIndex == 2) {
            ResolutionLocationTableCellEditor cellEditor = ((ResolutionLocationTableCellEditor) editor);
            int modelRow = X_convertRowIndexToModel(row);
            boolean isStubLocal = true;
            // The location editor's item list is rebuilt for this row and its current resolution,
            // and that resolution is then preselected.
            cellEditor.loadItems(modelRow, getDependencyModel().getDependencyResolution(modelRow),
                            isStubLocal);
            cellEditor.getModel().setSelectedItem(getDependencyModel().getDependencyResolution(modelRow));
        }

        return super.prepareEditor(editor, row, column);
    }

    /**
     * All view-to-model row conversions go through the sorter, because sorting changes the visible
     * order.
     */
    private int X_convertRowIndexToModel(int rowIndex) {
        return m_rowSorter.convertRowIndexToModel(rowIndex);
    }

    /**
     * RTCP and additional rows are read-only in every column. Otherwise column 1 is editable,
     * column 2 only for stub resolutions, and column 3 is never edited in place; it is changed
     * through the double-click dialog instead.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        int modelColumnIndex = convertColumnIndexToModel(column);
        int modelRowIndex = X_convertRowIndexToModel(row);
        if (getDependencyModel().isRtcpDepenencyMapping(modelRowIndex)) {
            return false;
        }

        if (getDependencyModel().isAdditionalMapping(modelRowIndex)) {
            return false;
        }

        switch (modelColumnIndex) {
            case 0:
                return false;
            case 1:
                return !getDependencyModel().isAdditionalMapping(modelRowIndex);
            case 2:
                DependencyResolution dependencyResolution = getDependencyModel().getDependencyResolution(modelRowIndex);
                // Live-system and as-is resolutions have no stub, so there is no location to pick.
                return !dependencyResolution.isLiveSystem() && !dependencyResolution.isAsIs();
            default:
                return false;
        }
    }

    public DependencyModel getDependencyModel() {
        return m_dependencyModel;
    }

    private void X_addActions() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left double-click runs the dialog logic. Any other click, including a
                // single click, falls through to the popup check.
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    int row = rowAtPoint(e.getPoint());

                    // rowAtPoint gives -1 when the click lands below the last row.
                    if (row == -1) {
                        return;
                    }
                    else if (getDependencyModel().isAdditionalMapping(X_convertRowIndexToModel(row))) {
                        return;
                    }

                    int column = columnAtPoint(e.getPoint());
                    int modelColumn = convertColumnIndexToModel(column);
                    if (modelColumn == 3) {
                        // getValueAt takes view indices and converts them itself; the
                        // configuration column holds the row's DependencyResolution.
                        DependencyResolution resolution = (DependencyResolution) getValueAt(row, column);
                        // Live-system and as-is resolutions have nothing to configure, so the
                        // double-click does nothing for them.
                        if (!resolution.isLiveSystem() && !resolution.isAsIs()) {
                            ResponseTimesConfigPanel responseTimesTab = new ResponseTimesConfigPanel(new ProjectTagDataStore(m_project));
                            VieAgentSelectionPanel agentSelectionTab = new VieAgentSelectionPanel(resolution);
                            StubPerformanceConfigPanel performanceTab = new StubPerformanceConfigPanel(createPerformanceConfigInputs(resolution));
                            EngineConfigPanel enginePanel = new EngineConfigPanel(resolution);
                            List<StubConfigTabPanel> configTabs = Arrays.asList(agentSelectionTab, enginePanel, responseTimesTab,performanceTab);

                            // The response-times tab is preloaded with the resolution's override
                            // if present, otherwise with the stub definition's defaults.
                            responseTimesTab.setProperties(X_getPropertiesInUse(resolution));

                            StubConfigDialog dialog = new StubConfigDialog(DependencyTable.this, m_project, m_input,configTabs);
                            dialog.setRunOnEngineResourceId(resolution.getRunOnEngineResourceId());
                            
                            GeneralGUIUtils.centreOnParent(dialog, GeneralGUIUtils.getWindowForParent(DependencyTable.this));
                            dialog.setVisible(true);
                            if (!dialog.wasCancelled()) {
                                // The new resolution keeps the stub id, name and remote version of
                                // the old one. Response times, engine resource id, agents and
                                // engine come from the dialog tabs.
                                DependencyResolution newResolution = new DependencyResolution(resolution.getStubID(), resolution.getStubName(), responseTimesTab.getProperties(), dialog.getRunOnEngineResourceId(), resolution.getRemoteVersion(), agentSelectionTab.getAgents(), enginePanel.getConfiguredEngine());
                                newResolution.setDisablePerformanceOptmisationsState(performanceTab.getDisablePerformanceOptimisationsState());
                                newResolution.setWorkerThreadCount(performanceTab.getWorkerThreadCount());
                                // The new value is written through the view row and column, so the
                                // table model sees the change and the cell is repainted.
                                JTableUtils.setValueAtRepaint(DependencyTable.this, row, column, newResolution);
                            }
                        }
                    }
                }
                else {
                    showPopuptMenu(e);
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // The popup check runs on press, release and click because which of these is the
                // popup trigger differs between platforms.
                showPopuptMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopuptMenu(e);
            }

            private void showPopuptMenu(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    X_showContextMenu(e.getPoint());
                }
            }
        });
    }

    /**
     * The menu is rebuilt on every trigger, so the enabled state of its single action reflects the
     * mappings at that moment.
     */
    protected void X_showContextMenu(Point point) {
        JPopupMenu menu = new JPopupMenu();

        Action remove = new AbstractAction(GHMessages.DependencyTable_removeUnreferencedScenarioStubs,
                            ImageRegistry.getImage(SharedImages.DELETE)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Acts on the dependency model directly; the table model is expected to reflect
                // the removed rows.
                m_dependencyModel.removeAllRtcpScenarioMappings();
            }
        };

        // Enable only if there are RTCP scenario mappings
        remove.setEnabled(false);
        // Stops at the first RTCP mapping found; with none, the action stays disabled.
        for (DependencyMapping dm : m_dependencyModel) {
            if (dm.isRtcpDependecnyMapping()) {
                remove.setEnabled(true);
                break;
            }
        }
        menu.add(remove);

        menu.show(this, point.x, point.y);
    }

    /**
     * An overriding response-times setting on the resolution wins. Otherwise the stub definition
     * is looked up in the application model by stub id and its configured response times are
     * returned.
     */
    private SleepActionProperties X_getPropertiesInUse(DependencyResolution resolution) {
        // Determine properties in use
        SleepActionProperties overridingRespTimes = resolution.getOverridingResponseTimesProperties();
        if (overridingRespTimes != null) {
            return overridingRespTimes;
        }

        StubDefinition stub = (StubDefinition) (m_project.getApplicationModel()).
                                                        getEditableResource(resolution.getStubID());
        return stub.getProperties().getResponseTimeProperties();
    }

    /**
     * The provider reads the worker thread count and optimisation flag from the captured
     * resolution on each call, not once at creation.
     */
    private StubPerformanceConfigPanel.StubPerformanceConfigTabDataProvider createPerformanceConfigInputs(final DependencyResolution resolution) {
        return new StubPerformanceConfigPanel.StubPerformanceConfigTabDataProvider() {
            @Override
            public String getWorkerThreadCount() {
                return resolution.getWorkerThreadCount();
            }
            @Override
            public Boolean getDisabledPerformanceOptimisationState() {
                return resolution.isDisablePerformanceOptimisations();
            }
        };
    }

    /**
     * An old or new value that is not a DependencyResolution is treated as null, for example when
     * a mapping first gets a resolution.
     */
    private void X_updateLocationOptions(PropertyChangeEvent event) {
        DependencyResolution oldResolution = null;
        if (event.getOldValue() instanceof DependencyResolution) {
            oldResolution = (DependencyResolution) event.getOldValue();
        }
        DependencyResolution newResolution = null;
        if (event.getNewValue() instanceof DependencyResolution) {
            newResolution = (DependencyResolution) event.getNewValue();
        }
        X_updateLocationOptions(oldResolution, newResolution);
    }

    /**
     * Versions are fetched for the new stub whenever there was no previous stub id, or the id
     * differs from the old one. Example: old "A", new "B" loads B; old "A", new "A" or new null
     * loads nothing; old null, new null reaches the fetch, which ignores a null id.
     */
    private void X_updateLocationOptions(DependencyResolution oldValue, DependencyResolution newValue) {
        // Determine why we have changed
        String oldStubId = null;
        if (oldValue != null) {
            oldStubId = oldValue.getStubID();
        }
        boolean oldStubUnknownOrLive = (oldStubId == null);

        String newStubId = null;
        if (newValue != null) {
            newStubId = newValue.getStubID();
        }
        boolean newStubUnknownOrLive = (newStubId == null);

        if (oldStubUnknownOrLive) {
            // No previous stub, load the versions of the new one
            X_loadRemoteStubVersions(newStubId);
        }
        else if (!newStubUnknownOrLive && !(newStubId.equals(oldStubId))) {
            // The stub has changed, load the versions of the new one
            X_loadRemoteStubVersions(newStubId);
        }
    }

    /**
     * Mappings that share a stub id each start their own fetch; rows without a resolution are
     * skipped.
     */
    private void X_updateAllLocationOptions() {

        List<DependencyMapping> mappings = m_dependencyModel.getMappings();

        for (DependencyMapping dependencyMapping : mappings) {
            DependencyResolution resolution = dependencyMapping.getResolution();
            if (resolution != null) {
                X_loadRemoteStubVersions(resolution.getStubID());
            }
        }
    }

    private void X_loadRemoteStubVersions(final String stubId) {
        // A null stub id, as for live-system resolutions, starts no fetch.
        if (stubId != null) {

            try {
                // The service is built from the project definition's server URL, domain and access
                // token, together with this stub id.
                StubsService stubsService = new StubsServiceImpl(
                                m_project.getProjectDefinition().getGHServerURL(),
                                m_project.getProjectDefinition().getDomain(),
                                null, null, null, null, stubId, null, null, 
                                new VieHttpClient.
                                    SecurityToken(m_project.getProjectDefinition().getAccessToken()));
                final GetStubVersionsJob getStubVersionsJob = new GetStubVersionsJob(stubsService);

                // done runs on the job's thread, so the result is handed to the Swing dispatch
                // thread before the table model is touched.
                getStubVersionsJob.addJobChangeListener(new JobChangeAdapter() {

                    @Override
                    public void done(final IJobChangeEvent event) {
                        GeneralGUIUtils.executeInDispatchThreadLater(new Runnable() {
                            @Override
                            public void run() {

                                switch (event.getResult().getSeverity()) {
                                    case IStatus.OK:
                                        // m_versions was filled in run before it returned OK, so
                                        // it is complete by the time this runs.
                                        HashSet<String> versions = getStubVersionsJob.m_versions;
                                        m_tableModel.setRemoteVersions(stubId, versions);
                                        break;
                                    case IStatus.ERROR:
                                        Throwable exception = event.getResult().getException();
                                        LOGGER.log(Level.WARNING, "Could not load stub versions", exception); //$NON-NLS-1$
                                        // The exception is also passed to the table model, not
                                        // only logged.
                                        m_tableModel.setRtcpException(exception);
                                        break;
                                    case IStatus.WARNING:
                                    // Any other result, including a cancelled job, leaves the
                                    // table model unchanged.
                                    case IStatus.INFO:
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                });

                getStubVersionsJob.schedule();
            }
            catch (URISyntaxException e) {
                LOGGER.log(Level.WARNING, "Could not load server hosted stub versions", e); //$NON-NLS-1$
            }
        }
    }

    /**
     * Decides whether a change of stub resolution is blocked; returning true vetoes it. It also
     * keeps the proposed resolution so the confirmation table can show it.
     */
    private class StubChangeVetoerImpl implements DependencyTableModel.StubChangeVetoer {
        private final IApplicationModel m_applicationModel;
        private DependencyResolution m_newResolution;

        public StubChangeVetoerImpl(IApplicationModel applicationModel) {
            m_applicationModel = applicationModel;
        }

        @Override
        public boolean vetoChanges(DependencyResolution newResolution, Collection<DependencyMapping> fromLive,
                                        Collection<DependencyMapping> toLive, Collection<DependencyMapping> toNewStub) {
            // Stored before the dialog is built, because ChangeModel reads it for the
            // new-resolution column of each stub row.
            m_newResolution = newResolution;
            if (fromLive.isEmpty() && toLive.isEmpty() && toNewStub.isEmpty()) {
                // There are no changes, no need to display modal confirmation
                return false;
            }

            ChangeDialog dialog = new ChangeDialog(new ChangeModel(fromLive, toLive, toNewStub));
            dialog.pack();
            GeneralGUIUtils.centreOnParent(dialog, GeneralGUIUtils.getWindowForParent(DependencyTable.this));
            dialog.setVisible(true);
            // OK lets the change proceed and Cancel vetoes it; the result is read right after
            // setVisible.
            return dialog.wasCancelled();
        }

        /**
         * Shows a banner above a scrollable, sortable table listing every mapping that the pending
         * change would also affect.
         */
        private class ChangeDialog extends GHGenericDialog {
            ChangeDialog(ChangeModel model) {
                super(GeneralGUIUtils.getWindowForParent(DependencyTable.this), GHMessages.DependencyTable_additonalChanges,
                            OK_CANCEL, true);

                JPanel panel = new JPanel(new BorderLayout());
                panel.add(createBannerPanel(), BorderLayout.NORTH);
                panel.add(new JScrollPane(createTable(model)), BorderLayout.CENTER);
                add(panel);
            }

            private JTable createTable(ChangeModel model) {
                TableSorter sortedModel = createSortedModel(model);
                JTable table = new JTable(sortedModel) {
                    @Override
                    public Dimension getPreferredScrollableViewportSize() {
                        Dimension ret = super.getPreferredScrollableViewportSize();
                        // The viewport is sized for the rows plus one, up to ten row heights.
                        // Example: 3 rows give 4 row heights; 25 rows give 10 and the rest scroll.
                        ret.height = (Math.min(getModel().getRowCount() + 1, 10)) * getRowHeight();
                        return ret;
                    }
                };

                sortedModel.setTableHeader(table.getTableHeader());

                // Renderers are registered by column class: String for the reference column and
                // the list-item class for both resolution columns.
                table.setDefaultRenderer(DependencyResolutionListModel.DependencyResolutionListModelItem.class, new ResolutionTableCellRenderer());
                table.setDefaultRenderer(String.class, new OperationTableCellRenderer(m_project, table.getColumnModel().getColumn(0)));

                return table;
            }

            /**
             * Reference paths and resolution names sort with the same comparators as the main
             * table; other columns use the sorter's default.
             */
            private TableSorter createSortedModel(final ChangeModel model) {
                return new TableSorter(model, true) {
                    @Override
                    protected Comparator<Object> getComparator(int column) {
                        switch (column) {
                            case 0:
                                return m_operationReferenceComparator;
                            case 1:
                            case 2:
                                return DEPENDENCY_RESOLUTION_COMPARATOR;
                            default:
                                return super.getComparator(column);
                        }
                    }
                };
            }

            private BannerPanel createBannerPanel() {
                BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
                builder.title(GHMessages.DependencyTable_additonalChanges);
                builder.text(GHMessages.DependencyTable_additionalChangeDescript);
                return builder.build();
            }
        }

        /**
         * A read-only, three-column view of the affected mappings. Rows run in this order: to-live
         * mappings, then to-new-stub mappings, then from-live mappings.
         */
        private class ChangeModel extends AbstractTableModel {
            private final DependencyMapping [] m_fromLive;
            private final DependencyMapping [] m_toLive;
            private final DependencyMapping [] m_toNewStub;
            private final DependencyResolutionListModel.DependencyResolutionListModelItem m_liveResolution;

            ChangeModel(Collection<DependencyMapping> fromLive,
                            Collection<DependencyMapping> toLive,
                            Collection<DependencyMapping> toNewStub) {
                // The collections are copied into new arrays so rows can be indexed directly and
                // later changes to the collections do not shift them.
                m_fromLive = fromLive.toArray(new DependencyMapping[fromLive.size()]);
                m_toLive = toLive.toArray(new DependencyMapping[toLive.size()]);
                m_toNewStub = toNewStub.toArray(new DependencyMapping[toNewStub.size()]);
                m_liveResolution = DependencyResolutionListModel.DependencyResolutionListModelItem.LIVE_SYSTEM;
            }

            @Override
            public String getColumnName(int column) {
                switch (column) {
                    case 0:
                        return GHMessages.DependencyTable_reference;
                    case 1:
                        return GHMessages.DependencyTable_currentSatisfiedBy;
                    case 2:
                        return GHMessages.DependencyTable_newResolution;
                    default:
                        return ""; //$NON-NLS-1$
                }
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        return String.class;
                    case 1:
                    case 2:
                        return DependencyResolutionListModel.DependencyResolutionListModelItem.class;
                    default:
                        return String.class;
                }
            }

            @Override
            public int getRowCount() {
                return m_fromLive.length + m_toLive.length + m_toNewStub.length;
            }

            @Override
            public int getColumnCount() {
                return 3;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                boolean isFromLive = false;
                boolean isToLive = false;

                DependencyMapping mapping;
                // Example: 2 to-live, 3 to-new-stub and 1 from-live mapping give rows 0-1 to-live,
                // rows 2-4 to-new-stub, and row 5 from-live, since the start index is 5.
                int fromLiveStartIndex = m_toLive.length + m_toNewStub.length;
                if (rowIndex >= fromLiveStartIndex) {
                    mapping = m_fromLive[rowIndex - fromLiveStartIndex];
                    isFromLive = true;
                }
                else if (rowIndex >= m_toLive.length) {
                    mapping = m_toNewStub[rowIndex - m_toLive.length];
                }
                else {
                    mapping = m_toLive[rowIndex];
                    isToLive = true;
                }

                switch (columnIndex) {
                    case 0:
                        return mapping.getOperationID();
                    case 1:
                        // From-live rows currently resolve to the live system; every other row
                        // shows a stub built from its existing resolution.
                        return isFromLive ? m_liveResolution :
                                        DependencyResolutionListModel.createStub(m_applicationModel, mapping.getResolution());
                    case 2:
                        // To-live rows will resolve to the live system; the rest show the proposed
                        // resolution, read from the enclosing vetoer each time.
                        return isToLive ? m_liveResolution :
                                        DependencyResolutionListModel.createStub(m_applicationModel, m_newResolution);
                    default:
                        return null;
                }
            }
        }
    }

    /**
     * Runs through the Eclipse Jobs framework, off the dispatch thread. It collects the distinct
     * versions of every stub definition the service locates.
     */
    public class GetStubVersionsJob extends Job {
        private final StubsService m_stubsService;
        private HashSet<String> m_versions;

        public GetStubVersionsJob(StubsService stubsService) {
            super(GHMessages.DependencyTable_retrievingStubVer);
            m_stubsService = stubsService;
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            try {
                // Any exception from the service becomes an ERROR status carrying it, and
                // m_versions then stays unset or partly filled.
                List<com.talnoro.ghTester.ant.vie.stubs.StubDefinition> stubs = m_stubsService.locateStubs();

                // Duplicate versions across stub definitions collapse into one entry in the set.
                m_versions = new HashSet<String>(stubs.size());
                for (com.talnoro.ghTester.ant.vie.stubs.StubDefinition stubDefinition : stubs) {
                    m_versions.add(stubDefinition.getVersion());
                }
                return Status.OK_STATUS;
            }
            catch (Exception e) {
                return new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.DependencyTable_couldNotRetrieveStubVer, e); //$NON-NLS-1$
            }
        }
    }

    /**
     * Sorts location cells by remote version text. A stub resolution with no remote version sorts
     * under the local label. Live-system and as-is resolutions without a version compare as null
     * through nullSafeCompare.
     */
    private static final Comparator<Object> DEPENDENCY_RESOLUTION_LOCATION_COMPARATOR = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            DependencyResolution resolution1 = (DependencyResolution) o1;
            DependencyResolution resolution2 = (DependencyResolution) o2;

            String text1 = resolution1.getRemoteVersion();
            if (text1 == null && !resolution1.isLiveSystem() && !resolution1.isAsIs()) {
                text1 = GHMessages.DependencyTable_local;
            }

            String text2 = resolution2.getRemoteVersion();
            if (text2 == null && !resolution2.isLiveSystem() && !resolution2.isAsIs()) {
                text2 = GHMessages.DependencyTable_local;
            }

            return StringUtils.nullSafeCompare(text1, text2);
        }
    };

    /**
     * Sorts configuration cells by the generated text description of each resolution's overriding
     * response times.
     */
    private static final Comparator<Object> DEPENDENCY_RESOLUTION_CONFIG_COMPARATOR = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            DependencyResolution resolution1 = (DependencyResolution) o1;
            DependencyResolution resolution2 = (DependencyResolution) o2;

            SleepActionProperties props1 = resolution1.getOverridingResponseTimesProperties();
            SleepActionProperties props2 = resolution2.getOverridingResponseTimesProperties();

            String text1 = SleepActionUtils.generateDescription(props1, true);
            String text2 = SleepActionUtils.generateDescription(props2, true);

            return StringUtils.nullSafeCompare(text1, text2);
        }
    };

    /**
     * An instance field, not static, because it needs the project's application model. It sorts
     * operation ids by their display path rather than by raw id. Field initialisers run before the
     * constructor body, so it is ready when setDependencyModel installs it.
     */
    private final Comparator<Object> m_operationReferenceComparator = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            String operationPath1 = ApplicationModelPathUtils.getDisplayPathForID((String) o1, m_project.getApplicationModel());
            String operationPath2 = ApplicationModelPathUtils.getDisplayPathForID((String) o2, m_project.getApplicationModel());
            return StringUtils.nullSafeCompare(operationPath1, operationPath2);
        }
    };

    /**
     * Sorts by the item's name field; a null item gives null text, which nullSafeCompare handles.
     */
    private static final Comparator<Object> DEPENDENCY_RESOLUTION_COMPARATOR = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            DependencyResolutionListModel.DependencyResolutionListModelItem resolution1 = (DependencyResolutionListModel.DependencyResolutionListModelItem) o1;
            DependencyResolutionListModel.DependencyResolutionListModelItem resolution2 = (DependencyResolutionListModel.DependencyResolutionListModelItem) o2;

            String text1 = null;
            if (resolution1 != null) {
                text1 = resolution1.name;
            }

            String text2 = null;
            if (resolution2 != null) {
                text2 = resolution2.name;
            }

            return StringUtils.nullSafeCompare(text1, text2);
        }
    };

    /**
     * Restores the column layout through GeneralGUIUtils; serialiseInternalState produces the
     * matching column-width string.
     */
    @Override
    public void restoreInternalState(String state) {
        GeneralGUIUtils.restoreColumns(this, state);
    }

    @Override
    public String serialiseInternalState() {
        return GeneralGUIUtils.getColumnWidthsAsString(this);
    }
}
