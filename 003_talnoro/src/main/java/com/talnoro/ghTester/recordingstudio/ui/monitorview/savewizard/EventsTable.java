/*
 * Shows recorded wizard items in a sortable table, built by one of two factory methods: one for
 * assigning operations and one for assigning groups. Both table formats share four fixed columns
 * (index, type, timestamp, source), followed by columns specific to each format. Each factory
 * wraps the format in a Glazed Lists EventTableModel over a SortedList and installs single-column
 * header sorting. The group table first removes database actions that are monitored as DATABASE.
 * It also colours each row by its group number through a renderer that wraps each cell's own
 * renderer.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.gui.WritableTableFormat;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.ActionTypeCellRenderer;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.ColouredTableCellRenderer;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.TimeCellRenderer;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.ToStringComparator;
import com.talnoro.ghTester.utils.locale.IdToNameLocaleSensitiveStringComparator;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.colour.ColorPool;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;
import com.google.common.base.Function;

import java.awt.Color;
import java.awt.Component;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class EventsTable extends JTable {

    /**
     * Adds one column, column 4, holding the operation name. Writing to it replaces the item's
     * monitor data with a new OPERATION entry named by the string value.
     */
    private static final class OperationAssignmentTableFormat extends AbstractTableFormat {
        OperationAssignmentTableFormat(Project project) {
            super(project);
        }

        @Override
        public int customColumnCount() {
            return 1;
        }

        @Override
        public String getCustomColumnName(int column) {
            return GHMessages.EventsTable_operation1;
        }

        @Override
        public Object getCustomColumnValue(int column, RecordingStudioWizardItem item) {
            return item.getOperationName();
        }

        @Override
        public void setCustomColumnValue(int column, RecordingStudioWizardItem item, Object value) {
            RecordingStudioWizardItem.MonitorData op = new RecordingStudioWizardItem.MonitorData((String)value, RecordingStudioWizardItem.MonitorData.MonitorType.OPERATION);
            item.setMonitorData(op);
        }
    }

    /**
     * Adds two columns, numbered 1 and 2 in custom terms. Table column 4 maps to custom 1, the
     * operation name, and table column 5 maps to custom 2, the group. Only the group column
     * accepts writes.
     */
    private static final class GroupAssignmentTableFormat extends AbstractTableFormat {
        GroupAssignmentTableFormat(Project project) {
            super(project);
        }

        @Override
        public int customColumnCount() {
            return 2;
        }

        @Override
        public String getCustomColumnName(int column) {
            if(column == 1) {
                return GHMessages.EventsTable_operation2;
            } else {
                return GHMessages.EventsTable_group;
            }
        }

        @Override
        public Object getCustomColumnValue(int column, RecordingStudioWizardItem item) {
            if(column == 1) {
                return item.getOperationName();
            } else  {
                return item.getGroup();
            }
        }

        @Override
        public void setCustomColumnValue(int column, RecordingStudioWizardItem item, Object value) {
            if(column == 2) {
                // The value must be an Integer; a write to custom column 1 (operation) is silently
                // ignored.
                item.setGroup((Integer) value);
            }
        }
    }

    private final Project project;
    /**
     * Null unless setCellColourFunction was given a function. When set, it wraps the renderer of
     * every cell.
     */
    private ColouredTableCellRenderer colouredRenderer;

    /**
     * Columns 0-3 are fixed. Any higher table column c maps to custom column c-3, so custom
     * numbering starts at 1. For example, with customColumnCount 2, getColumnCount is 6, columns 4
     * and 5 map to custom 1 and 2, and column 6 throws.
     */
    private static abstract class AbstractTableFormat implements AdvancedTableFormat<RecordingStudioWizardItem>, WritableTableFormat<RecordingStudioWizardItem> {
        private final Project project;

        abstract public int customColumnCount();
        abstract public String getCustomColumnName(int column);
        abstract public Object getCustomColumnValue(int column, RecordingStudioWizardItem item);
        abstract public void setCustomColumnValue(int column, RecordingStudioWizardItem item, Object value);

        AbstractTableFormat(Project project) {
            this.project = project;
        }

        @Override
        public int getColumnCount() {
            return 4 + customColumnCount();
        }

        @Override
        public String getColumnName(int col) {
            switch (col) {
            case 0:
                return "#";  //$NON-NLS-1$
            case 1:
                return GHMessages.EventsTable_type;
            case 2:
                return GHMessages.EventsTable_timestamp;
            case 3:
                return GHMessages.EventsTable_source;
            default:
                // Rejects indices beyond the last custom column instead of passing them to the
                // subclass.
                if (col <= 3 + customColumnCount()) {
                    return getCustomColumnName(col - 3);
                }
            }
            throw new IllegalArgumentException("Invalid column index : " + col);  //$NON-NLS-1$
        }

        @Override
        public Object getColumnValue(RecordingStudioWizardItem item, int col) {
            switch (col) {
            case 0:
                return item.getIndex();
            case 1:
                return item.getType();
            case 2:
                return item.getTimestamp();
            case 3:
                return item.getSource();
            default:
                if (col <= 3 + customColumnCount()) {
                    return getCustomColumnValue(col - 3, item);
                }
            }
            throw new IllegalArgumentException("Invalid column index : " + col);  //$NON-NLS-1$
        }

        @Override
        public boolean isEditable(RecordingStudioWizardItem item, int column) {
            return false;
        }

        @Override
        public RecordingStudioWizardItem setColumnValue(RecordingStudioWizardItem item, Object value, int col) {
            // Uses the same col-3 shift as getColumnValue before delegating to the subclass.
            if (col <= 3 + customColumnCount()) {
                setCustomColumnValue(col - 3, item, value);

                return item;
            }
            throw new IllegalArgumentException("Invalid column index : " + col); //$NON-NLS-1$
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return Object.class;
        }

        /**
         * Picks the comparator by matching the column's header text against the source header. The
         * source column sorts with a project-aware ID-to-name comparator; every other column
         * compares the toString of its values with locale-sensitive string ordering.
         */
        @Override
        public Comparator<?> getColumnComparator(int column) {
            if (GHMessages.EventsTable_source.equals(getColumnName(column))) {
                return new IdToNameLocaleSensitiveStringComparator(project);
            } else {
                return LocaleSensitiveStringComparator.get(new ToStringComparator(GlazedLists.comparableComparator()));
            }
        }
    }

    /**
     * The comparator chooser re-sorts the caller's SortedList in place, and that same list backs
     * the model, so clicking a header reorders the rows shown.
     */
    public static EventsTable createOperationAssingmentTable(SortedList<RecordingStudioWizardItem> items, Project project) {
        EventTableModel<?> model = new EventTableModel<RecordingStudioWizardItem>(items, new OperationAssignmentTableFormat(project));
        EventsTable table = new EventsTable(model, project);
        TableComparatorChooser.install(table, items, AbstractTableComparatorChooser.SINGLE_COLUMN);
        return table;
    }

    /**
     * Copies items into a new list, skipping only items whose monitor type is DATABASE and whose
     * event is also a database action; items with no monitor data are kept. The copy is a separate
     * list, so items added to the source later do not appear.
     */
    public static EventsTable createGroupAssingmentTable(EventList<RecordingStudioWizardItem> items, Project project) {

        EventList<RecordingStudioWizardItem> messagingItems = new BasicEventList<RecordingStudioWizardItem>();

        for (RecordingStudioWizardItem item : items) {
            if(item.getMonitorData() == null) {
                messagingItems.add(item);
            } else if (item.getMonitorData().getType() != RecordingStudioWizardItem.MonitorData.MonitorType.DATABASE || item.getEvent().isGHTesterActionTypeDatabaseAction() == false) {
                messagingItems.add(item);
            }
        }

        // A null comparator keeps insertion order until the user clicks a header.
        final SortedList<RecordingStudioWizardItem> sortedList = new SortedList<RecordingStudioWizardItem>(messagingItems, null);
        EventTableModel<?> model = new EventTableModel<RecordingStudioWizardItem>(sortedList, new GroupAssignmentTableFormat(project));
        final EventsTable table = new EventsTable(model, project);
        TableComparatorChooser.install(table, sortedList, TableComparatorChooser.SINGLE_COLUMN);
        table.setCellColourFunction(new Function<Integer, PairValue<Color,Color>>() {

            private final ColorPool colourPool = ColorPool.INSTANCE;

            @Override
            public PairValue<Color,Color> apply(Integer from) {
                // Converts the view row to a model row before indexing sortedList, the list the
                // model is built on.
                final RecordingStudioWizardItem item = sortedList.get(table.convertRowIndexToModel(from));
                // Rows with the same group number get the same background; the foreground is
                // chosen from that background so the text stays readable.
                final Color bg = colourPool.get(item.getGroup());
                final Color fg = GeneralGUIUtils.getForgroundForBackground(bg);

                return PairValue.of(bg, fg);
            }

        });
        return table;
    }

    /**
     * Column 4 exists in both formats because each has at least five columns, so setColumnWidths
     * can size it safely.
     */
    private EventsTable(EventTableModel<?> model, Project project) {
        super(model);
        this.project = project;
        setRenderers();
        setColumnWidths();
    }

    /**
     * Passing null removes the row colouring, and getCellRenderer then returns the plain
     * renderers.
     */
    public void setCellColourFunction(Function<Integer, PairValue<Color,Color>> function) {
        if (function!= null) {
            this.colouredRenderer = new ColouredTableCellRenderer(function);
        } else {
            this.colouredRenderer = null;
        }
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // The coloured renderer is one shared instance, retargeted on each call at the column's
        // own renderer, so it must be used before the next getCellRenderer call.
        TableCellRenderer renderer = super.getCellRenderer(row, column);

        if (colouredRenderer!=null) {
            colouredRenderer.setDecoratedRenderer(renderer);
            return colouredRenderer;
        }

        return renderer;
    }

    private void setRenderers() {
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        // Right-aligns the index numbers in column 0.
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);

        getColumnModel().getColumn(0).setCellRenderer(renderer);
        getColumnModel().getColumn(1).setCellRenderer(new ActionTypeCellRenderer());
        getColumnModel().getColumn(2).setCellRenderer(new TimeCellRenderer());
        getColumnModel().getColumn(3).setCellRenderer(new SourceCellRenderer(project));
    }

    private void setColumnWidths() {
        getColumnModel().getColumn(0).setPreferredWidth(30);
        getColumnModel().getColumn(1).setPreferredWidth(40);
        getColumnModel().getColumn(2).setPreferredWidth(80);
        getColumnModel().getColumn(3).setPreferredWidth(100);
        // Column 4 is the first custom column in both formats: the operation name in each.
        getColumnModel().getColumn(4).setPreferredWidth(150);

    }

    /**
     * Treats each source value as an application-model item ID and shows the item's name when the
     * ID resolves; otherwise it shows the raw string.
     */
    private static class SourceCellRenderer extends DefaultTableCellRenderer {

        private final Project project;

        public SourceCellRenderer(Project project) {
            this.project = project;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            String name = (String)value;
            IApplicationItem item = project.getApplicationModel().getItem(name);
            if (item != null) {
                name = item.getName();
            }
            return super.getTableCellRendererComponent(table, name, isSelected, hasFocus, row, column);
        }
    }
}
