/*
 * Shows launched test jobs in a Swing table and keeps the view's actions and selection in line
 * with that table. Job model callbacks (jobsAdded, jobsRemoved) update the MonitorTableModel.
 * Table model events and table selection events all lead to X_onSelectionChanged, which recomputes
 * which buttons and actions are enabled and then publishes the IDs of the selected application
 * items to ISelectionChangedListeners. The toolbar is built and wired lazily by getToolBar.
 * Removals are moved onto the event dispatch thread, and the selection is kept on surviving rows
 * or moved to a neighbour.
 */
package com.talnoro.ghTester.gui.tasksmonitor;

import com.talnoro.eclipse.jface.action.ForwardingAction;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.SwingAbstractActionIActionWrapper;
import com.talnoro.eclipse.swt.widgets.Button;
import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.eclipse.swt.widgets.ToggleButton;
import com.talnoro.eclipse.ui.IViewSite;
import com.talnoro.ghTester.changemanagement.swing.CopyResourceExecutionAction;
import com.talnoro.ghTester.gui.TestRepairDialog;
import com.talnoro.ghTester.gui.tasksmonitor.ui.actions.EditSelectedTestsAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.jobs.ExecutionIdExposer;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobModelListener;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobUiModel;
import com.talnoro.ghTester.runtime.jobs.TerminationTrigger;
import com.talnoro.ghTester.suite.custom.ui.ReRunFailuresEllipseAction;
import com.talnoro.ghTester.suite.custom.ui.RunEllipsisAction;
import com.talnoro.ghTester.testexecution.ui.actions.RunAction;
import com.talnoro.ghTester.testexecution.ui.actions.RunButtonAction;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.PopupAdapter;
import com.talnoro.utils.genericGUI.RightAlignCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * The <code>JPanel</code> that holds the GUI components for the Tasks Monitor
 * view.
 *
 */
