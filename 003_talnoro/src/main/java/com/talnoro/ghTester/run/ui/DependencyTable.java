/*
 * Shows a DependencyModel as a sortable three-column Swing table: operation, resolution and
 * resolution configuration. It lets the user change how each operation is satisfied. Setting the
 * model wraps it in a TableSorter, so each view row is turned back into a model row before the
 * DependencyModel is queried. Column 1 is edited through a ResolutionCellEditor whose result
 * reaches the model through setStub, and a vetoer may first ask the user to confirm knock-on
 * changes. A double click on column 2 opens a stub configuration dialog and writes back a new
 * resolution, while rows the model marks as additional mappings are grey, read-only and carry a
 * fixed tool tip.
 */
package com.talnoro.ghTester.run.ui;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.SleepActionProperties;
import com.talnoro.ghTester.gui.SleepActionUtils;
import com.talnoro.ghTester.gui.StubConfigDialog;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.run.dependencies.DependencyMapping;
import com.talnoro.ghTester.run.dependencies.DependencyModel;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent;
import com.talnoro.utils.genericGUI.table.JTableUtils;
import com.talnoro.utils.genericGUI.table.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A table capable of representing a {@link DependencyModel}.
 *
 */
public class DependencyTable extends JTable implements SerialisableComponent {

    /**
     * Project whose application model resolves operation and stub IDs for sorting, rendering, tool
     * tips and the configuration dialog.
     */
    private final Project m_project;
    /**
     * Handed unchanged to each StubConfigDialog opened by a double click on the configuration
     * column.
     */
    private final IAdaptable m_input;
    /**
     * Given to the ResolutionCellEditor created in setDependencyModel.
     */
    private final MultiOperationReferenceContributor m_morc;

    /**
     * Sorts column 2 by the text SleepActionUtils generates for each resolution's overriding
     * response-time properties, ignoring case. It uses no instance state, so it can be static.
     */
    private static final Comparator<Object> DEPENDENCY_RESOLUTION_CONFIG_COMPARATOR = new Comparator<Object>() {

        @Override
        public int compare(Object o1, Object o2) {

            final DependencyResolution config1 = (DependencyResolution) o1;
            final DependencyResolution config2 = (DependencyResolution) o2;

            final SleepActionProperties props1 = config1.getOverridingResponseTimesProperties();
            final SleepActionProperties props2 = config2.getOverridingResponseTimesProperties();

            String str1 = SleepActionUtils.generateDescription(props1, true);
            String str2 = SleepActionUtils.generateDescription(props2, true);

            // String comparison.
            return str1.compareToIgnoreCase(str2);
        }
    };

    /**
     * Sorts column 0 by the display path of each operation ID, ignoring case. IDs with no display
     * path compare equal to each other and below any named one, so they come first in ascending
     * order.
     */
    private final Comparator<Object> m_operationReferenceComparator = new Comparator<Object>() {

        @Override
        public int compare(Object o1, Object o2) {

            final String str1 = (String) o1;
            final String str2 = (String) o2;

            int ret = 0;

            final String o1Path = ApplicationModelPathUtils.getDisplayPathForID(str1, m_project.getApplicationModel());
            final String o2Path = ApplicationModelPathUtils.getDisplayPathForID(str2, m_project.getApplicationModel());

            if (o1Path == null && o2Path == null) {
                ret = 0;
            } else if (o1Path != null && o2Path == null) {
                ret = 1;
            } else if (o1Path != null) {
                ret = o1Path.compareToIgnoreCase(o2Path);
            } else {
                ret = -1;
            }
            return ret;
        }
    };

    /**
     * Sorts resolutions by the label a user reads: "Live System" for live ones, otherwise the stub
     * item's name. A stub ID missing from the application model gives a null name, which sorts
     * before every name.
     */
    private final Comparator<Object> m_dependencyResolutionComparator = new Comparator<Object>() {

        @Override
        public int compare(Object o1, Object o2) {

            final DependencyResolution res1 = (DependencyResolution) o1;
            final DependencyResolution res2 = (DependencyResolution) o2;

            int ret = 0;

            String r1 = "Live System";
            if (!res1.isLiveSystem()) {
                final IApplicationItem item1 = m_project.getApplicationModel().getItem(res1.getStubID());
                r1 = item1 != null ? item1.getName() : null;
            }
            String r2 = "Live System";
            if (!res2.isLiveSystem()) {
                final IApplicationItem item2 = m_project.getApplicationModel().getItem(res2.getStubID());
                r2 = item2 != null ? item2.getName() : null;
            }
            // For example, a null r1 against "Stub A" reaches the last branch and yields -1, while
            // "stub a" against "Stub A" yields 0.
            if (r1 == null && r2 == null) {
                ret = 0;
            } else if (r1 != null && r2 == null) {
                ret = 1;
            } else if (r1 != null) {
                ret = r1.compareToIgnoreCase(r2);
            } else {
                ret = -1;
            }
            return ret;
        }
    };

