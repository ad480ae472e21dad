/*
 * Shows suite scenario details in a sortable Swing table. The constructor wraps the model in a
 * TableSorter subclass and installs that sorter as the table's model, so rows reach the view
 * through the sorter. Its comparator puts nulls first, then uses the model's ordering, numeric or
 * date order, or locale-aware text. A shared renderer class draws column 0 as an icon, column 2 as
 * a date in the project's format and column 3 as a coloured pass or fail verdict. Tooltips over
 * icon cells show a fixed message, and only columns 4 and 5 accept edits.
 */
package com.talnoro.ghTester.unifiedreporting.ui;

import com.talnoro.ghTester.gui.workspace.preferences.ConsolePreferences;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.unifiedreporting.model.URSuiteScenarioDetails;
import com.talnoro.ghTester.unifiedreporting.model.URSuiteScenarioDetailsModel;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.genericGUI.table.TableSorter;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;
import com.hcl.test.qs.resultsregistry.ResultVerdict;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class URSuiteScenarioDetailsTable extends JTable {

    public URSuiteScenarioDetailsTable(Project project, URSuiteScenarioDetailsModel tm) {
        super(tm);
        // Two separate renderer instances are registered, one for String cells and one for Long
        // cells; each reads its colours from workspace preferences when it is constructed.
        setDefaultRenderer(String.class, new SuiteScenarioDetailsRenderer(project));
        setDefaultRenderer(Long.class, new SuiteScenarioDetailsRenderer(project));
        // The sorter wraps the original model and listens to the table header; setModel below
        // replaces tm as the table's model, so later row indexes refer to the sorted view.
        TableSorter sorterModel = new TableSorter(tm, getTableHeader()) {
            private Comparator<Object> m_comparator;

            @Override
            protected Comparator<Object> getComparator(final int column) {
                // The comparator is created on the first request, and the same instance is
                // returned for every later call.
                if (m_comparator == null) {
                    m_comparator = new Comparator<Object>() {
                        // Nulls sort before any value. Two scenario details are ordered by the
                        // model for the column. Two Longs or two Dates are compared by value.
                        // Anything else falls back to a locale-aware comparison of toString().
                        public int compare(Object o1, Object o2) {
                            // handle null values
                            if (o1 == null && o2 != null) {
                                return -1;
                            } else if (o1 != null && o2 == null) {
                                return 1;
                            } else if (o1 == null && o2 == null) {
                                return 0;
                            }
                            if ((o1 instanceof URSuiteScenarioDetails) && (o2 instanceof URSuiteScenarioDetails)) {
                                return URSuiteScenarioDetailsModel.compareItems(
                                    (URSuiteScenarioDetails) o1, (URSuiteScenarioDetails) o2,
                                    column);
                            }
                            if (o1 instanceof Long && o2 instanceof Long) {
                                return ((Long) o1).compareTo((Long) o2);
                            }
                            if (o1 instanceof Date && o2 instanceof Date) {
                                return ((Date) o1).compareTo((Date) o2);
                            }
                            return LocaleSensitiveStringComparator.compare(o1.toString(), o2.toString());
                        }
                    };
                }
                return m_comparator;
            }
        };

        setModel(sorterModel);
    }

    
    @Override
    public String getToolTipText(MouseEvent e) {
        // rowAtPoint and columnAtPoint return -1 when the pointer is outside any row or column, so
        // the lookup below can fail over empty space below the last row.
        Point p = e.getPoint();
        int rowIndex = rowAtPoint(p);
        int colIndex = columnAtPoint(p);

        try {
        	Object tip = getValueAt(rowIndex, colIndex);
        	// Only icon cells get the fixed message; every other cell, and any lookup that throws,
        	// falls through to the default tooltip from super.
        	if (tip instanceof ImageIcon) {
        		return GHMessages.Status_alreadyExist;
        	}
        } catch (RuntimeException e1) {
            //catch null pointer exception if mouse is over an empty line
        }
        return super.getToolTipText(e);
    }

	@Override
	public boolean isCellEditable(int row, int column) {
		// Every column other than 4 and 5 is read-only.
		if (column == 4 || column == 5) {
			return true;
		}
		return false;
	}
	
    /**
     * One renderer instance paints every cell of its type, so each call resets the foreground and
     * icon before it applies per-column styling.
     */
    private static class SuiteScenarioDetailsRenderer extends DefaultTableCellRenderer {
        private final Project m_project;
        private final Color m_defaultForeground;
        private final Color m_passedForeground;
        private final Color m_passedSelectedForeground;
        private final Color m_failedForeground;
        private final Color m_failedSelectedForeground;

        public SuiteScenarioDetailsRenderer(Project project) {
            m_project = project;
            // The foreground captured at construction is the colour restored for unselected cells.
            m_defaultForeground = getForeground();
            m_passedForeground = WorkspacePreferences.getInstance().getColourPreference("Workspace.consoleSuccessColor",
                    ConsolePreferences.WORKSPACE_CONSOLE_SUCCESS_COLOR_DEFAULT);
            m_failedForeground = WorkspacePreferences.getInstance().getColourPreference("Workspace.consoleErrorColor",
                    ConsolePreferences.WORKSPACE_CONSOLE_ERROR_COLOR_DEFAULT);
            // The selected pass and fail colours are the preference colours brightened twice, so
            // they stay readable on the selection background.
            m_passedSelectedForeground = m_passedForeground.brighter().brighter();
            m_failedSelectedForeground = m_failedForeground.brighter().brighter();
        }

        @Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Without these resets, a colour or icon set for one cell would carry over to the next
            // cell painted by this renderer.
            setForeground(isSelected ? table.getSelectionForeground() : m_defaultForeground);
            setIcon(null);
            
            switch (column) {
            case 0:
            	// A null in column 0 leaves the icon cleared and shows whatever text the
            	// superclass set.
            	if(value != null) {
            		setIcon((ImageIcon) value);
            	}
                break;
                
            case 2:
                // The date pattern is read from the project definition on every paint, so a change
                // to the project's setting appears on the next repaint.
                final String format = m_project.getProjectDefinition().getDateTimeFormatterSettings().getDateTimeFormat();
                setText(formatDate(format, (Date) value));
                break;
                
           case 3:
        	   ResultVerdict verdict = (ResultVerdict) value;
        	   // Verdicts other than PASS and FAIL keep the default colour and the text the
        	   // superclass derived from the value.
        	   switch (verdict) {
	        	   case PASS:
	        		  setForeground(isSelected ? m_passedSelectedForeground : m_passedForeground);
	        		  setText(GHMessages.GenericReport_selectFilterCondition_Passed);
	        		  break;
	        	   case FAIL:
	        		  setForeground(isSelected ? m_failedSelectedForeground : m_failedForeground);
	        		  setText(GHMessages.GenericReport_selectFilterCondition_Failed);
	        		  break;
	        	   default:
	        		   break;
        	   }
        	   break;
            }
            
            return c;
        }        

        private String formatDate(String format, Date value) {
            // A null date or epoch zero shows as blank. Any negative time, for example -1, shows
            // the keep-forever message. Anything else is formatted with the given pattern.
            if (value == null || value.getTime() == 0) {
                return "";
            } 
            if (value.getTime()< 0) {
            	return GHMessages.SuiteRunsTable_keepForever;
            }

            // A new SimpleDateFormat is made on each call, so no formatter state is shared between
            // cells.
            SimpleDateFormat df = new SimpleDateFormat(format);
            return df.format(value);
        }
    }

}
