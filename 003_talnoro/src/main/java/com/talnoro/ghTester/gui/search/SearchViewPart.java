/*
 * Builds a search view that lets the user switch between several search tasks, follow the
 * displayed task's progress and act on its results. The outer view owns the shared task list model
 * and a toolbar, and listens to that model so that additions and removals point the inner
 * SearchPanel at a suitable task. SearchPanel shows one task at a time and subscribes to that
 * task's search engine only while the task is displayed. It refreshes its label and the shared
 * Stop and Select buttons through buildState. Double-clicking a result passes the result's
 * project-relative path to every registered SearchDockableListener. createPartControl has to run
 * before any method that uses the panel, since the panel is created there.
 */
package com.talnoro.ghTester.gui.search;

import com.talnoro.eclipse.swt.widgets.Button;
import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.ghTester.search.SearchEngineEvent;
import com.talnoro.ghTester.search.SearchEngineListener;
import com.talnoro.utils.GeneralUtils;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.eclipse.core.resources.IResource;

/**
 * The SearchViewPart is the search view that shows search progress and
 * search results. Multiple search tasks are supported; the TaskMenu class
 * is responsible for the search tasks' dropdown menu.
 *   
 * Very little functionality referring to the form is performed in here, since
 * the class acts as manager for multiple searches.
 * 
 * {@link SearchPanel}
 * 
 */
public class SearchViewPart extends ViewPart implements SearchTaskModelListener {
	
	public static final String ID    = "com.talnoro.ghtester.gui.search";
	public static final String LABEL = "Search";
	public static final String PATH  = "com/talnoro/ghTester/images/ZoomIn16.gif";
	public static final String DESCRIPTION = "";

	private static ImageIcon s_stopIcon           = GeneralUtils.getIcon("com/talnoro/ghTester/images/stop.gif");
	private static ImageIcon s_removeCurrentIcon  = GeneralUtils.getIcon("com/talnoro/ghTester/images/removecurrent.gif");
	private static ImageIcon s_removeAllIcon      = GeneralUtils.getIcon("com/talnoro/ghTester/images/removeall.gif");
	private static ImageIcon s_lockIcon           = GeneralUtils.getIcon("com/talnoro/ghTester/images/lock.gif");
	private static ImageIcon s_searchIcon         = GeneralUtils.getIcon(PATH);

	/**
	 * These buttons are shared by the toolbar and SearchPanel, which enables and disables Stop and
	 * Select from its task state.
	 */
	private final Button m_jbStop           = new Button(s_stopIcon);	
	private final Button m_jbRemoveCurrent  = new Button(s_removeCurrentIcon);	
	private final Button m_jbRemoveAll      = new Button(s_removeAllIcon);
	private final Button m_jbSelectTask     = new Button(s_searchIcon);

	
	
	// Actions
	private ActionListener m_stopAction;
	private ActionListener m_removeCurrentAction;
	private ActionListener m_removeAllAction;
	private MouseListener  m_selectTaskAction;
	
	private SearchPanel m_searchPanel;
	
	/**
	 * Registered as listened-to model only at the end of createPartControl, so tasks added earlier
	 * are not auto-selected.
	 */
	private final DefaultSearchTaskListModel m_tasks = new DefaultSearchTaskListModel();

	/**
	 * Holds SearchDockableListener instances; addSearchDockableListener rejects duplicates, so
	 * each listener is notified at most once per event.
	 */
	private final ArrayList m_listeners = new ArrayList();
	
	
	
	/**
	 * Constructor.
	 */
	public SearchViewPart() {
		super();
	}

	public void createPartControl(JPanel parent) {
		// Both start disabled; buildState turns Stop on while the displayed task searches and
		// Select on once any task exists.
		m_jbStop.setEnabled(false);
		m_jbSelectTask.setEnabled(false);
		
		m_jbSelectTask.setToolTipText("Select");
		m_jbStop.setToolTipText("Stop");
		m_jbRemoveCurrent.setToolTipText("Remove current");
		m_jbRemoveAll.setToolTipText("Remove all completed");
		
		m_searchPanel = new SearchPanel();
		
		CommandBar toolbar = new CommandBar();
		toolbar.setFloatable(false);
		
		toolbar.add(m_jbSelectTask);
		toolbar.addSeparator();
		toolbar.add(m_jbStop);
		toolbar.add(m_jbRemoveCurrent);
		toolbar.add(m_jbRemoveAll);

		parent.setLayout(new BorderLayout());

		parent.add(m_searchPanel, BorderLayout.CENTER);
		parent.add(toolbar, BorderLayout.NORTH);
		
		// The action closures read m_searchPanel only when clicked, but it must already exist by
		// then, so wiring follows its creation.
		X_setButtonActions();
		
		m_tasks.addSearchTaskModelListener(this);
	}	