public class TestTasksMonitor extends JPanel
                               implements JobModelListener,
                                          ISelectionProvider
{
	/**
	 * Icons are loaded once per class and shared by every instance; each toolbar button below is
	 * built from one of them.
	 */
	private static ImageIcon s_stopIcon          = GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/stop.gif" );
	private static ImageIcon s_removeCurrentIcon = GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/removecurrent.gif" );
	private static ImageIcon s_selectAllIcon     = GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/selectall.gif" );
    private static ImageIcon s_removeAllIcon     = GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/removeall.gif" );
	private static ImageIcon s_lockView          = GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/lockview.gif" );

    /**
     * The buttons are created with the panel but only get tooltips, listeners and toolbar
     * placement on the first call to getToolBar.
     */
    private final Button jbStop = new Button(s_stopIcon);
    private final Button jbRemoveCurrent = new Button(s_removeCurrentIcon);
    private final Button jbRemoveAll = new Button(s_removeAllIcon);
    private final Button jbSelectAll = new Button(s_selectAllIcon);
    /**
     * While this is selected, newly inserted rows do not pull the selection to the last row (see
     * the tableChanged override below).
     */
    private final ToggleButton jbLockSelection = new ToggleButton(s_lockView);

    /**
     * Stays null until getToolBar first runs; that call builds it and caches it here.
     */
    private CommandBar toolbar;
    private final GHTesterWorkspace m_workspace;

    private final MonitorTableModel m_tableModel;
    private final JobUiModel m_jobModel;
    private final JTable m_jtTasks;
    private final Button m_jbRepairPanel;
    private final EditSelectedTestsAction m_editSelectedTestsAction;
    private CopyResourceExecutionAction m_copyResourceExecutionAction;

    /**
     * Receives events from X_fireSelectionChangedEvent; addSelectionChangedListener keeps it free
     * of duplicates.
     */
    private final List<ISelectionChangedListener> m_listeners = new ArrayList<ISelectionChangedListener>();
    private final IAction m_runAction;
    private final IAction m_runEllipsisAction;
    private final IAction m_rerunAction;
    private final IViewSite m_site;
    
	/**
	 * Rebuilt on every call to X_onSelectionChanged; it is null until the first selection change
	 * fires.
	 */
	private ISelection m_currentSelection;

    /**
     * X_onSelectionChanged checks several fields for null because listeners registered early in
     * this constructor can reach it before later fields such as the actions and the repair button
     * are assigned.
     */
    public TestTasksMonitor(GHTesterWorkspace workspace, IViewSite site, JobUiModel model) {
        m_workspace = workspace;
        m_site = site;
        m_tableModel = new MonitorTableModel();
        // Any model change, including insertions and removals, re-evaluates action state and
        // republishes the selection.
        m_tableModel.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				X_onSelectionChanged();
			}
        });

        m_jobModel = model;
        // Registers this panel for jobsAdded and jobsRemoved callbacks, which keep the table model
        // in step with the job model.
        m_jobModel.addJobModelListener(this);

        m_jtTasks = new JTable() {
        	@Override
            public String getToolTipText( MouseEvent e ) {
            	// rowAtPoint returns -1 below the last row, so no tooltip is shown over empty
            	// table space.
            	int row = m_jtTasks.rowAtPoint(e.getPoint());
            	if (row != -1) {
            		return m_tableModel.jobAtRow(row).getName();
            	}
            	return null;
        	}
        	
        	/**
        	 * We override <code>tableChanged</code> so that, when
        	 * table rows are updated or inserted, the view's actions
        	 * and selection listeners are refreshed.
        	 */
        	@Override
        	public void tableChanged(TableModelEvent e) {
        		super.tableChanged(e);
        		// Updates re-run the action checks, so that, for instance, a row whose job moved
        		// to COMPLETED can enable Run without the user reselecting it.
        		if (e.getType() == TableModelEvent.UPDATE) {
        			X_onSelectionChanged();
        		}
        		else if (e.getType() == TableModelEvent.INSERT) {
            		// With the lock off, every insert selects the last row. changeSelection with
            		// false/false replaces the current selection rather than toggling or extending
            		// it.
            		if (!jbLockSelection.isSelected()) {
            			changeSelection(getRowCount()-1, 0, false, false);
            			X_onSelectionChanged();
            		}
        		}
        	}
        };

        // Only the anchor row's job is reported to the job model, so with several rows selected
        // the most recently anchored one wins.
        m_jtTasks.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
            	// Returns early on an empty selection, for example after the rows are cleared, so
            	// jobAtRow is never asked for row -1.
            	if (m_jtTasks.getSelectedRow() == -1) {
            		return;
            	}
                int anchor = m_jtTasks.getSelectionModel().getAnchorSelectionIndex();
                ILaunch job = m_tableModel.jobAtRow(anchor);

                // notify the job model that the selected job has changed
                m_jobModel.selectJob(job);
            }
        });
        // The column model used below only has the model's columns after this call, so the width
        // and renderer setup must follow it.
        m_jtTasks.setModel(m_tableModel);

        // Both actions read the table and model directly when they run. They start disabled until
        // X_onSelectionChanged enables them.
        m_copyResourceExecutionAction = new CopyResourceExecutionAction(m_tableModel, m_jtTasks, m_site.getPage().getWorkbenchWindow(),
                m_workspace);
        m_copyResourceExecutionAction.setEnabled(false);
        
        m_editSelectedTestsAction = new EditSelectedTestsAction(m_site.getPage().getWorkbenchWindow(), m_jtTasks, m_tableModel);
        m_editSelectedTestsAction.setEnabled(false);

        // One provider is shared by the three run actions, so they all act on the same selected
        // rows.
        TaskMonitorRunnableIdProvider strategy = new TaskMonitorRunnableIdProvider(m_tableModel, m_jtTasks);
        m_runAction = new RunButtonAction(m_site.getPage(), "com.talnoro.ghtester.gui.tasksmonitor.run",  strategy);
        m_runAction.setEnabled(false);
        m_runAction.setGuideAccessibleName("run");
        m_runEllipsisAction = RunEllipsisAction.createRetarget(m_site.getPage(), strategy);
        m_runEllipsisAction.setEnabled(false);
        m_runEllipsisAction.setGuideAccessibleName("runellipsis");
        m_rerunAction = ReRunFailuresEllipseAction.createRetarget(m_site.getPage(), strategy);
        m_rerunAction.setEnabled(false);
        m_rerunAction.setGuideAccessibleName("rerun");
        
        // Set up cell sizes
        m_jtTasks.getColumnModel().getColumn(0).setPreferredWidth(40);
        m_jtTasks.getColumnModel().getColumn(1).setPreferredWidth(100);
        m_jtTasks.getColumnModel().getColumn(2).setPreferredWidth(100);
        m_jtTasks.getColumnModel().getColumn(3).setPreferredWidth(70);

        // Any cell whose column class is JProgressBar is drawn by returning the cell value itself
        // as the component, so the model must hold a live JProgressBar for those cells.
        m_jtTasks.setDefaultRenderer(JProgressBar.class, new TableCellRenderer() {
                public Component getTableCellRendererComponent(JTable table,
                                Object value, boolean isSelected, boolean hasFocus, int row, int column)
                {
                        return (Component)value;
                }
        });
        
        // The renderer is bound to column 1 specifically, overriding the default renderer for that
        // column only.
        TableColumn tasksColumn = m_jtTasks.getColumnModel().getColumn(1);
		tasksColumn.setCellRenderer(new RightAlignCellRenderer(tasksColumn, false));

        m_jtTasks.setRowHeight(20);

        // Besides adding the scroll pane, layout registers a second selection listener that calls
        // X_onSelectionChanged on every selection event.
        X_layoutGUI();
        
        // The popup menu is rebuilt on every press, so its entries wrap the current actions with
        // their current enabled state. fixSelection runs first, so those actions see the selection
        // it leaves.
        m_jtTasks.addMouseListener(new PopupAdapter() {
			@Override
			protected void popupPressed(MouseEvent e) {
				fixSelection(e, m_jtTasks);
				
				JPopupMenu menu = new JPopupMenu();
				
				menu.add(createBrandedAction(RunAction.RUN_LABEL, m_runAction, "com/talnoro/ghTester/images/run.png"));
				menu.add(createBrandedAction(RunEllipsisAction.RUN_ELLIPSIS_LABEL, m_runEllipsisAction));
				menu.add(createBrandedAction(ReRunFailuresEllipseAction.RERUN_FAILURES_ELLIPSIS_LABEL, m_rerunAction));
				
				menu.addSeparator();
				
				menu.add(m_copyResourceExecutionAction);
				
				menu.addSeparator();
				
				menu.add(m_editSelectedTestsAction);
				
				menu.show(m_jtTasks, e.getX(), e.getY());
			}

			// Wraps an IAction in a ForwardingAction that overrides only the label; enabling and
			// running still go to the wrapped action. This overload passes a null Icon, while the
			// one below passes an icon resource path.
			private SwingAbstractActionIActionWrapper createBrandedAction(final String text, final IAction execute) {
				return new SwingAbstractActionIActionWrapper(new ForwardingAction() {
					
					@Override
					protected IAction delegate() {
						return execute;
					}
					
					@Override
					public String getText() {
						return text;
					}
				}, (Icon) null);
			}
			
			private SwingAbstractActionIActionWrapper createBrandedAction(final String text, final IAction execute, final String icon) {
				return new SwingAbstractActionIActionWrapper(new ForwardingAction() {
					
					@Override
					protected IAction delegate() {
						return execute;
					}
					
					@Override
					public String getText() {
						return text;
					}
				}, icon);
			}

		});
        
        // The callable is evaluated when the repair button is used, so it collects the jobs of the
        // rows selected at that moment, in ascending row order as getSelectedRows returns them.
        m_jbRepairPanel = TestRepairDialog.createTestRepairWizardButton(this.m_site.getPage().getWorkbenchWindow(), workspace, new Callable<ILaunch[]>() {

			@Override
			public ILaunch[] call() throws Exception {
		    	ILaunch[] jobs = new ILaunch[m_jtTasks.getSelectedRows().length];
		    	int j = 0;
		        for (int row: m_jtTasks.getSelectedRows()) {
		        	jobs[j++] = ((MonitorTableModel) m_jtTasks.getModel()).jobAtRow(row);
		        }
		        return jobs;
			}
        });
        // Enabled later by X_onSelectionChanged, and only when every selected job is COMPLETED.
        m_jbRepairPanel.setEnabled(false);
     }
    
    public IAction getRunAction() {
    	return m_runAction;
    }

    /**
     * Gets the table used within the monitor.
     * @return the jTasks
     */
    public JTable getJtTasks() {
        return m_jtTasks;
    }


    /**
     * Lazily creates the toolbar for the view.
     */
    public CommandBar getToolBar() {
        // Builds the toolbar only on the first call; later calls return the cached instance
        // unchanged.
        if (toolbar == null) {
            jbStop.setToolTipText(GHMessages.TestTasksMonitor_stopSelected);
            jbRemoveCurrent.setToolTipText(GHMessages.TestTasksMonitor_deletedSelected);
            jbRemoveAll.setToolTipText(GHMessages.TestTasksMonitor_removeAllTerminated);
            jbSelectAll.setToolTipText(GHMessages.TestTasksMonitor_selectAll);
            jbLockSelection.setToolTipText(GHMessages.TestTasksMonitor_lockUnlock);
            toolbar = new CommandBar();
            toolbar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 7));
            toolbar.setFloatable(false);
            toolbar.add(jbStop);
            // The run action is wrapped with an icon path, so it shows the same icon here as in
            // the popup menu.
            toolbar.add(new SwingAbstractActionIActionWrapper(m_runAction, "com/talnoro/ghTester/images/run.png"));
           
            Button item = new Button(m_editSelectedTestsAction);
            // Clearing the text leaves an icon-only button, with the tooltip set below as its
            // label.
            item.setText(null);
            item.setToolTipText(GHMessages.TestTasksMonitor_openSelectedRes);
            toolbar.add(item);
            
            toolbar.add(m_jbRepairPanel);
            
            toolbar.addSeparator();

            toolbar.add(jbRemoveCurrent);
            toolbar.add(jbRemoveAll);
            toolbar.add(jbSelectAll);
            toolbar.add(jbLockSelection);

            // Everything starts disabled until the next selection change recomputes the state.
            jbStop.setEnabled(false);
            jbRemoveCurrent.setEnabled(false);
            jbRemoveAll.setEnabled(false);
            jbSelectAll.setEnabled(false);
            m_runAction.setEnabled(false);
            m_runEllipsisAction.setEnabled(false);
            m_rerunAction.setEnabled(false);
            
            m_jbRepairPanel.setEnabled(false);

            jbRemoveAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    clearTasks();
                }
            });

            jbSelectAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    selectAll();
                }
            });

            jbRemoveCurrent.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Collects the jobs of all selected rows and removes them in one call; the
                    // table itself is updated when the job model calls back jobsRemoved.
                    int[] rows = m_jtTasks.getSelectedRows();
                    List<ILaunch> jobs = new ArrayList<ILaunch>();
                    for (int i = 0; i < rows.length; i++) {
                        jobs.add(m_tableModel.jobAtRow(rows[i]));
                    }
                    m_jobModel.remove(jobs);
                }
            });

            /*
             *  Terminates each selected job that is user controlled.
             */
            jbStop.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                    int[] rows = m_jtTasks.getSelectedRows();
                    for (int i = 0; i < rows.length; i++) {
                        int sel = rows[i];
                        // Jobs that are not user controlled are skipped without notice, so Stop on
                        // a mixed selection terminates only the user-controlled ones.
                        if (sel != -1) {
                            ILaunch job = m_tableModel.jobAtRow(sel);
                            if (job.isUserControlled()) {
                                job.terminate(TerminationTrigger.GUI);
                            }
                        }
                    }
                }
            });
        }
        return toolbar;
    }
    
    
    /**
     * Called when a group of one or many jobs are added to the model,
     * so that the GUI updates the table display.
     *
     * @param newJobs  a collection of <code>ILaunch</code> instances added to the model.
     */
    public void jobsAdded(Collection<ILaunch> newJobs) {
        // Runs on the caller's thread, with no hand-off to the event dispatch thread.
        X_addJobsToModel(newJobs);
    }


    /**
     * Called when a group of one or many jobs are removed from the
     * model, so that the GUI updates the table display.
     *
     * @param removedJobs  a collection of <code>ILaunch</code> instances
     *                      removed from the model.
     */
    public void jobsRemoved(final Collection<ILaunch> removedJobs) {
    	// The table is changed only on the event dispatch thread; from any other thread the work
    	// is queued with invokeLater, so the rows can still be visible after this method returns.
    	if (SwingUtilities.isEventDispatchThread()) {
    		X_removeJobsFromModel(removedJobs);
    	}
        else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    X_removeJobsFromModel(removedJobs);
                }
            });
        }
     }


    /**
     * Clears the model of all jobs that are in the completed state.
     */
    public void clearTasks() {
        // Rows are not removed here directly; they disappear when the job model reports the
        // removal through jobsRemoved.
        m_jobModel.removeAllTerminated();
    }


    /**
     * Selects all rows in the table.
     */
    public void selectAll() {
        m_jtTasks.selectAll();
    }

 
    /**
     * Called when the selection in the table changes, so that the view's
     * actions can be updated.
     */
    private void X_onSelectionChanged() {
        // After the loop, enableStop is true if any selected job is unfinished and user
        // controlled. isCompleted is true only if every selected job is COMPLETED. enableStart is
        // true only if every selected job is COMPLETED and user controlled. For example, with one
        // completed user-controlled job and one running job that is not user controlled, all three
        // flags are false.
        boolean enableStop = false;
        boolean isCompleted = true;
        boolean enableStart = true;
        
        jbRemoveAll.setEnabled(m_jobModel.jobsAreCompleted());
        jbSelectAll.setEnabled(m_jobModel.getJobCount() > 0);
        int[] rows = null;
        
        if (m_jtTasks != null) {
        	rows = m_jtTasks.getSelectedRows();
        }
        
        // An empty selection disables Run, Stop, Remove and Repair. The edit action is enabled for
        // any non-empty selection, whatever the phase of its jobs.
        if(rows == null || rows.length == 0 ) {
        	enableStart = false;
        	isCompleted = false;
        	enableStop = false;
        	
        	if (m_editSelectedTestsAction != null) {
        		m_editSelectedTestsAction.setEnabled(false);
           	}

        }
        else {
        	if (m_editSelectedTestsAction != null) {
        		m_editSelectedTestsAction.setEnabled(true);
        	}
        	for (int i = 0; i < rows.length; i++) {
        		int sel = rows[i];
        
        		ILaunch job = m_tableModel.jobAtRow(sel);
        		// A missing job ends the scan, disabling Run, Remove and Repair while keeping any
        		// Stop permission already gathered from earlier rows.
        		if(job == null) {
        			enableStart = false;
        			isCompleted = false;
        			break;
        		}

        		if(job.getPhase() != JobPhase.COMPLETED) {
        			enableStart = false;
        			isCompleted = false;
        			if( job.isUserControlled() ) {
        				enableStop = true;
        			}
        		}
        		else {
        			if(job.isUserControlled() == false) {
        				enableStart = false;
        			}
        		}
        	}
        }
        
        if( m_jbRepairPanel != null ) {
        	m_jbRepairPanel.setEnabled( isCompleted );
        }
        
        // Removing selected rows and opening repair both require every selected job to be
        // completed.
        jbRemoveCurrent.setEnabled(isCompleted);
        jbStop.setEnabled(enableStop);
        
        if (m_runAction != null) {
        	m_runAction.setEnabled(enableStart);
        }
        if (m_runEllipsisAction != null) {
        	m_runEllipsisAction.setEnabled(enableStart);
        }
        if (m_rerunAction != null) {
        	m_rerunAction.setEnabled(enableStart);
        }
        
        // The copy action works on exactly one row, and only when its job is an
        // ExecutionIdExposer.
        if (selectionIsAppropriateForResultLink()) {
            if (m_copyResourceExecutionAction != null) { m_copyResourceExecutionAction.setEnabled(true); }
        } else {
            if (m_copyResourceExecutionAction != null) { m_copyResourceExecutionAction.setEnabled(false);}
        }
        
        // Fired last, so that listeners reacting to the new selection see the action states
        // already updated.
        X_fireSelectionChangedEvent();
    }    

    /**
     * For example, two selected rows give false even if both jobs are ExecutionIdExposers, and no
     * selection also gives false.
     */
    private boolean selectionIsAppropriateForResultLink() {
        if (m_jtTasks != null) {
            int[] selectedRows = m_jtTasks.getSelectedRows();
            if (selectedRows.length == 1) {
                ILaunch job = m_tableModel.jobAtRow(selectedRows[0]);
                return job instanceof ExecutionIdExposer; 
            }
        }
        return false;
    }

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// Duplicates, judged by equals, are ignored, so a listener registered twice is still
		// notified once per change.
		if(!m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}

	}

	@Override
	public ISelection getSelection() {
		// Null until the first selection change, and otherwise the last selection built by
		// X_fireSelectionChangedEvent.
		return m_currentSelection;
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * Ignores the requested selection; the selection only follows what the user selects in the
	 * table.
	 */
	@Override
	public void setSelection(ISelection selection) {
	}

    /**
     * Builds the selection from the application item IDs of the selected rows, in row order. An
     * empty selection yields an empty StructuredSelection. Each listener gets its own event
     * carrying the same selection object.
     */
    private void X_fireSelectionChangedEvent() {
    	List<String> elements = new ArrayList<String>();
    	
    	if (m_jtTasks != null) {
	    	int[] selectedRows = m_jtTasks.getSelectedRows();
	    	if (selectedRows != null) {
	    		for(int row : selectedRows) {
	    			ILaunch job = m_tableModel.jobAtRow(row);
	        		elements.add(job.getData().getApplicationItem().getID());
	    		}
	    	}
    	}
    	
    	m_currentSelection = new StructuredSelection(elements);
    	for(ISelectionChangedListener listener : m_listeners) {
    		SelectionChangedEvent event = new SelectionChangedEvent(this, m_currentSelection);
    		listener.selectionChanged(event);
    	}
    }

    /**
     * Calls the required methods to layout the GUI components in the panel.
     */
    private void X_layoutGUI() {
        setLayout( new BorderLayout());
        m_jtTasks.setBackground( Color.white);
        add( new JScrollPane( m_jtTasks), BorderLayout.CENTER);
        // Together with the listener added in the constructor, every selection change both informs
        // the job model and recomputes action state.
        m_jtTasks.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                X_onSelectionChanged();
            }
        });
    }


    /**
     * Adds the specified jobs to the model.
     *
     * @param jobs  a collection of <code>ILaunch</code> instances to add.
     */
    private void X_addJobsToModel(Collection<ILaunch> jobs) {
        // Insertion events from the model reach the tableChanged override, which may move the
        // selection to the last row.
        m_tableModel.addJobs(jobs);
    }


    /**
     * Removes the specified jobs from the model.
     *
     * @param jobs  a collection of <code>ILaunch</code> instances to remove.
     */
    private void X_removeJobsFromModel(Collection<ILaunch> jobs) {
        // Keeps the selection on jobs that survive the removal, or moves it to a neighbour. For
        // example, with rows 0 to 4 where rows 2 and 3 are selected and both are removed, the job
        // at row 4 is chosen and ends up selected at row 2. With rows 3 and 4 selected and
        // removed, there is no row 5, so the scan walks back from row 4 to the first job not being
        // removed, here row 2.
        int[] selectedRows = m_jtTasks.getSelectedRows();
        HashSet<ILaunch> jobsToSelect = null;

        // Do we need to handle any selections?
        if ((selectedRows.length > 0) && (jobs.size() < m_tableModel.getRowCount())) {
            int maxSelectedRow = -1;
            jobsToSelect = new HashSet<ILaunch>();

            // Collect the currently selected jobs
            for (int rowNum : selectedRows) {
                maxSelectedRow = Math.max(maxSelectedRow, rowNum);
                jobsToSelect.add(m_tableModel.jobAtRow(rowNum));
            }

            // Set up list of selected jobs that won't be removed
            jobsToSelect.removeAll(jobs);
            if (jobsToSelect.size() == 0) {
                // Just select the first job after the selected rows (or before if there isn't one
                // after)
                if (maxSelectedRow+1 < m_tableModel.getRowCount()) {
                    jobsToSelect.add(m_tableModel.jobAtRow(maxSelectedRow+1));
                }
                else {
                    for (int row = maxSelectedRow; row >= 0; --row) {
                        ILaunch job = m_tableModel.jobAtRow(row);
                        if (!jobs.contains(job)) {
                            jobsToSelect.add(job);
                            break;
                        }
                    }
                }
            }
        }

        // Remove the jobs from the table
        m_tableModel.removeJobs(jobs);

        // Reselect any previously selected jobs
        if (jobsToSelect != null) {
            ListSelectionModel selModel = m_jtTasks.getSelectionModel();
            for (ILaunch j : jobsToSelect) {
                for (int rowNum = 0; rowNum < m_tableModel.getRowCount(); ++rowNum) {
                    // Matches by identity rather than equals. addSelectionInterval adds to the
                    // existing selection instead of replacing it.
                    if (m_tableModel.jobAtRow(rowNum) == j) {
                        selModel.addSelectionInterval(rowNum, rowNum);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * The same action instance is used by the popup menu and by X_onSelectionChanged, so it shares
     * their enabled state.
     */
    public IAction getRunEllipsisAction() {
    	return m_runEllipsisAction;
    }
	
	public IAction getReRunFailuresAction() {
		return m_rerunAction;
	}

}
