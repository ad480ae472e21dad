/*
 * Adapts a MonitorStateModel into a three-column Swing table (enabled flag, display name, colour)
 * and supplies status icons for a row header. It keeps its own list of monitor ids, filled from
 * the model at construction. It keeps that list in step by listening to the model and to name and
 * colour changes from MonitorStateModelIdProperties. Each change is wrapped in a command that runs
 * on the Swing event thread, directly if the caller is already on it and otherwise queued, so
 * updates to the list after construction and all table events happen on that thread. dispose
 * detaches both listeners.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview;

import com.talnoro.eventmonitor.MonitorEntry;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModelEvent;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModelListener;
import com.talnoro.problems.Problem;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.table.RowHeader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class MonitorStateTableModel extends AbstractTableModel implements MonitorStateModelListener, IdPropertiesChangedListener, RowHeader.RowHeaderValueProvider {

    private static final long serialVersionUID = 1L;
    
    private static final String COMMON_BUNDLE = "com.talnoro.common";
    private static final Icon INVALID_MONITOR_ICON = GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/warning2.gif");
    private static final Icon ERROR_MONITOR_ICON = GeneralGUIUtils.getIcon(COMMON_BUNDLE, "com/talnoro/problems/gui/error.gif");
    private static final Icon WARNINGS_MONITOR_ICON = GeneralGUIUtils.getIcon(COMMON_BUNDLE, "com/talnoro/problems/gui/warning.gif");
    private static final Icon INFORMATION_MONITOR_ICON = GeneralGUIUtils.getIcon(COMMON_BUNDLE, "com/talnoro/problems/gui/info.png");

    public static final int NUM_COLUMNS = 3;

    public static final int ENABLED_COLUMN = 0;

    public static final int NAME_COLUMN = 1;

    public static final int COLOUR_COLUMN = 2;
    
    /**
     * Captures the id when the event arrives, so that queued work can find its row when it runs
     * later.
     */
    private abstract class ModelCommand implements Runnable {
        private final String m_id;
        
        protected ModelCommand(String id) {
            m_id = id;
        }
        
        protected String getId() {
            return m_id;            
        }
    }
    
    private class AddCommand extends ModelCommand {
        public AddCommand(String id) {
            super(id);
        }
        
        @Override
        public void run() {
            // The list is re-sorted by name after the add, which can move other rows too (ids
            // loaded or renamed out of name order), so the whole table is reported changed.
            m_monitorIds.add(getId());
            Collections.sort(m_monitorIds, m_nameComparator);
            fireTableDataChanged();
        }
    }
    
    private class RemoveCommand extends ModelCommand {
        public RemoveCommand(String id) {
            super(id);
        }
        
        @Override
        public void run() {
            // The row is looked up when the command runs, so adds and removes queued earlier are
            // already reflected in the index; a single-row deletion is then fired for it.
            int i = m_monitorIds.indexOf(getId());
            m_monitorIds.remove(i);
            fireTableRowsDeleted(i, i);
        }
    }
    
    private class DataUpdatedCommand extends ModelCommand {
        public DataUpdatedCommand(String id) {
            super(id);
        }
        
        @Override
        public void run() {
            // Fires an update for the id's current row only, so just that row is redrawn.
            int i = m_monitorIds.indexOf(getId());
            fireTableRowsUpdated(i, i);
        }
    }
    
    /**
     * Defines the table's row order, since row i shows the id at index i; after construction, only
     * the commands change it.
     */
    private final List<String> m_monitorIds = new ArrayList<String>();

    private final MonitorStateModel m_underlyingModel;
    
    private final MonitorStateModelIdProperties m_idProperties;
    
    private final Comparator<String> m_nameComparator;
    
    public MonitorStateTableModel(MonitorStateModel underlyingModel, MonitorStateModelIdProperties idProperties) {
        m_underlyingModel = underlyingModel;
        m_idProperties = idProperties;
        
        m_underlyingModel.addMonitorModelListener(this);
        m_idProperties.addIdPropertiesChangedListener(this);
        
        // Orders ids by the display names that idProperties returns, not by the ids themselves.
        m_nameComparator = new NameComparator(idProperties);
        
        // Copied in the model's iteration order without sorting; the list is first sorted by name
        // on the next add.
        for (Iterator<String> iter = m_underlyingModel.getMonitorableIds().iterator(); iter.hasNext(); ) {
            m_monitorIds.add(iter.next());
        }
    }
    
    /**
     * Unregisters from both sources; until this is called, the model and the id properties keep a
     * reference to this table model and keep sending it events.
     */
    public void dispose() {
        m_idProperties.removeIdPropertiesChangedListener(this);
        m_underlyingModel.removeMonitorModelListener(this);
    }

    @Override
    public int getColumnCount() {
        return NUM_COLUMNS;
    }

    @Override
    public int getRowCount() {
        return m_monitorIds.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // rowIndex must lie within the current list. The enabled flag comes from the state model,
        // while the name and colour come from idProperties, the colour being the first value of
        // getColours.
        String id = m_monitorIds.get(rowIndex);
        
        switch (columnIndex) {
            case ENABLED_COLUMN:
                return m_underlyingModel.isMonitoringEnabled(id);
            
            case NAME_COLUMN:
                return m_idProperties.getName(id);
                
            case COLOUR_COLUMN:
                return m_idProperties.getColours(id).getFirst();
                
            default:
                return null;
        }
    }
    
    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case ENABLED_COLUMN:
                return GHMessages.MonitorStateTableModel_enabled;
            
            case NAME_COLUMN:
                return GHMessages.MonitorStateTableModel_monitorName;
                
            case COLOUR_COLUMN:
                return GHMessages.MonitorStateTableModel_colour;
                
            default:
                return null;
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case ENABLED_COLUMN:
                return Boolean.class;
            
            case NAME_COLUMN:
                return String.class;
                
            case COLOUR_COLUMN:
                return Color.class;
                
            default:
                return null;
        }
    }

    @Override
    public void monitorStateModelChanged(MonitorStateModelEvent event) {
        String id = event.getId();
        
        // ADDED adds a row and REMOVED removes one. ENABLED to VALID and INFORMATION repaint the
        // row, and every other type is ignored.
        switch (event.getType()) {
            case MonitorStateModelEvent.ADDED:
                X_runCommand(new AddCommand(id));
                break;
                
            case MonitorStateModelEvent.REMOVED:
                X_runCommand(new RemoveCommand(id));
                break;
                
            case MonitorStateModelEvent.ENABLED:
            case MonitorStateModelEvent.DISABLED:
            case MonitorStateModelEvent.INVALID:
            case MonitorStateModelEvent.VALID:
            case MonitorStateModelEvent.INFORMATION:
                X_runCommand(new DataUpdatedCommand(id));
                break;
            
            default:
                break;
        }
    }
    
    /**
     * Row must be between 0 and getRowCount()-1; the result is the id shown in that row after all
     * processed commands.
     */
    public String getIdForRow(int row) {
        return m_monitorIds.get(row);
    }

    @Override
    public void IdPropertiesChanged(String id) {
        X_runCommand(new DataUpdatedCommand(id));
    }
    
    /**
     * Example: an ADDED event raised on a worker thread is queued with invokeLater, and its row
     * appears later; the same event raised on the event thread updates the table before
     * monitorStateModelChanged returns.
     */
    private void X_runCommand(ModelCommand ac) {
        if (SwingUtilities.isEventDispatchThread()) {
            ac.run();
        } else { 
            SwingUtilities.invokeLater(ac);
        }
    }

	@Override
	public Object getRowHeaderValue(int row) {
		MonitorEntry me = m_underlyingModel.getMonitorEntry(getIdForRow(row));
		if(me != null) {
			if(!me.isValid()) return INVALID_MONITOR_ICON;
			if(me.getProblems().getProblemsOfLevel(Problem.ERROR).size() > 0) return ERROR_MONITOR_ICON;
			if(me.getProblems().getProblemsOfLevel(Problem.WARNING).size() > 0) return WARNINGS_MONITOR_ICON;
			if(me.getProblems().getProblemsOfLevel(Problem.INFO).size() > 0) return INFORMATION_MONITOR_ICON;
		}
		return null;
	}

}