	public void addSearchDockableListener(SearchDockableListener sdl) {
		if (! m_listeners.contains(sdl))
			m_listeners.add(sdl);
	}
	
	public void removeSearchDockableListener(SearchDockableListener sdl) {
		m_listeners.remove(sdl);
	}
	
	public void clearDockableFrame() {		
		// Removal happens before buildState so the Select button state reflects the reduced task
		// count.
		m_tasks.removeAllTerminated();
		m_searchPanel.buildState();
	}
	

	
	public void switchToTask(SearchTask task) {
		m_searchPanel.setSearchTask(task);
	}
	
	public DefaultSearchTaskListModel getTasks() {
		return m_tasks;
	}

	// Search Task Model Listener methods
	@Override
	public void modelChanged(SearchTaskModelEvent stme) {
		// TASKS_ADDED is an add event; the newest task is the last entry in the event's array and becomes
		// the displayed one.
		if (stme.getID() == SearchTaskModelEvent.TASKS_ADDED) {
			// If it is an added event, select the task last added
			m_searchPanel.setSearchTask(stme.getSearchTasks()[stme.getSearchTasks().length - 1]);
		}

		// Only matters when the displayed task is among those removed; otherwise the loop finds no
		// match and the view is left alone.
		if (stme.getID() == SearchTaskModelEvent.TASKS_REMOVED) {
			// If the removed task is the task currently selected either show another task or clear the results
			if (m_tasks.getTaskCount() == 0) {
				m_searchPanel.setSearchTask(null);
			} else {				
				// Retrieve the task list and index list: task at index position i is that removed 
				SearchTask[] tasks = stme.getSearchTasks();
				int[ ] indexes     = stme.getIndexes();
				
				// For the removed displayed task at event index k, the task now at k is shown if
				// getTaskAt returns one; otherwise the task at k - 1; otherwise nothing. Example:
				// tasks A, B, C with C at index 2 displayed and removed: if index 2 yields no
				// task, B at index 1 is shown.
				for (int i1 = 0; i1 < tasks.length; i1++) {
					if (tasks[i1] == m_searchPanel.getSearchTask()) {
						if (m_tasks.getTaskAt(indexes[i1]) != null) {
							m_searchPanel.setSearchTask(m_tasks.getTaskAt(indexes[i1]));
							break;
						} else {
							if (indexes[i1] - 1 >= 0) {
								m_searchPanel.setSearchTask(m_tasks.getTaskAt(indexes[i1] - 1));
								break;
							} else {
								m_searchPanel.setSearchTask(null);
								break;
							}
						}
					}
				}				
			}
		}
	}

	
	private void X_firePathSelected(String path) {
		// Listeners are notified in the order they were added.
		Iterator i = m_listeners.iterator();
		
		while(i.hasNext()) {
			((SearchDockableListener) i.next()).resultPathSelected(path);
		}
	}
	
	private boolean X_someTasksAreTerminated() {
		// Returns true at the first task whose engine is not searching; an empty model gives
		// false.
		for (int i = 0; i < m_tasks.getTaskCount(); i ++) {
			SearchTask task = m_tasks.getTaskAt(i);
			
			if (! task.getSearchEngine().isSearching()) {
				return true;
			}
		}
		
		return false;
	}
	
