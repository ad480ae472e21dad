/*
 * Swing table model that shows launched jobs one per row, with an icon, a name, a progress bar and
 * a status text. Jobs passed to addJobs get a progress bar stored in an identity map, and the
 * model registers itself as their status listener and, when they have extended metrics, as a
 * metrics listener. State, phase and metrics callbacks are re-posted to the event dispatch thread,
 * where each looks up the job's row, restyles or refills its bar and fires a row-update event. Bar
 * colours come from workspace preferences, are cached lazily and are cleared when preferences
 * change.
 */
package com.talnoro.ghTester.gui.tasksmonitor;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.ILaunchExtendedMetrics;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.preferences.WorkspacePreferencesEvent;
import com.talnoro.preferences.WorkspacePreferencesListener;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class MonitorTableModel extends AbstractTableModel implements JobStatusListener, WorkspacePreferencesListener {
	/** Type column */
    public static final int TYPE_COLUMN = 0;
    /** Task Name column */
    public static final int TASK_NAME_COLUMN = 1;
    /** Progress Column */
    public static final int PROGRESS_COLUMN = 2;        
    /** Status Column */
    public static final int STATUS_COLUMN = 3;
    
    private static final String INIT_FAILED = GHMessages.MonitorTableModel_intialisationFailed;
    private static final String TYPE = GHMessages.MonitorTableModel_type;
    private static final String TASK_NAME = GHMessages.MonitorTableModel_task;
	private static final String PROGRESS = GHMessages.MonitorTableModel_progress;
    private static final String STATUS = GHMessages.MonitorTableModel_status;
    
    /**
     * Keyed by identity, so each launch object keeps its own bar even if two launches are equal;
     * row lookups in m_rows use indexOf, which goes by equals.
     */
    private final Map<ILaunch, JProgressBar> m_progressBars;
    /**
     * List position is the table row index; addJobs and the listener callbacks read and change it
     * on the event dispatch thread, while removeJobs changes it on the calling thread.
     */
    private final List<ILaunch> m_rows;

    /**
     * A null colour means it is read again from preferences on next use.
     */
    private Color m_fail;
	private Color m_success;
	private Color m_info;

    public MonitorTableModel() {
        super();
        m_progressBars = new IdentityHashMap<>();
        m_rows = new ArrayList<>();
        // Registering here lets preferencesChanged clear the colour cache.
        WorkspacePreferences.getInstance().addWorkspacePreferencesListener(this);
    }
    
    @Override
	public void preferencesChanged(WorkspacePreferencesEvent event) {
    	// Clearing rather than reloading defers the read to the next getter call; bars already
    	// coloured keep their foreground until their job's state changes again.
    	m_fail = null;
    	m_info = null;
    	m_success = null;
    }
    
    /**
     * Throws IndexOutOfBoundsException for an index outside the current rows.
     */
    public ILaunch jobAtRow(int rowIndex) {
        return m_rows.get(rowIndex);
    }

    /**
     * Bars and listeners are set up on the calling thread first, and the rows are appended later
     * on the event dispatch thread; for example, with 3 rows present and 2 new jobs the insert
     * event covers rows 3 to 4.
     */
    public void addJobs(final Collection<ILaunch> newJobs) {
        final int size = newJobs.size();
        for (ILaunch job:newJobs) {
            // The bar must exist before addMetricsListener, which captures it, and a callback that
            // runs on the event dispatch thread before the rows are appended finds no row and is
            // skipped.
            X_addProgressBar(job);
            job.addJobStatusListener(this);
            addMetricsListener(job);
        }
        
        Runnable r = new Runnable() {
            @Override
			public void run() {
                int firstRow = m_rows.size();
                m_rows.addAll(newJobs);
                fireTableRowsInserted(firstRow, firstRow+size-1);
            }
        };
        
        // On the event dispatch thread the rows are appended at once, so they are visible when
        // addJobs returns.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * Example: with rows A, B, C, D, removing B and C gives indexes 1 and 2, two rows removed
     * equals 2-1+1, so rows 1 to 2 are reported deleted; removing B and D gives span 3 against 2
     * removed, so the whole table is reported changed. An empty collection leaves both bounds at
     * 0, removes 0 rows against a span of 1 and also reports a full change.
     */
    public void removeJobs(Collection<ILaunch> removedJobs) {
        int firstRow = 0;
        int lastRow = 0;
        
        boolean first = true;
        for (ILaunch job:removedJobs) {
            X_removeProgressBar(job);
            job.removeJobStatusListener(this);
            // The index must be read before removeAll below. One deletion event then covers the
            // span from the lowest to the highest old index; a span with gaps (or a job not in
            // the table) reports the whole table changed instead.
            int row = m_rows.indexOf(job);
            if (first) {
                first = false;
                lastRow = row;
                firstRow = row;
            } else {
                firstRow = Math.min(firstRow, row);
                lastRow = Math.max(lastRow, row);
            }
        }
        int rowCount = m_rows.size();
        // removeAll drops every element equal to a removed job, so duplicates in the list all go.
        m_rows.removeAll(removedJobs);
        if (rowCount - m_rows.size() == lastRow - firstRow + 1) {
            fireTableRowsDeleted(firstRow, lastRow);
        } else {
            fireTableDataChanged();
        }
    }
    
    /**
     * Jobs without extended metrics get no listener; their bar is only refreshed by state
     * callbacks.
     */
    private void addMetricsListener(final ILaunch job) {
        if (job.getExtendedMetrics() == null) {
            return;
        }
        
        final JProgressBar pb = X_getProgressBar(job);
        job.getExtendedMetrics().addMetricsListener(new ILaunchExtendedMetrics.MetricsListener() {
            // Per-listener memory of the last shown event count; starting at -1 means the first
            // event is applied unless the count is itself -1.
            int lastVal = -1;

            @Override
			public void metricsChanged(final ILaunchExtendedMetrics metrics) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
					public void run() {
                        // The row is looked up on the event dispatch thread because that is where
                        // addJobs appends rows.
                        int rowNum = m_rows.indexOf(job);
                        
                        int val = metrics.getEventCount();
                        // A repeated count causes neither a bar change nor a repaint event;
                        // lastVal is still updated when the row has gone.
                        if (val == lastVal) {
                            return;
                        }
                        lastVal = val;
                        
                        // only update if the row is still in the model
                        if (rowNum >= 0) {
                            // A denominator of -1 only sets the bar text to the raw count and
                            // leaves its value and maximum alone.
                            X_updateProgressBar(pb, val, -1);
                            fireTableRowsUpdated(rowNum, rowNum);
                        }
                    }
                });
            }
        });
    }

    @Override
	public void jobStateChanged(final ILaunch job, final JobPhase currentPhase, JobState previousState, final JobState newState) {
        // Handled on the event dispatch thread; states not listed in the switch leave the bar
        // colour unchanged.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
			public void run() {
                int rowNum = m_rows.indexOf(job);
                if (rowNum >= 0) {
                    JProgressBar pb = X_getProgressBar(job);
                    switch(newState) {
                        case SUCCESSFUL:
                            pb.setForeground(X_getSuccessColor());
                            break;
                        case FAILED:
                            // special case - initialistion failure
                            // if the string from the progress being has not been set to INIT_FAILED
                            // and the bar is not already in the fail colour, and the launch phase is still in initialising
                            // then change the bar to indicate the initialisation failed
                            if (!INIT_FAILED.equals(pb.getString()) && 
                                !pb.getForeground().equals(X_getFailColor()) && 
                                currentPhase == JobPhase.INITIALISING) {
                                
                                // Maximum 1 and value 1 fill the bar completely, and the
                                // INIT_FAILED text both blocks the count update below and stops a
                                // second FAILED call from repeating this.
                                pb.setMaximum(1);
                                pb.setValue(1);
                                pb.setString(INIT_FAILED);
                            }
                            pb.setForeground(X_getFailColor());
                            break;
                        case CANCELLED:
                            pb.setForeground(X_getInformationColor());
                            break;
                    }
                    
                    // don't update the display if this is an initialisation failure
                    if (!INIT_FAILED.equals(pb.getString())) {
                        // Extended metrics take precedence: their event count is shown as a plain
                        // number, otherwise completed and target counts give a percentage when the
                        // target is positive.
                        if (job.getExtendedMetrics() != null) {
                            X_updateProgressBar(pb, job.getExtendedMetrics().getEventCount(), -1);
                        } else {
                            X_updateProgressBar(pb, (int) job.getCompletedCount(), (int) job.getTargetCompletedCount());
                        }
                    }
                    fireTableRowsUpdated(rowNum, rowNum);
                }
            }
        });
    }

    @Override
	public void jobPhaseChanged(final ILaunch job, final JobState currentState, final JobPhase previousPhase, final JobPhase newPhase) {

        SwingUtilities.invokeLater(new Runnable() {
            @Override
			public void run() {
                int rowNum = m_rows.indexOf(job);
                if (rowNum >= 0) {
                    JProgressBar pb = X_getProgressBar(job);
                    // With no positive target the bar value is never set by X_updateProgressBar,
                    // so a completed job is filled to its maximum here.
                    if (newPhase == JobPhase.COMPLETED && job.getTargetCompletedCount() <= 0) {
                        pb.setValue(pb.getMaximum());
                    }

                    fireTableRowsUpdated(rowNum, rowNum);
                }
            }
        });
    }
    
    /**
     * Integer division gives the percentage: 7 of 9 becomes 700 / 9 = 77 and shows "77%". A
     * denominator of zero or less shows only the numerator as text.
     */
    private void X_updateProgressBar(JProgressBar pb, int numerator, int denominator) {
        if (denominator > 0) {
            pb.setMaximum(denominator);
            pb.setValue(numerator);
            pb.setString(Integer.toString((numerator*100/denominator))+"%");  //$NON-NLS-1$
        } else {
            pb.setString(Integer.toString(numerator));
        }
    }
    
    private JProgressBar X_getProgressBar(ILaunch job) {
        return m_progressBars.get(job);
    }
    
    /**
     * The bar is created and stored on the event dispatch thread; invokeAndWait blocks the caller
     * until it is stored, so the later steps of addJobs can find it.
     */
    private void X_addProgressBar(final ILaunch job) {
        Runnable addOp = new Runnable() {
            @Override
			public void run() {
                JProgressBar pb = new JProgressBar();
                pb.setStringPainted(true);
                pb.setString(Integer.toString(0));
                // A job that has already failed starts with the fail colour; every other job
                // starts with the success colour.
                pb.setForeground(job.getState() == JobState.FAILED ? X_getFailColor() : X_getSuccessColor());
                m_progressBars.put(job, pb);
            };
        };
        if (SwingUtilities.isEventDispatchThread()) {
            addOp.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(addOp);
            } catch (InvocationTargetException e) {
                // On failure or interruption the bar may not be stored, and the interrupt flag is
                // restored so callers can still see it.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
    
    private void X_removeProgressBar(ILaunch job) {
        m_progressBars.remove(job);
    }
    
    /**
     * Reads the preference named here, passing red as the default, and caches the result until the
     * next preferences change.
     */
    private Color X_getFailColor() {
    	if (m_fail == null) {
    		m_fail = WorkspacePreferences.getInstance().getColourPreference("Workspace.consoleErrorColor", Color.red);

    	}
        return m_fail;
    }
    
    private Color X_getSuccessColor() {
    	if (m_success == null) {
    		// Default is a darker green when the success colour preference is read.
    		m_success = WorkspacePreferences.getInstance().getColourPreference("Workspace.consoleSuccessColor", Color.green.darker());
    	}
        return m_success;
    }
    
    private Color X_getInformationColor() {
    	if (m_info == null) {
    		// Used for cancelled jobs; blue is passed as the default.
    		m_info = WorkspacePreferences.getInstance().getColourPreference("Workspace.consoleInfoColor", Color.blue);
    	}
        return m_info;
    }

    @Override
	public int getColumnCount() {
        // Four columns, indexes 0 to 3; the count follows from the last column constant.
        return STATUS_COLUMN + 1;
    }

    @Override
	public String getColumnName(int col) {
        // An unknown column index gives a null name.
        String v = null;
        switch(col) {
            case TYPE_COLUMN:
                v = TYPE;
                break;

            case TASK_NAME_COLUMN:
                v = TASK_NAME;
                break;

            case PROGRESS_COLUMN:
                v = PROGRESS;
                break;

            case STATUS_COLUMN:
                v = STATUS;
                break;
        }

        return v;
    }

    @Override
	public int getRowCount() {
        return m_rows.size();
    }

    @Override
	public Class getColumnClass(int columnIndex) {
        // An unknown column index gives a null class.
        Class<?> clazz = null;

        switch(columnIndex) {
            case STATUS_COLUMN:
                clazz = String.class;
                break;
            case TASK_NAME_COLUMN:
                clazz = String.class;
                break;
            case PROGRESS_COLUMN:
                clazz = JProgressBar.class;
                break;
            case TYPE_COLUMN:
                clazz = Icon.class;
                break;
        }

        return clazz;
    }

    @Override
	public Object getValueAt(int rowIndex, int columnIndex) {
        // The status text depends on the job's phase and, once the phase is COMPLETED, on its
        // final state.
        ILaunch job = m_rows.get(rowIndex);
        Object value = null;

        switch(columnIndex) {
            case STATUS_COLUMN:
            {
            	final JobPhase phase = job.getPhase();
            	switch(phase) {
            	case PENDING:
            		 value = GHMessages.JobPhase_pending;
            		break;
                case STARTED:
                    value = GHMessages.JobPhase_started;
                    break;
                case INITIALISING:
                    value = GHMessages.JobPhase_initialising;
                    break;
                case INITIALISED:
                    value = GHMessages.JobPhase_running;
                    break;
                case READY:
                    // a ready test resource is shown as running
                	value = "test_resource".equals(job.getResourceType().orElseGet(()->null)) //$NON-NLS-1$
                			? GHMessages.JobPhase_running
                			: GHMessages.JobPhase_ready;
                    break;
                case FINALISING:
                    value = GHMessages.JobPhase_tearingDown;
                    break;
                case FINALISED:
                	value = GHMessages.JobPhase_tornDown;
                	break;
            	case COMPLETED:
            	{
            		// States other than the three listed show the generic completed text.
            		final JobState jState = job.getState();
            		switch (jState) {
            		case SUCCESSFUL:
                		value = GHMessages.JobState_passed;
                		break;
            		case FAILED:
            			value = GHMessages.JobState_failed;
            			break;
            		case CANCELLED:
            			value = GHMessages.JobState_cancelled;
            			break;
            		default:
            			value = GHMessages.JobPhase_completed;
            		}
            	}
            }
            break;
            }

            case TASK_NAME_COLUMN:
                value = job.getName();
                break;

            case PROGRESS_COLUMN:
                // Returns the same bar instance that the listener callbacks change, so a
                // row-update event is enough for the new value to be drawn.
                value = X_getProgressBar(job);
                break;

            case TYPE_COLUMN:
                // The icon is requested from GeneralGUIUtils on every call, using the job's icon
                // URL.
                value = GeneralGUIUtils.getIcon(job.getIconURL());
                break;

        }

        return value;
    }

}