    /**
     * Constructs a new {@link DependencyTable}.
     *
     * @param project
     *            the current project.
     * @param morc
     *            the contributor.
     * @param input
     *            the input passed to the stub configuration dialog.
     */
    public DependencyTable(Project project, MultiOperationReferenceContributor morc, IAdaptable input) {
        // JTable's own constructor installs a default model through the overriding setModel before
        // these fields are assigned, and that model takes the plain branch there.
        super();
        m_project = project;
        m_morc = morc;
        m_input = input;
        // Registers the double-click handler that opens the stub configuration dialog for column
        // 2.
        X_addActions();

        // Header columns cannot be dragged, so the view keeps the model's column order on screen.
        getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Tracks the viewport width if this is set to auto resize and the viewport
     * is wider than the preferred size of the table.
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        // The table stretches only when auto-resizing is on and the viewport is wider than the
        // table wants. An 800-pixel viewport around a 600-pixel table gives true, while a
        // 500-pixel one gives false and the table scrolls horizontally.
        if (autoResizeMode == AUTO_RESIZE_OFF) {
            return false;
        }
        if (getParent() instanceof JViewport) {
            final JViewport vport = (JViewport) getParent();
            if (vport.getWidth() > getPreferredSize().width) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the model.
     *
     * @param model
     *            the model, which must not be <code>null</code>.
     */
    public void setDependencyModel(DependencyModel model) {
        // Goes through the overriding setModel, which wraps the model in a sorter, so the columns
        // fetched next belong to the sorted view. The model needs at least three columns, or
        // getColumn fails.
        setModel(model);

        TableColumn col1 = getColumnModel().getColumn(0);
        TableColumn col2 = getColumnModel().getColumn(1);
        TableColumn col3 = getColumnModel().getColumn(2);

        // prepareEditor and editingStopped expect the editor registered here for
        // DependencyResolution cells to be the one used in column 1.
        col1.setCellRenderer(new OperationTableCellRenderer(m_project, col1));
        col2.setCellRenderer(new ResolutionTableCellRenderer(m_project));
        col3.setCellRenderer(new ResolutionConfigTableCellRenderer());
        setDefaultEditor(DependencyResolution.class, new ResolutionCellEditor(m_project, m_morc));

        // All three columns are packed through GeneralGUIUtils with the same arguments once the
        // renderers and editor are set.
        GeneralGUIUtils.packColumn(this, col1, 3, -1);
        GeneralGUIUtils.packColumn(this, col2, 3, -1);
        GeneralGUIUtils.packColumn(this, col3, 3, -1);
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        // Returns the fixed additional-mapping text for any cell of such a row. Column 1 of other
        // rows gets text built from the row's first error if it has errors; every other case gets
        // JTable's default tip.
        final int row = rowAtPoint(event.getPoint());
        final int column = columnAtPoint(event.getPoint());

        if (row >= 0 && column >= 0) {
            // get the row index into the model
            final int modelRow = X_convertRowIndexToModel(row);

            // The additional-mapping check comes first, so such a row never shows error text, even
            // in column 1.
            if (getDependencyModel().isAdditionalMapping(modelRow)) {
                return X_createAdditionalRowToolTipText();
            } else if (convertColumnIndexToModel(column) == 1) {
                final List<DependencyModel.Error> errors = getDependencyModel().getErrors(modelRow);
                if (errors != null) {
                    // The mapping is looked up by the row's operation ID so the message can name
                    // the operation being resolved.
                    final DependencyMapping mapping = getDependencyModel().getMapping(getDependencyModel().getOperationID(modelRow));
                    return X_createErrorToolTipText(mapping, errors);
                }
            }
        }

        return super.getToolTipText(event);
    }

    private String X_createAdditionalRowToolTipText() {
        return "This operation is not a dependency of any of the scenario's tests";
    }

    /**
     * Returns the item's display path in double quotes, such as "a/b" for path a/b, or <unknown>
     * when the ID is not in the application model.
     */
    private String X_getResourceName(String resourceId) {
        final IApplicationItem item = m_project.getApplicationModel().getItem(resourceId);
        if (item != null) {
            return new StringBuilder().append("").append("\"").append(item.getDisplayPath()).append("\"").append("").toString();
        }
        return "<unknown>";
    }

    /**
     * Reads only the first error, so the list must be non-empty; any later errors are not
     * reported.
     */
    private String X_createErrorToolTipText(DependencyMapping mapping, List<DependencyModel.Error> errors) {
        final DependencyModel.Error error1 = errors.get(0);

        final DependencyModel.Error.Type type1 = error1.getType();

        // STUB_DELETED names the stub by its raw ID, while the other three handled types show
        // quoted display paths from X_getResourceName.
        switch (type1) {
        case STUB_DELETED:
            return new StringBuilder().append("The refrerenced stub (id: ").append(error1.getStubId()).append(") has been deleted").toString();
        case WAS_LIVE:
            return new StringBuilder().append(X_getResourceName(mapping.getOperationID())).append(" is now satisfied by ").append(X_getResourceName(error1.getStubId()))
                    .toString();
        case OP_NO_LONGER_IMPLEMENTED:
            return new StringBuilder().append(X_getResourceName(mapping.getOperationID())).append(" is no longer satisfied by ").append(X_getResourceName(error1.getStubId())).toString();
        case OP_ALSO_IMPLEMENTED_BY:
            return new StringBuilder().append(X_getResourceName(mapping.getOperationID())).append(" is also satisfied by ").append(X_getResourceName(error1.getStubId())).toString();
        // Any other error type gives null, which getToolTipText returns as is, so that cell shows
        // no tip.
        default:
            return null;
        }
    }

    @Override
    public void setModel(TableModel model) {
        if (model instanceof DependencyModel) {
            // Only a DependencyModel is wrapped. The sorter maps columns 0, 1 and 2 to the
            // operation, resolution and configuration comparators and leaves other columns to
            // TableSorter's default.
            final TableSorter sorter = new TableSorter(model, true) {

                @Override
                protected Comparator<Object> getComparator(int column) {
                    switch (column) {
                    case 0:
                        return m_operationReferenceComparator;
                    case 1:
                        return m_dependencyResolutionComparator;
                    case 2:
                        return DEPENDENCY_RESOLUTION_CONFIG_COMPARATOR;
                    default:
                        return super.getComparator(column);
                    }
                }

                // Drops any open editor before re-sorting, because once the rows move, that editor
                // would sit on a view row now mapped to a different model row.
                @Override
                public void setSortingStatus(int column, int status) {
                    removeEditor();
                    super.setSortingStatus(column, status);
                }
            };
            // From here on getModel returns the sorter, which is why getDependencyModel and
            // X_convertRowIndexToModel unwrap it.
            super.setModel(sorter);

            // Reset the columns widths
            JTableUtils.resetColumnWidths(this);

            // The dependencies will be sorted by operation
            // reference by default
            sorter.setSortingStatus(0, SwingConstants.NORTH);
            // Links the sorter to this table's header, after the default sort on column 0 has been
            // set.
            sorter.setTableHeader(getTableHeader());
        } else {
            // Any other model, including the one JTable's constructor installs, is set unwrapped,
            // and getDependencyModel then returns null.
            super.setModel(model);
        }
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        // Renderer components are reused across cells, so the background and the column 1 border
        // are set on every call, not only in the special cases.
        final Component ret = super.prepareRenderer(renderer, row, column);

        final int modelRow = X_convertRowIndexToModel(row);

        // set the background
        if (!getSelectionModel().isSelectedIndex(row)) {
            // Selected rows keep the selection colour set by super. Unselected additional-mapping
            // rows turn light grey, and other unselected rows take the table background.
            if (getDependencyModel().isAdditionalMapping(modelRow)) {
                ret.setBackground(Color.LIGHT_GRAY);
            } else {
                ret.setBackground(getBackground());
            }
        }

        // set the border
        if (convertColumnIndexToModel(column) == 1) {
            // A red line border flags a resolution with errors, the same condition that gives
            // column 1 its error tool tip. The renderer component must be a JComponent for the
            // cast.
            final List<DependencyModel.Error> errors = getDependencyModel().getErrors(modelRow);
            if (errors != null) {
                ((JComponent) ret).setBorder(BorderFactory.createLineBorder(Color.RED));
            } else {
                ((JComponent) ret).setBorder(BorderFactory.createEmptyBorder());
            }
        }

        return ret;
    }

    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        // In column 1 the editor must be a ResolutionCellEditor. It is given the row's operation
        // ID, and its combo box is set to the row's current resolution before super installs the
        // component.
        if (convertColumnIndexToModel(column) == 1) {
            final ResolutionCellEditor cellEditor = (ResolutionCellEditor) editor;
            final int modelRow = X_convertRowIndexToModel(row);
            cellEditor.setOperationId(getDependencyModel().getOperationID(modelRow));
            cellEditor.getComboBox().setSelectedItem(getDependencyModel().getDependencyResolution(modelRow));
        }

        return super.prepareEditor(editor, row, column);
    }

    @Override
    public void editingStopped(ChangeEvent ce) {
        // need to change the model if required
        if (convertColumnIndexToModel(getEditingColumn()) == 1) {
            // Only a ResolutionCellEditor takes the special path; any other editor in column 1
            // falls through to JTable's handling.
            final TableCellEditor editor = getCellEditor();
            if (editor instanceof ResolutionCellEditor) {
                final ResolutionCellEditor resEditor = (ResolutionCellEditor) editor;
                // The editing row is read and converted before removeEditor, which resets JTable's
                // editing row to -1.
                final int editingRow = X_convertRowIndexToModel(getEditingRow());

                removeEditor();
                // The change reaches the model through setStub, with a vetoer built on the chosen
                // resolution. That vetoer may show the user the knock-on changes and report a
                // cancel.
                getDependencyModel().setStub(m_project.getApplicationModel(), editingRow, resEditor.getResolution(),
                        new StubChangeVetoerImpl(resEditor.getResolution()));
                // Returning here skips super.editingStopped, so the editor value is not also
                // written through setValueAt.
                return;
            }
        }

        super.editingStopped(ce);
    }

    /**
     * Maps a view row to a model row through the sorter, or returns it unchanged for an unsorted
     * model. If the sorter shows model row 4 at view row 0, then 0 gives 4.
     */
    private int X_convertRowIndexToModel(int rowIndex) {
        int ret = -1;
        final TableModel model = getModel();
        if (model instanceof TableSorter) {
            ret = ((TableSorter) model).modelIndex(rowIndex);
        } else {
            ret = rowIndex;
        }
        return ret;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only resolution cells of rows that are not additional mappings can be edited; every
        // other cell is read-only.
        if (convertColumnIndexToModel(column) == 1 && !getDependencyModel().isAdditionalMapping(X_convertRowIndexToModel(row))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unwraps the sorter that setModel installs, and returns null for any other kind of model.
     */
    public DependencyModel getDependencyModel() {
        final TableModel model = getModel();
        if (model instanceof DependencyModel) {
            return (DependencyModel) model;
        } else if (model instanceof TableSorter) {
            return (DependencyModel) ((TableSorter) model).getTableModel();
        } else {
            return null;
        }
    }

    private void X_addActions() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Reacts only to a left double click that lands on a row; additional-mapping rows
                // are ignored.
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    final int row = DependencyTable.this.rowAtPoint(e.getPoint());
                    if (row != -1) {
                        // check if we are editing an additional
                        // mapping, in that case don't inspect this
                        if (getDependencyModel().isAdditionalMapping(X_convertRowIndexToModel(row))) {
                            return;
                        }

                        final int column = DependencyTable.this.columnAtPoint(e.getPoint());
                        final int convertedColumn = DependencyTable.this.convertColumnIndexToModel(column);
                        // Only the configuration column, compared by model index, opens the
                        // dialog. A live resolution has no stub to configure, so nothing happens
                        // for it.
                        if (convertedColumn == 2) {
                            // Change config
                            final DependencyResolution resolution = (DependencyResolution) DependencyTable.this.getValueAt(row, column);
                            if (!resolution.isLiveSystem()) {
                                // Open editor for mock operation
                                final StubConfigDialog dialog = new StubConfigDialog(DependencyTable.this, m_project, m_input, new ProjectTagDataStore(m_project));
                                // The dialog starts from the resolution's overriding properties if
                                // it has them, otherwise from the stub definition's own response
                                // times. It also starts from the resolution's engine resource ID.
                                dialog.setProperties(X_getPropertiesInUse(resolution));
                                dialog.setRunOnEngineResourceId(resolution.getRunOnEngineResourceId());
                                GeneralGUIUtils.centreOnParent(dialog, JOptionPane.getFrameForComponent(DependencyTable.this));
                                dialog.setVisible(true);
                                // Once setVisible returns, a cancelled dialog leaves the cell
                                // untouched. Otherwise a new resolution keeps the same stub ID
                                // with the edited properties and engine ID, and is written at the
                                // clicked view cell and repainted.
                                if (!dialog.wasCancelled()) {
                                    final DependencyResolution newResolution = new DependencyResolution(resolution.getStubID(), dialog.getProperties(), dialog.getRunOnEngineResourceId());
                                    JTableUtils.setValueAtRepaint(DependencyTable.this, row, column, newResolution);
                                }
                            }
                        }
                    }
                }
                super.mouseClicked(e);
            }
        });
    }

    /**
     * Determines which properties should be displayed in the stub configuration
     * dialog. These can be overriding properties, read from the given
     * resolution, or general properties in the stub's definition.
     *
     * @param resolution
     *            the dependency resolution used to get the overriding
     *            properties.
     *
     * @return the appropriate properties.
     */
    private SleepActionProperties X_getPropertiesInUse(DependencyResolution resolution) {
        // Overriding properties win; null means the resolution has none of its own.
        final SleepActionProperties overridingRespTimes = resolution.getOverridingResponseTimesProperties();
        if (overridingRespTimes != null) {
            return overridingRespTimes;
        }

        // The stub ID must name an editable resource that is a StubDefinition, or the cast fails.
        final StubDefinition stub = (StubDefinition) m_project.getApplicationModel().getEditableResource(resolution.getStubID());
        return stub.getProperties().getResponseTimeProperties();
    }

    /**
     * Restores the column layout from a string produced by serialiseInternalState.
     */
    @Override
    public void restoreInternalState(String state) {
        GeneralGUIUtils.restoreColumns(this, state);
    }

    /**
     * Saves the column widths as a string for the state persistence SerialisableComponent
     * provides.
     */
    @Override
    public String serialiseInternalState() {
        return GeneralGUIUtils.getColumnWidthsAsString(this);
    }

    /**
     * Lets setStub ask the user about changes to rows other than the edited one. vetoChanges
     * returns true when the user cancels.
     */
    private class StubChangeVetoerImpl implements DependencyModel.StubChangeVetoer {

        private final DependencyResolution m_newResolution;

        StubChangeVetoerImpl(DependencyResolution newResolution) {
            m_newResolution = newResolution;
        }

        @Override
        public boolean vetoChanges(Collection<DependencyMapping> fromLive, Collection<DependencyMapping> toLive, Collection<DependencyMapping> toNewStub) {
            // When no mapping moves to live or to the new stub, there is nothing to confirm, so no
            // dialog is shown and false is returned.
            if (toLive.isEmpty() && toNewStub.isEmpty()) {
                return false;
            }

            // show a dialog
            final ChangeDialog changeDialog = new ChangeDialog(new ChangeModel(toLive, toNewStub));
            // The dialog is packed and centred on the table's frame. After setVisible returns, its
            // cancelled state becomes the result.
            changeDialog.pack();
            GeneralGUIUtils.centreOnParent(changeDialog, JOptionPane.getFrameForComponent(DependencyTable.this));
            changeDialog.setVisible(true);
            return changeDialog.wasCancelled();
        }

        /**
         * Shows a banner above a scrolling, sortable table of the knock-on changes.
         */
        private class ChangeDialog extends GHGenericDialog {
            ChangeDialog(ChangeModel changeModel) {
                super(JOptionPane.getFrameForComponent(DependencyTable.this), "Additional Changes", 0, true);
                final JPanel panel = new JPanel(new BorderLayout());
                panel.add(createBannerPanel(), BorderLayout.NORTH);
                panel.add(new JScrollPane(createTable(changeModel)));
                add(panel);
            }

            private JTable createTable(ChangeModel changeModel) {
                final TableSorter sortedModel = createSortedModel(changeModel);
                final JTable out = new JTable(sortedModel) {
                    @Override
                    public Dimension getPreferredScrollableViewportSize() {
                        final Dimension ret = super.getPreferredScrollableViewportSize();
                        // The height grows with the rows up to a cap. Three rows give 4 row
                        // heights (rows plus one), while 20 rows give the cap of 10 row heights
                        // and the rest scroll.
                        ret.height = Math.min(getModel().getRowCount() + 1, 10) * getRowHeight();
                        return ret;
                    }
                };

                // Links the sorter to this table's header.
                sortedModel.setTableHeader(out.getTableHeader());

                // set the cell renderers
                out.setDefaultRenderer(DependencyResolution.class, new ResolutionTableCellRenderer(m_project));
                // Renderers are chosen by column class: column 0 holds String IDs, and columns 1
                // and 2 hold DependencyResolution values.
                out.setDefaultRenderer(String.class, new OperationTableCellRenderer(m_project, out.getColumnModel().getColumn(0)));

                return out;
            }

            private TableSorter createSortedModel(ChangeModel changeModel) {
                final TableSorter sortedModel = new TableSorter(changeModel, true) {
                    @Override
                    protected Comparator<Object> getComparator(int column) {
                        switch (column) {
                        case 0:
                            return m_operationReferenceComparator;
                        case 1:
                        // The current and new resolution columns both sort by the enclosing
                        // table's resolution comparator.
                        case 2:
                            return m_dependencyResolutionComparator;
                        default:
                            return super.getComparator(column);
                        }
                    }
                };

                return sortedModel;
            }

            private BannerPanel createBannerPanel() {
                final BannerPanel.BannerBuilder bb = new BannerPanel.BannerBuilder();
                bb.title("Additional Changes");
                bb.text("Changing the way in which this operation is satisfied will also cause the following changes.");
                return bb.build();
            }
        }

        /**
         * Rows list the mappings moving to live first, then those moving to the new stub. The
         * collections are copied into arrays when the model is built.
         */
        private class ChangeModel extends AbstractTableModel {

            private final DependencyMapping[] m_toLive;
            private final DependencyMapping[] m_toNewStub;
            /**
             * Shown in the new resolution column for each row that moves to live; rows moving to
             * the new stub show the vetoer's m_newResolution.
             */
            private final DependencyResolution m_liveResolution;

            ChangeModel(Collection<DependencyMapping> toLive, Collection<DependencyMapping> toNewStub) {
                m_toLive = toLive.toArray(new DependencyMapping[toLive.size()]);
                m_toNewStub = toNewStub.toArray(new DependencyMapping[toNewStub.size()]);
                m_liveResolution = new DependencyResolution(null, null, null);
            }

            @Override
            public String getColumnName(int column) {
                switch (column) {
                case 0:
                    return "Reference";
                case 1:
                    return "Currently satisfied by";
                case 2:
                    return "New resolution";
                default:
                    return "";
                }
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                switch (columnIndex) {
                case 0:
                    return String.class;
                case 1:
                    return DependencyResolution.class;
                case 2:
                    return DependencyResolution.class;
                default:
                    return String.class;
                }
            }

            @Override
            public int getRowCount() {
                // For example, 2 mappings to live and 3 to the new stub give 5 rows.
                return m_toLive.length + m_toNewStub.length;
            }

            @Override
            public int getColumnCount() {
                return 3;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                boolean isToLive = true;
                DependencyMapping mapping;
                // Rows at or past the to-live count index the new-stub array with that count
                // subtracted. With 2 to-live mappings, row 3 reads m_toNewStub[1].
                if (rowIndex >= m_toLive.length) {
                    mapping = m_toNewStub[rowIndex - m_toLive.length];
                    isToLive = false;
                } else {
                    mapping = m_toLive[rowIndex];
                }

                switch (columnIndex) {
                case 0:
                    return mapping.getOperationID();
                case 1:
                    return mapping.getResolution();
                case 2:
                    return isToLive ? m_liveResolution : m_newResolution;
                default:
                    return null;
                }
            }
        }
    }
}