	private void X_setButtonActions() {		
		m_stopAction       = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Stop affects only the displayed task, not the others still running.
				if (m_searchPanel.getSearchTask() != null) {
					m_searchPanel.getSearchTask().getSearchEngine().terminate();
				}
			}
		};
		
		m_removeCurrentAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (m_searchPanel.getSearchTask() != null) {
					JList list = m_searchPanel.getList(); 
					// -1 means no row is selected, so a click with no selection does nothing.
					if (list.getSelectedIndex() != -1) {
						// Remove the selected item
						SearchModel model = m_searchPanel.getSearchTask().getModel();				
						// Removes from the displayed task's own model, so other tasks keep their
						// results.
						model.remove(list.getSelectedIndex());
						m_searchPanel.buildState();
					}
				}
			}
		};
		
		m_removeAllAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (m_searchPanel.getSearchTask() != null) {
					SearchModel model = m_searchPanel.getSearchTask().getModel();				
					// Clears every result of the displayed task, whether or not its search has
					// finished.
					model.removeAllElements();				
					m_searchPanel.buildState();
				}
			}
		};
		
		m_selectTaskAction = new MouseAdapter() {			
			public void mouseClicked(MouseEvent mce) {
				// Swing mouse listeners still receive clicks on a disabled button, so the enabled
				// check keeps the menu closed when there are no tasks.
				if (SwingUtilities.isLeftMouseButton(mce) && m_jbSelectTask.isEnabled()) {
					// Rebuilt on each click so names, result counts and the checked entry are
					// current.
					TaskMenu menu = new TaskMenu();					
					menu.getPopupMenu().show(m_jbSelectTask, mce.getX(), mce.getY());
				}
			}
		};
			
		m_jbRemoveAll.addActionListener(m_removeAllAction);
		m_jbRemoveCurrent.addActionListener(m_removeCurrentAction);
		m_jbStop.addActionListener(m_stopAction);
		m_jbSelectTask.addMouseListener(m_selectTaskAction);
	}

	// Menu for the Task selection button
	private class TaskMenu extends JMenu {
		public TaskMenu() {
			super("Tasks");
			X_buildMenu();
		}
		
		private void X_buildMenu() {
			for (int i = 0; i < m_tasks.getTaskCount(); i ++) {
				// Add a TaskMenuItem for each task
				SearchTask task = m_tasks.getTaskAt(i);
				TaskMenuItem item = new TaskMenuItem(task);
				
				// Identity comparison marks the displayed task as the checked entry.
				if (m_searchPanel.getSearchTask() == task) {
					item.setSelected(true);
				}
				
				add(item);
			}
			
			// The separator always precedes the clear entry, even when the task list is empty.
			addSeparator();
			
			JMenuItem clearTerminated = new JMenuItem("Clear completed searches");
			clearTerminated.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					clearDockableFrame();
				}				
			});
			
			add(clearTerminated);
		}
	}
	
	// Menu item representing a task in the Task selection menu
	private class TaskMenuItem extends JCheckBoxMenuItem {
		private final SearchTask m_task;
		
		public TaskMenuItem(SearchTask task) {
			super(s_searchIcon);
			// Example label: a task named "Find foo" with 3 results reads "Find foo - 3 results.".
			setText(task.getName() + " - " + task.getModel().size() + " results.");
			m_task = task;
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Selecting an already displayed task does nothing, because setSearchTask
					// ignores the same task.
					m_searchPanel.setSearchTask(m_task);
				}				
			});
		}
		
		public SearchTask getTask() {
			return m_task;
		}
	}
	
	
	private class SearchPanel extends JPanel implements SearchEngineListener {
		private final JProgressBar          m_progress     = new JProgressBar();
		private final JList                 m_jlResults    = new JList();
		private final JLabel                m_jlTaskName   = new JLabel();
		
		private JScrollPane                 m_scrollPane;
		
		private SearchTask m_task;
		
		public SearchPanel() {
			this(null);
		}
		
		public SearchPanel(SearchTask task) {
			// Defaults
			m_jlResults.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			m_jlResults.setCellRenderer(new SearchListCellRenderer());
			
			// Drag'n'Drop
			m_jlResults.setDragEnabled(true);

			// Drops onto the list are refused and only copy is offered as a drag action.
			m_jlResults.setTransferHandler(new TransferHandler() {
				public boolean canImport(JComponent comp,
						DataFlavor[] transferFlavors) {
					return false;
				}
				
				public int getSourceActions(JComponent component) {
					return COPY;
				}
				
				protected Transferable createTransferable(JComponent component) {
					return super.createTransferable(component);
				}
				
			});
			
			X_layoutGUI();
			
			// From the no-arg constructor this passes null while m_task is already null, so the
			// identity check skips everything and the list keeps its initial empty model.
			setSearchTask(task);
			
			m_jlResults.addMouseListener(new MouseAdapter () {
				public void mouseClicked(MouseEvent mce) {
					// Only a left double-click opens a result; single clicks just select.
					if (SwingUtilities.isLeftMouseButton(mce) && mce.getClickCount() == 2) {
						int index = m_jlResults.locationToIndex(mce.getPoint());
						
						if (index != -1) {
							// Assumes every element of the task's model is an IResource; any other
							// element type makes this cast fail.
							IResource resource = (IResource) m_jlResults.getModel().getElementAt(index);
							
							if (resource != null) {
								X_firePathSelected(resource.getProjectRelativePath().toString());
							}
						}
					}
					
					super.mouseClicked(mce);
				}
			});
		}
		
		/**
		 * Engine events may arrive off the Swing thread; buildState moves the widget refresh onto
		 * it.
		 */
		@Override
		public void actionPerformed(SearchEngineEvent see) {
			// search terminated
			if (see.getType() == SearchEngineEvent.ENGINE_STOPPED) {
				m_progress.setIndeterminate(false);
			}
			// search started
			if (see.getType() == SearchEngineEvent.ENGINE_STARTED) {
				m_progress.setIndeterminate(true);
			}

			buildState();
		}
		
		public void setSearchTask(SearchTask task) {
			// Proceed only if it is different from the actual task
			if (m_task != task) {				
				// Remove the old task listener
				if (m_task != null) {
					// Detaching stops the old engine's events from updating the panel after it is
					// no longer shown.
					m_task.getSearchEngine().removeSearchEngineListener(this);
				}	
				
				m_task = task;
				
				if (m_task != null) {
					// Progress state is taken from the engine directly, since start and stop
					// events sent before subscribing are not seen.
					if (m_task.getSearchEngine().isSearching()) {
						m_progress.setIndeterminate(true);
					} else {
						m_progress.setIndeterminate(false);
					}
					
					m_task.getSearchEngine().addSearchEngineListener(this);
					buildState();
					
					m_jlResults.setModel(task.getModel());
				} else {
					// With no task, the label, Stop button and list are reset; the Select button
					// is left as it was.
					m_jlTaskName.setText("");
					m_jbStop.setEnabled(false);
					m_jlResults.setModel(new DefaultListModel());
				}
			}
		}	
		
		public SearchTask getSearchTask() {
			return m_task;
		}
		
		public JList getList() {
			return m_jlResults;
		}
		
		protected void doBuildState() {
			if (m_task != null) {
				if (m_task.getSearchEngine().isSearching()) {
					m_jlTaskName.setText("<searching> " + m_task.getName());
					m_jbStop.setEnabled(true);
				} else {
					m_jlTaskName.setText("<completed> " + m_task.getName());
					m_jbStop.setEnabled(false);
				}
				
				// Example: a finished task "Find foo" with 3 results shows "<completed> Find foo -
				// 3 Results".
				m_jlTaskName.setText(m_jlTaskName.getText() + " - " + m_task.getModel().getSize() + " Results");
			}
			
			// Depends only on the shared task count, so it runs even when no task is displayed.
			m_jbSelectTask.setEnabled(m_tasks.getTaskCount() > 0);
		}
		
		protected final void buildState() {
			// Swing widgets must be changed on the event dispatch thread; from other threads the
			// refresh is queued and reads task state when it runs.
			if (EventQueue.isDispatchThread()) {
				doBuildState();
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						doBuildState();
					}
				});
			}		
		}
		
		private void X_layoutGUI() {
			m_scrollPane = new JScrollPane(m_jlResults);
			// Both scrollbars are always shown, so the layout does not shift as results arrive.
			m_scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			m_scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			m_scrollPane.setBorder(BorderFactory.createEmptyBorder());
			m_scrollPane.setAutoscrolls(true);
			
			m_jlResults.setBorder(BorderFactory.createEmptyBorder());
			
			// Top panel
			JPanel topPanel = new JPanel(new BorderLayout());
			m_jlTaskName.setFont(new Font("System", Font.PLAIN, 11));
			topPanel.add(m_jlTaskName, BorderLayout.WEST);
			
			setLayout(new BorderLayout());
			setBorder(BorderFactory.createEtchedBorder());
			
			add(topPanel, BorderLayout.NORTH);
			add(m_scrollPane, BorderLayout.CENTER);
			// The progress bar runs indeterminate while the displayed task is searching.
			add(m_progress, BorderLayout.SOUTH);
		}
	}
}
