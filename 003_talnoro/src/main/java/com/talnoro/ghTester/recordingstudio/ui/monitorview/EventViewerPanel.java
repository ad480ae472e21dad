/*
 * Shows recorded monitor events in a sortable, filterable Swing table, with a message viewer for
 * the selected event underneath. processEvent wraps each incoming monitor event as a
 * RecordingStudioEvent, passes it to a preprocessor chosen by transport type, and adds it to the
 * shared event list. A FilterList and a SortedList over that list feed an EventTableModel. The
 * filter combines the per-column filters with the workbench monitor selection, and the table
 * format can gain promoted-field columns. Table selection changes go to the registered
 * EventSelectionListeners, one of which reloads the message viewer. While filters change, the
 * isHandlingFilterOperation flag holds back selection events and auto-scrolling, and dispose
 * detaches the list and listener chain.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.matchers.CompositeMatcherEditor;
import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.matchers.MatcherEditor;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;
import ca.odell.glazedlists.util.concurrent.Lock;
import ca.odell.glazedlists.util.concurrent.ReadWriteLock;

import com.talnoro.a3.a3GUI.MessageExpansionLevel;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.config.Config;
import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IActions;
import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.eclipse.ui.IPerspectiveDescriptor;
import com.talnoro.eclipse.ui.IPerspectiveListener;
import com.talnoro.eclipse.ui.ISelectionListener;
import com.talnoro.eclipse.ui.IViewPart;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchPart;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.JDBCMonitorEvent;
import com.talnoro.eventmonitor.JDBCResultProperties;
import com.talnoro.eventmonitor.JDBCUnmaskedMonitorEvent;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.fieldactions.masking.DataMaskConstants;
import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.CorrelationStore;
import com.talnoro.ghTester.recordingstudio.model.EventField;
import com.talnoro.ghTester.recordingstudio.model.EventFieldProvider;
import com.talnoro.ghTester.recordingstudio.model.EventSelectionListener;
import com.talnoro.ghTester.recordingstudio.model.EventSelectionProvider;
import com.talnoro.ghTester.recordingstudio.model.MessageSequencer;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioJob;
import com.talnoro.ghTester.recordingstudio.model.Resolver;
import com.talnoro.ghTester.recordingstudio.model.ResolverFactory;
import com.talnoro.ghTester.recordingstudio.ui.eventview.MessageViewer;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.MonitorStateModelIdProperties;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.preprocess.RecordedEventPreprocessors;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardExtensionFactory;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.search.RsMonitorSearchSource;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleContainer;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.lang.Visitor;
import com.talnoro.lang.Visitors;
import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemSource;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.schema.dataMasking.gui.wizard.LaunchDataMaskWizardAction;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.NewItemDialog;
import com.talnoro.utils.genericGUI.table.ColumnModelRestorer;
import com.talnoro.utils.genericGUI.table.RowHeader;
import com.google.common.base.Predicate;
import com.jidesoft.action.CommandBar;
import com.jidesoft.swing.JideButton;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.lang.ObjectUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Displays the events coming from a monitor
 *
 */

public class EventViewerPanel
extends JPanel
implements RecordingStudioJob.EventProcessor, RowHeader.RowHeaderValueProvider, EventSelectionProvider, IPerspectiveListener, EventFieldProvider, SearchSourceGuiHelper, GuideAccessibleContainer {
	/**
	 * Config key under which saveState writes the divider position and restoreState reads it back.
	 */
	private static final String SPLIT_LOCATION_ATTR = "splitLocation";
	private final JSplitPane m_splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	/**
	 * Source list of every recorded event. The filtered and sorted lists below are views over it,
	 * so an index into this list is not a table row (selectEvent does the mapping).
	 */
	private final EventList<RecordingStudioEvent> m_allEvents;
	/**
	 * The order of this view is the order of the table rows. Its read/write lock guards the
	 * selection reads and the writes below.
	 */
	private final SortedList<RecordingStudioEvent> m_shownEvents;
	/**
	 * Holds only the events that pass both the column filters and the monitor-selection filter.
	 */
	private final FilterList<RecordingStudioEvent> m_filteredEvents;
	private final PromotableFieldTableFormat<RecordingStudioEvent> m_tableFormat;
	private final EventTableModel<RecordingStudioEvent> m_tableModel;
	private final EventMonitorTable m_eventTable;
	private final TableComparatorChooser<RecordingStudioEvent> m_tableSorter;
	/**
	 * Per-column string filters keyed by model column. They also carry the hide-used-events switch
	 * and decide the header "*" marker.
	 */
	private final MultiColumnFilterMatcherEditor m_filters;
	private final MessageViewer m_messageViewer;
	private final Action m_scrollLockAction;
	/**
	 * Insertion-ordered, so listeners are called in the order they registered. All access
	 * synchronizes on the set itself.
	 */
	private final Set<EventSelectionListener> m_selectionListeners = new LinkedHashSet<EventSelectionListener>();
	/**
	 * Extra context-menu actions keyed by group number. X_showPopup shows the groups in ascending
	 * numeric order, each after a separator.
	 */
	private final Map<Integer, List<MenuActionByType>> m_menuActions = new HashMap<Integer, List<MenuActionByType>>();
	private AbstractAction m_promoteAction;
	private AbstractAction m_promotePermanentAction;

	private AbstractAction m_addDataMaskAction;

	private final Project m_project;
	private final MessageModificationsStore m_modificationsStore;
	private final IWorkbenchWindow m_workbenchWindow;
	private final JLabel m_numberOfEvents = new JLabel();
	private FilterLabelUpdater labelUpdater;
	private ShowFinderPanelAction showFinderPanelAction;
	/**
	 * Set while a filter is added or removed. The list-selection listener then fires no selection
	 * change, and the table-model listener does not auto-select inserted rows, during the burst of
	 * list events this causes.
	 */
	private final AtomicBoolean isHandlingFilterOperation = new AtomicBoolean();
	private JideButton m_promoteButton;
	private JideButton m_promotePermanentButton;
	private JideButton m_addDataMaskButton;

	/**
	 * Create an event table for the given monitor.
	 *
	 * @param scrollLockAction the scroll lock action
	 */
	public EventViewerPanel(final EventList<RecordingStudioEvent> events, final Action scrollLockAction, MonitorStateModelIdProperties idProperties, Project project, MessageModificationsStore modificationsStore, final IWorkbenchPage page) {
		// Members
		this.m_scrollLockAction = scrollLockAction;
		this.m_project = project;
		this.m_allEvents = events;
		this.m_modificationsStore = modificationsStore;
		this.m_workbenchWindow = page.getWorkbenchWindow();
		// The format is given the full event list, while the table model built below reads the
		// sorted view.
		m_tableFormat = new PromotableFieldTableFormat<RecordingStudioEvent>( idProperties, events );
		// Must be created before X_createEventListFilters runs on the next line, because that
		// method puts m_filters into the composite matcher.
		m_filters = new MultiColumnFilterMatcherEditor(m_tableFormat);
		m_filteredEvents = new FilterList<RecordingStudioEvent>(events, X_createEventListFilters(page));
		// With a null comparator the rows keep the filtered-list order until the
		// TableComparatorChooser installed below sets a comparator from a header click.
		m_shownEvents = new SortedList<RecordingStudioEvent>(m_filteredEvents, null);
		m_tableModel = new EventTableModel<RecordingStudioEvent>(m_shownEvents, m_tableFormat);
		m_eventTable = new EventMonitorTable(m_tableModel, idProperties);
		// Drag and copy from the table work on the shown, sorted events.
		m_eventTable.setTransferHandler(new EventTableTransferHandler(m_shownEvents, this, this.m_project, this.m_modificationsStore));

		// The renderer and width setup address columns 0 to 4 by index, so the format must already
		// offer at least five columns here.
		X_setDefaultHeaderRenderer(m_eventTable, m_tableFormat);
		X_setRenderers();
		X_setColumnWidths();
		// Adds three pixels to the look-and-feel row height.
		m_eventTable.setRowHeight(m_eventTable.getRowHeight() + 3);
		// Sorting is done by the SortedList, not by a JTable row sorter. MULTIPLE_COLUMN_KEYBOARD
		// lets several header columns combine into one sort.
		m_tableSorter = TableComparatorChooser.install(m_eventTable, m_shownEvents, TableComparatorChooser.MULTIPLE_COLUMN_KEYBOARD);
		// The viewer is given an expansion level that always reports depth 1.
		this.m_messageViewer = new MessageViewer(this.m_project, new MessageExpansionLevel() {
			@Override
			public int getDepth() {
				return 1;
			}},
			modificationsStore,
			this);
		GuideAccessibles.setGuideAccessibleContainerName(this.m_messageViewer, "messageviewer");
		// This is the first listener in the set, so it runs before any listener added later. It
		// reacts only to primary selection changes, pushing the primary selected row into the
		// message viewer and logging any EventMonitorException without rethrowing it.
		this.addEventSelectionListener(new EventSelectionListener() {
				@Override
				public void selectionChanged(boolean primarySelectionChanged, RecordingStudioEvent[] selectedEvents, Resolver<Recordable> resolver) {
					if (primarySelectionChanged) {
						try {
							EventViewerPanel.this.m_messageViewer.setSelection(getPrimarySelection(), m_project);
						} catch (EventMonitorException ex) {
							Logger.getLogger(EventViewerPanel.class.getName()).log(Level.WARNING, null, ex);
						}
					}
				}
		} );
		// The actions must exist before X_layoutPanel wraps them in buttons. The buttons must
		// exist before X_installListeners, whose listeners enable the actions.
		X_createActions();
		X_layoutPanel();
        // The updater registers itself with the page's selection service. The refresh on the next
        // lines sets the label text now instead of waiting for the first change.
        this.labelUpdater = new FilterLabelUpdater(page);
		X_installListeners(labelUpdater);
		labelUpdater.refresh();
	}

	/**
	 * Builds the matcher for m_filteredEvents. CompositeMatcherEditor's default mode is AND, so an
	 * event must pass the column filters and the monitor filter. The monitor filter listens to
	 * page selections, so the list refilters when the monitor selection changes.
	 */
	private MatcherEditor<RecordingStudioEvent> X_createEventListFilters(IWorkbenchPage page) {
		MonitorSelectionMatcherEditor monitorFilter = new MonitorSelectionMatcherEditor();
		page.addSelectionListener(monitorFilter);
		EventList<MatcherEditor<RecordingStudioEvent>> matchers = new BasicEventList<>(2);
		matchers.add(this.m_filters);
		matchers.add(monitorFilter);
		return new CompositeMatcherEditor<>(matchers);
	}

	/**
	 * Wraps the header renderer that is already installed, so the header keeps its look. It
	 * replaces the value with the format's header name and appends " *" when the column has an
	 * aggregated filter with at least one enabled matcher; a header "X" then reads "X *". The
	 * tooltip is set only when the delegate returns a JComponent.
	 */
	private void X_setDefaultHeaderRenderer(final EventMonitorTable table, final PromotableFieldTableFormat<RecordingStudioEvent> format) {
		final TableCellRenderer delegate = table.getTableHeader().getDefaultRenderer();
		table.getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected,
					final boolean hasFocus, final int row, final int column) {
				value = format.getHeaderName(column, value);
				Matcher<?> matcher = m_filters.getMatcher(column);
				if( matcher instanceof AggregatedStringMatcher ) {
					if( ((AggregatedStringMatcher) matcher).hasEnabledMatcher() ) {
						// if there is an enabled matcher, add this marker to indicate that
						value = value + " *";
					}
				}
				Component rval = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if( rval instanceof JComponent ) {
					((JComponent) rval).setToolTipText(format.getHeaderToolTipText(column));
				}
				return rval;
			}
		});
	}

	/**
	 * Reset the selection.
	 */
	public void resetSelection() {
		// Pushes the current primary selection into the viewer again without notifying the other
		// selection listeners. A failure is logged, not thrown.
		try {
			this.m_messageViewer.setSelection(getPrimarySelection(), this.m_project);
		} catch (final EventMonitorException e) {
			Logger.getLogger(EventViewerPanel.class.getName()).log(Level.WARNING, null, e);
		}
	}

	/**
	 * Get the a promotable field tag support
	 *
	 * @param project
	 *            The project where new fields with promoted tags will be added
	 * @return
	 */
	public RecordingStudioEventTagSupport createTagSupport(Project project) {
		// Each call returns a new support object over this panel's table format, so promoted tags
		// end up in the same column set the table shows.
		return new PromotableFieldTagSupport(this.m_tableFormat, project);
	}

	public EventMonitorTable getEventTable() {
		return m_eventTable;
	}

	public EventList<RecordingStudioEvent> getShownEvents() {
		return m_shownEvents;
	}

	protected ShowFinderPanelAction getShowFinderPanelAction() {
		return showFinderPanelAction;
	}

	/**
	 * Tears down the Glazed Lists chain from the top view downward and detaches the label updater
	 * from the full list and the filter editor, then uninstalls the table model and the sorter.
	 */
	public void dispose() {

		this.m_shownEvents.dispose();
		this.m_filteredEvents.dispose();
		this.m_allEvents.removeListEventListener(labelUpdater);

		this.m_tableModel.dispose();
		this.m_tableSorter.dispose();
		this.m_filters.removeMatcherEditorListener(labelUpdater);
	}

	/**
	 * By default, show all events that aren't used in a test. This method
	 * allows showing all events.
	 *
	 * @param flag
	 *            If true then the event viewer will show all events, otherwise
	 *            it will only show the events that haven't been used.
	 */
	public void setShowUsedEvents(final boolean flag) {
		// Inverted because the filter's flag means "hide used events": passing true turns hiding
		// off.
		this.m_filters.setFilterUsedEvents(!flag);
	}

	public void setUseReceivedTimestamp(final boolean useReceived) {
		this.m_tableFormat.setUseReceivedTimestamp(useReceived);
		// Time cells are computed through the format, so every row must repaint. A data-changed
		// event is enough because the columns stay the same.
		this.m_tableModel.fireTableDataChanged();
	}

	/**
	 * Add an action to the popup menu.
	 *
	 * @param group
	 *            the group to add it to
	 * @param messagesAction
	 *            the action to add
	 * @param types
	 *            the actions types that the action should be added for
	 */
	public void addContextMenuAction(final int group, final Action messagesAction, final String... types) {
		// Creates a group's list on first use. Adding the same action twice to a group shows it
		// twice, and passing no types makes the action apply to every event type (see shouldAdd).
		if (!this.m_menuActions.containsKey(group)) {
			this.m_menuActions.put(group, new ArrayList<MenuActionByType>());
		}

		this.m_menuActions.get(group).add(new MenuActionByType(messagesAction, types));
	}

	public void promoteField(final RecordedEventField field, final boolean perm) {
		// Takes the same path as the promote toolbar buttons, including the name-clash prompt and
		// the repeating-element alternative.
		X_promoteField(field, perm);
	}

	public void saveState(final Config config) {
		config.set(SPLIT_LOCATION_ATTR, m_splitPane.getDividerLocation());
	}

	/**
	 * Restore the split pane divider location from the saved config, or
	 * centre the divider if none was saved.
	 *
	 * @param config
	 *            The config to restore from
	 */
	public void restoreState(final Config config) {
		// -1 means nothing was saved. In that case the divider goes to the proportional midpoint
		// instead of a pixel position.
		final int dividerLocation = config.getInt(SPLIT_LOCATION_ATTR, -1);
		if (dividerLocation != -1) {
			m_splitPane.setDividerLocation(dividerLocation);
		} else {
		  m_splitPane.setDividerLocation(0.5);
		}
	}

	void addEvent(final RecordingStudioEvent event) {
		// Glazed Lists transformed lists share one lock with their source, so this write lock also
		// keeps out readers of m_allEvents and of the filtered list.
		final ReadWriteLock lock = this.m_shownEvents.getReadWriteLock();
		final Lock writeLock = lock.writeLock();
		writeLock.lock();
		try {
			// The add goes through the sorted view and its filter into the source list. An event
			// that fails the current filters is stored but not shown.
			this.m_shownEvents.add(event);
		} finally {
			writeLock.unlock();
		}
	}

	public void addAllEvents(final Collection<? extends RecordingStudioEvent> events) {
		final ReadWriteLock lock = this.m_shownEvents.getReadWriteLock();
		final Lock writeLock = lock.writeLock();
		writeLock.lock();
		try {
			this.m_shownEvents.addAll(events);
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Clears through the shown view under the same shared write lock as addEvent.
	 */
	public void removeAllEvents() {
		final ReadWriteLock lock = this.m_shownEvents.getReadWriteLock();
		final Lock writeLock = lock.writeLock();
		writeLock.lock();
		try {
			this.m_shownEvents.clear();
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public void processEvent(String monitorId, final UnmaskedMonitorEvent event) {
		// A JDBC event flagged as additional results creates no new row. It only refreshes the
		// viewer's SQL results and clears the caches of one matching event.
		if(event instanceof JDBCUnmaskedMonitorEvent && ((JDBCUnmaskedMonitorEvent) event).isAdditionalResults()) {
			// additional column data has arrived for the same SQL event.

			// 1. refresh the sql results tab of the message viewer if there's an event currently selected
			m_messageViewer.refreshSqlResults();

			// 2. uncache the monitor result of the event so that the
			// Monitor Result field reflects the updated sql data.
			ListIterator<RecordingStudioEvent> it = m_allEvents.listIterator();
			while (it.hasNext()) {
				RecordingStudioEvent rsEvent = it.next();
				JDBCResultProperties p = RecordingStudioEvent.getResultProperties(rsEvent);
				if( p != null ) {
					String statementID = p.getStatementId();
					if (statementID.equals(((JDBCMonitorEvent) event).getResultProperties().getStatementId())) {
						rsEvent.clearCaches();
						return;
					}
				}
			}

			// Additional results whose statement id matches no recorded event are dropped.
			return;
		}

		// Each event gets the next sequence number the sequencer gives for its monitor id, plus
		// the current wall-clock time as its received time.
		RecordingStudioEvent rsEvent = new RecordingStudioEvent(
								MessageSequencer.INSTANCE.next(monitorId),
								System.currentTimeMillis(),
								monitorId,
								event,
								this.m_project,
								this.m_modificationsStore);

		// Runs before addEvent, so the preprocessor sees the event before it reaches the list and
		// the table.
		doPreprocessing(monitorId, rsEvent);

		addEvent(rsEvent);
	}

	/**
	 * Calls any preprocessors that want to be in control before the worker displays the event.
	 * @param monitorId
	 * @param event
	 */
	private void doPreprocessing(String monitorId, RecordingStudioEvent event) {
		// Resolves monitor id, then recordable, then the transport id of the masked message node,
		// then the physical transport type, then the registered preprocessor. A null at any step
		// ends the method without preprocessing. A new cached resolver is built for every event.
		Resolver<Recordable> resolver = ResolverFactory.createCachedResolver(ResolverFactory.createRecordableResolver(this.m_project));
		Recordable recordable = resolver.resolve(monitorId);
		if( recordable != null ) {
			String transportId = event.getMaskedA3MsgNode(false).getTransportID();

			if( transportId != null ) {
				String transportType = EditableResourceManagerUtils.getPhysicalTypeUsingLogicalID(this.m_project, transportId);
				if( transportType != null ) {
					RecordedEventPreprocessors.RecordedEventPreprocessor processor = RecordedEventPreprocessors.getInstance().getProcessor(transportType);
					if( processor != null ) {
						processor.preProcessEvent(this.m_project, monitorId, transportId, event);
					}
				}
			}
		}
	}

	@Override
	public Object getRowHeaderValue(final int rowIndex) {
		// rowIndex is a view row and is converted to a model row before the lookup. Used events
		// show the tick icon; all others show an empty string.
		RecordingStudioEvent row = this.m_tableModel.getElementAt(m_eventTable.convertRowIndexToModel(rowIndex));
		if (row.isUsed()) {
			return GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/tick.gif");
		}
		return "";
	}

	@Override
	public final void addEventSelectionListener(final EventSelectionListener l) {
		// Duplicates are ignored, so a listener registered twice is still called once per change.
		synchronized (this.m_selectionListeners) {
			if (!this.m_selectionListeners.contains(l)) {
				this.m_selectionListeners.add(l);
			}
		}
	}

	@Override
	public final void removeEventSelectionListener(final EventSelectionListener l) {
		synchronized (this.m_selectionListeners) {
			this.m_selectionListeners.remove(l);
		}
	}

	/**
	 * @see com.talnoro.ghTester.recordingstudio.model.EventSelectionProvider#getPrimarySelection()
	 */
	@Override
	public RecordingStudioEvent getPrimarySelection() {
		// The read lock keeps the list from shrinking between the range check and the lookup. A
		// selection left over after rows were filtered or cleared can point past the end, and then
		// null is returned, as it is when nothing is selected.
		this.m_shownEvents.getReadWriteLock().readLock().lock();
		try {
			final int index = this.m_eventTable.getSelectedRow();
			if ((index < 0) || (index >= this.m_tableModel.getRowCount())) {
				return null;
			}
			return this.m_tableModel.getElementAt(index);
		} finally {
			this.m_shownEvents.getReadWriteLock().readLock().unlock();
		}
	}

	/**
	 * @see com.talnoro.ghTester.recordingstudio.model.EventSelectionProvider#getSelection()
	 */
	@Override
	public RecordingStudioEvent[] getSelection() {
		this.m_shownEvents.getReadWriteLock().readLock().lock();
		try {
			// Selected indexes at or beyond the current row count are dropped. For a selection {2,
			// 5, 9} with 6 rows, the result holds the events of rows 2 and 5.
			final int[] indexes = this.m_eventTable.getSelectedRows();
			final List<Integer> temp = new ArrayList<Integer>();
			final int currentModelSize = this.m_tableModel.getRowCount();
			for (final int index : indexes) {
				if (index < currentModelSize) {
					temp.add(index);
				}
			}

			final RecordingStudioEvent[] ret = new RecordingStudioEvent[temp.size()];
			for (int i = 0; i < temp.size(); ++i) {
				ret[i] = this.m_tableModel.getElementAt(temp.get(i));
			}

			return ret;
		} finally {
			this.m_shownEvents.getReadWriteLock().readLock().unlock();
		}
	}

	/**
	 * Returns true as soon as any in-range selected row matches. An empty selection returns false.
	 */
	public boolean hasSelection(Matcher<RecordingStudioEvent> instance) {
		Lock lock = this.m_shownEvents.getReadWriteLock().readLock();
		lock.lock();
		try {
			final int size = this.m_tableModel.getRowCount();
			for(int index : this.m_eventTable.getSelectedRows()) {
				if(index < size && instance.matches(this.m_tableModel.getElementAt(index))) {
					return true;
				}
			}

			return false;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Starting pixel widths for the five leading columns. Promoted columns added later are sized
	 * by X_autoSizeColumn.
	 */
	private void X_setColumnWidths() {
		this.m_eventTable.getColumnModel().getColumn(0).setPreferredWidth(30);
		this.m_eventTable.getColumnModel().getColumn(1).setPreferredWidth(40);
		this.m_eventTable.getColumnModel().getColumn(2).setPreferredWidth(80);
		this.m_eventTable.getColumnModel().getColumn(3).setPreferredWidth(100);
		this.m_eventTable.getColumnModel().getColumn(4).setPreferredWidth(150);
	}

	private void X_createActions() {
		// Both promote actions start disabled. The message_tree_selection listener enables them
		// once the viewer has a tree selection, and each promotes every selected path that has a
		// non-null path.
		this.m_promoteAction = new AbstractAction(GHMessages.EventViewerPanel_promoField, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/columninsert.gif")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				for (final RecordedEventField field : EventViewerPanel.this.m_messageViewer.getSelectedPaths()) {
					if (field.getPath() != null) {
						X_promoteField(field, false);
					}
				}
			}
		};
		this.m_promoteAction.setEnabled(false);

		this.m_promotePermanentAction = new AbstractAction(GHMessages.EventViewerPanel_promoFieldPermant, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/columninsert.gif")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				for (final RecordedEventField field : EventViewerPanel.this.m_messageViewer.getSelectedPaths()) {
					if (field.getPath() != null) {
						X_promoteField(field, true);
					}
				}
			}
		};
		this.m_promotePermanentAction.setEnabled(false);

		this.m_addDataMaskAction = new AbstractAction(GHMessages.EventViewerPanel_addDataMask, DataMaskConstants.ICON) {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Only the first selected path's node goes to the data-mask wizard. The action is
				// enabled only when canLaunch accepts the selected nodes.
				LaunchDataMaskWizardAction action = new LaunchDataMaskWizardAction(m_messageViewer, EventViewerPanel.this.m_messageViewer.getSelectedPaths().get(0).getNode(), m_project, EventViewerPanel.this);
				action.actionPerformed(null);
			}
		};
		this.m_addDataMaskAction.setEnabled(false);
	}

	private void X_promoteField(RecordedEventField field, final boolean perm) {
		// The clash handler prompts in this panel's window for a new name. The visitor lets the
		// format offer an all-occurrences path for a repeating element. The table is refreshed
		// only when promoteField returns true.
		PromotableFieldTableFormat.PromotedFieldNameClashHandler<RecordingStudioEvent> clashHandler = new PromptForNewNameClashHandler(GeneralGUIUtils.getWindowForParent(this));
		Visitor<Visitor<List<IPathSegment>>> isRepeatingCandidate = X_isCandidateRepeatingElement(field);
		if (this.m_tableFormat.promoteField(field, clashHandler, perm, isRepeatingCandidate)) {
			X_updateGui();
		}
	}

	/**
	 * Promote a number of fields. The handler will be called before promoting
	 * each field. If the clash handler wants to cancel any further processing,
	 * it can throw the {@link OperationCanceledException}
	 *
	 * @param fields
	 * @param perm
	 *            should the field be promoted permanently
	 * @param clashHandler
	 *            the clash handler to use
	 */
	public void promoteAll(Collection<RecordedEventField> fields, boolean perm,
			final PromotableFieldTableFormat.PromotedFieldNameClashHandler<RecordingStudioEvent> clashHandler,
			IProgressMonitor monitor) {
		// Unlike single promotion, this passes a null-object visitor, so no repeating-element
		// alternative is offered, and it refreshes the table once instead of once per field. Each
		// field adds one unit of progress. On cancel the fields promoted so far stay, the table is
		// refreshed, and OperationCanceledException is thrown. A null monitor is allowed.
		for (RecordedEventField field : fields) {
			this.m_tableFormat.promoteField(field, clashHandler, perm,
					Visitors.<Visitor<List<IPathSegment>>>nullObject());
			if (monitor != null) {
				monitor.worked(1);
				if (monitor.isCanceled()) {
					monitor.subTask(GHMessages.EventViewerPanel_updatingTable1);
					X_updateGui();
					throw new OperationCanceledException();
				}
			}
		}

		if (monitor != null) {
			monitor.subTask(GHMessages.EventViewerPanel_updatingTable2);
		}

		X_updateGui();
	}

	private void X_updateGui() {
		// promoteAll can run off the event dispatch thread, so the Swing work is posted there. On
		// the EDT it runs at once. Either way the model is refreshed with no deleted columns, then
		// the last column is auto-sized.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					X_refreshModel(new int[0]);
					X_autoSizeColumn(m_eventTable.convertColumnIndexToView(m_eventTable.getColumnCount() - 1));
				}
			});
		} else {
			X_refreshModel(new int[0]);
			X_autoSizeColumn(m_eventTable.convertColumnIndexToView(m_eventTable.getColumnCount() - 1));
		}
	}

	private Visitor<Visitor<List<IPathSegment>>> X_isCandidateRepeatingElement(final RecordedEventField field) {
		// The visitor builds a path in which every non-unique segment becomes "all occurrences".
		// It offers this path only when the path differs from the field's own path, or when a
		// repeating sibling follows.
		return new Visitor<Visitor<List<IPathSegment>>>() {

			// Climbs from the field's node to the root, comparing each node's name with its
			// immediate next sibling only. A same-named sibling that comes earlier, or that is not
			// adjacent, is not found.
			private boolean X_hasRepeatingFollowing() {
				MessageFieldNode node = field.getNode();
				while (node != null) {
					MessageFieldNode sibling = node.getNextSibling();
					if (sibling != null && ObjectUtils.equals(node.getName(), sibling.getName())) {
						return true;
					}

					node = node.getParent();
				}

				return false;
			}

			@Override
			public void visit(Visitor<List<IPathSegment>> visited) {
				List<IPathSegment> alternative = new PathBuilder(field.getPath())
						.allOccurrences((Predicate) PathBuilder.Where.NotUnique).build();

				// a unique path maps to itself, so only offer the alternative if it differs or a repeating sibling follows
				if(!alternative.equals(field.getPath()) || X_hasRepeatingFollowing()) {
					visited.visit(alternative);
				}
			}
		};
	}

	/**
	 * The width is the header text width plus 16. If any row has a non-blank value, it is the
	 * larger of that and the first such value's rendered width plus 6, capped at 200. With a 50 px
	 * header and a 170 px value the width is max(66, 176) = 176; a 250 px value gives 256, capped
	 * to 200.
	 */
	private void X_autoSizeColumn(final int columnIndex) {
		final String newColName = this.m_tableFormat.getColumnName(columnIndex);
		int colWidth = X_getTextWidth(this.m_eventTable.getTableHeader(), newColName) + 16;

		final String newColFirstValue = X_getFirstNonNullValue(columnIndex);

		// Add some padding
		if ((newColFirstValue != null) && !newColFirstValue.trim().equals("")) {
			// Row 0's renderer is used only to get a component whose font measures the value text.
			final TableCellRenderer renderer = this.m_eventTable.getCellRenderer(0, columnIndex);
			final Component comp = renderer.getTableCellRendererComponent(this.m_eventTable, newColFirstValue, false, false,
					0, columnIndex);
			colWidth = Math.max(colWidth, X_getTextWidth(comp, newColFirstValue) + 6);
		}
		final TableColumn column = this.m_eventTable.getColumnModel().getColumn(columnIndex);
		column.setPreferredWidth(colWidth < 200 ? colWidth : 200); // arbitrary upper
		// limit of 200
		// px
	}

	private int X_getTextWidth(final Component component, final String text) {
		final FontMetrics metrics = component.getFontMetrics(component.getFont());
		return metrics.stringWidth(text);
	}

	/**
	 * Scans rows from the top and stops at the first value that is non-null and not blank after
	 * trimming. Returns null when every value is null or blank, so the caller uses the header
	 * width alone.
	 */
	private String X_getFirstNonNullValue(final int columnIndex) {
		String ret = null;
		for (int row = 0; (ret == null) && (row < this.m_eventTable.getRowCount()); ++row) {
			final Object value = this.m_eventTable.getValueAt(row, columnIndex);
			if (value != null) {
				ret = String.valueOf(value);
				if (ret.trim().equals("")) {
					ret = null;
				}
			}
		}
		return ret;
	}

	/**
	 * Rebuild the table structure after the columns have changed, keeping the
	 * column layout (minus the deleted columns) and the current selection.
	 */
	private void X_refreshModel(final int[] deletedCols) {
		// The viewer state and the selected cell are read before fireTableStructureChanged, which
		// rebuilds the column model. Custom renderers and saved widths are lost then, so they are
		// re-applied afterwards.
		final boolean hadSelectedNode = this.m_messageViewer.hasSelectedNode();

		final int selectedRow = this.m_eventTable.getSelectedRow();
		final int selectedCol = this.m_eventTable.getSelectedColumn();

		ColumnModelRestorer restorer = ColumnModelRestorer.fromTable(m_eventTable);
		this.m_tableModel.fireTableStructureChanged();
		X_setRenderers();

		// Puts back the saved column order and widths, leaving out the columns listed in
		// deletedCols.
		restorer.restore(m_eventTable, deletedCols);

		this.m_eventTable.changeSelection(selectedRow, selectedCol, false, false);

		// If the viewer had a node selected, a primary change is fired so the viewer reloads
		// against the rebuilt columns.
		if (hadSelectedNode) {
			X_fireSelectionChanged(true);
		}
	}

	/**
	 * Sets a right-aligned default renderer on column 0 and the action-type, time and source
	 * renderers on columns 1 to 3. X_refreshModel calls this again after each structure change
	 * because the columns are recreated.
	 */
	private void X_setRenderers() {
		final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		this.m_eventTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		this.m_eventTable.getColumnModel().getColumn(1).setCellRenderer(new ActionTypeCellRenderer());
		this.m_eventTable.getColumnModel().getColumn(2).setCellRenderer(new TimeCellRenderer());
		this.m_eventTable.getColumnModel().getColumn(3).setCellRenderer(new SourceCellRenderer());
	}

	private void X_layoutPanel() {
		setLayout(new BorderLayout());
		m_splitPane.setOneTouchExpandable(true);
		m_splitPane.setDividerSize(8);
		JScrollPane jsp = new JScrollPane(this.m_eventTable);
		jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Installs a row header 20 pixels wide whose values come from getRowHeaderValue.
		RowHeader.install(m_eventTable, this, jsp, 20 );
		// Columns keep their preferred widths, and the horizontal
		// scroll bar appears when they overflow.
		this.m_eventTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.m_numberOfEvents.setBorder(BorderFactory.createEmptyBorder(1,1,1,0));

		// One column filling the width. The event-count label takes its preferred
		// height, and the table fills the rest.
		JPanel tablePanel = new JPanel(new TableLayout(new double[][] {{TableLayout.FILL},{TableLayout.PREFERRED,TableLayout.FILL}}));
		tablePanel.add(m_numberOfEvents, "0,0");
		tablePanel.add(jsp, "0,1");
		this.m_splitPane.add(tablePanel);

        // Toolbar order: expand and collapse, a separator, promote, promote permanently, then add
        // data mask.
        final CommandBar buttons = new CommandBar();

		m_promoteButton = new JideButton(this.m_promoteAction);
		m_promotePermanentButton = new JideButton(this.m_promotePermanentAction);
		buttons.add(this.m_messageViewer.getExpandAction());
		buttons.add(this.m_messageViewer.getCollapseAction());
		buttons.addSeparator();
		buttons.add(this.m_promoteButton);
		buttons.add(this.m_promotePermanentButton);

		m_addDataMaskButton = new JideButton(this.m_addDataMaskAction);
		buttons.add(m_addDataMaskButton);

		JPanel previewPanel = new JPanel(new BorderLayout());
		previewPanel.add(buttons, BorderLayout.NORTH);
		previewPanel.add(m_messageViewer, BorderLayout.CENTER);

		JComponent bottomComponent = new JPanel(new BorderLayout());
		bottomComponent.add(previewPanel, BorderLayout.CENTER);

		final JCheckBox searchHeaderCheckBox = new JCheckBox(GHMessages.EventViewerPanel_searchHeader);
		final JCheckBox regexCheckBox = new JCheckBox(GHMessages.EventViewerPanel_regex);
		final AbstractButton addFilterButton = new JButton(GHMessages.EventViewerPanel_applyAsFilter);
		// The finder panel is hosted in the bottom component. Its search source gets both the
		// shown and the full event lists, the table and the viewer. The two check boxes and the
		// apply-as-filter button go both to the source and to the finder as extra controls.
		showFinderPanelAction = new ShowFinderPanelAction(bottomComponent,
				new RsMonitorSearchSource(this.m_shownEvents, this.m_allEvents, this.m_eventTable, this, this.m_messageViewer,
						searchHeaderCheckBox, regexCheckBox, addFilterButton),
				new JComponent[] { searchHeaderCheckBox, regexCheckBox, addFilterButton });

		this.m_splitPane.add(bottomComponent);
		add(m_splitPane, BorderLayout.CENTER);


	}

	private void X_installListeners(FilterLabelUpdater labelUpdater) {
		// The new value is the array of selected tree nodes, or null when none is selected.
		// Expand, collapse and both promote actions follow that; the data-mask action also needs
		// canLaunch to accept the nodes.
		this.m_messageViewer.addPropertyChangeListener("message_tree_selection", new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent e) {
				final boolean hasSelection = e.getNewValue() != null;
				EventViewerPanel.this.m_messageViewer.getExpandAction().setEnabled(hasSelection);
				EventViewerPanel.this.m_messageViewer.getCollapseAction().setEnabled(hasSelection);
				EventViewerPanel.this.m_promoteAction.setEnabled(hasSelection);
				EventViewerPanel.this.m_promotePermanentAction.setEnabled(hasSelection);

				EventViewerPanel.this.m_addDataMaskAction.setEnabled(LaunchDataMaskWizardAction.canLaunch((MessageFieldNode[]) e.getNewValue()) );
			}
		});

		// Skips the intermediate events of a selection drag. The change is fired as non-primary,
		// which the viewer listener ignores, unless the selection became empty, because
		// X_fireSelectionChanged makes an empty selection primary.
		this.m_eventTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e) {
				if(e.getValueIsAdjusting()) {
					return;
				}

				if(!EventViewerPanel.this.isHandlingFilterOperation.get()) {
					X_fireSelectionChanged(false);
				}
			}
		});

		// The popup trigger is checked on both press and release because, in Swing, platforms
		// differ in which mouse event is the trigger.
		this.m_eventTable.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				X_showPopup(m_eventTable.getTableHeader(), e);
			}

			@Override
			public void mouseReleased(final MouseEvent e) {
				X_showPopup(m_eventTable.getTableHeader(), e);
			}
		});

		this.m_eventTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				X_showPopup(m_eventTable, e);
			}

			@Override
			public void mouseReleased(final MouseEvent e) {
				// A release that opens no popup counts as a primary selection: the viewer reloads
				// and scroll lock is switched on.
				if (X_showPopup(m_eventTable, e) == false) {
					X_fireSelectionChanged(true);
				}
			}
		});

		// Auto-follow: when scroll lock is off and no filter operation is running, each insert
		// selects and scrolls to its last row. If rows 0 to 9 exist and a row is inserted at 10,
		// row 10 is selected. This selection fires only a non-primary change, so scroll lock stays
		// off and following continues.
		this.m_eventTable.getModel().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(final TableModelEvent evt) {
				if (EventViewerPanel.this.m_scrollLockAction.isChecked()
						|| ((evt.getType() != TableModelEvent.INSERT)
								|| isHandlingFilterOperation.get())) {
					return;
				}

				final int lastRow = evt.getLastRow();
				// Posted to the event queue so the table has processed the insert before the row
				// is selected.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						EventViewerPanel.this.m_eventTable.setRowSelectionInterval(lastRow, lastRow);
						GeneralGUIUtils.scrollToRowAndColumn(EventViewerPanel.this.m_eventTable, lastRow, EventViewerPanel.this.m_eventTable.getSelectedColumn());
					}
				});
			}
		});

		// With no workbench window, perspective changes are not watched and caches are never
		// dropped by perspectiveChanged.
		if(this.m_workbenchWindow != null) {
			this.m_workbenchWindow.addPerspectiveListener( this );
		}

		X_installKeyActions();

		// The label updater's page-selection registration is made in its own constructor.
		this.m_allEvents.addListEventListener(labelUpdater);
		this.m_shownEvents.addListEventListener(labelUpdater);
		this.m_filters.addMatcherEditorListener(labelUpdater);
	}

	private boolean X_showPopup( Component parent, final MouseEvent e) {
		// Returns false when the event is not a popup trigger, so the release handler treats it as
		// a plain click instead.
		if (e.isPopupTrigger() == false) {
			return false;
		}

		final List<RecordingStudioEvent> selectedEvents = new ArrayList<RecordingStudioEvent>();
		for (final int index : this.m_eventTable.getSelectedRows()) {
			selectedEvents.add(this.m_tableModel.getElementAt(index));
		}

		final JPopupMenu popup = new JPopupMenu();

		X_addDefaultActions(e, popup, selectedEvents);

		// Now add all the extended actions.
		final List<Integer> groups = new ArrayList<Integer>(this.m_menuActions.keySet());
		java.util.Collections.sort(groups);
		for (final Integer group : groups) {
			if (MenuActionByType.shouldAdd(this.m_menuActions.get(group), selectedEvents)) {
				popup.addSeparator();

				for (final MenuActionByType actionToAdd : this.m_menuActions.get(group)) {
					// A Swing component can have only one parent, so adding a menu item to the
					// popup removes it from the temporary JMenu. Index 0 therefore always holds
					// the next item, repeated once per original item.
					IMenuCreator menuCreator = actionToAdd.m_action.getMenuCreator();
					if ( menuCreator != null) {
						JMenu menu = new JMenu();
						menuCreator.fill(menu);
                        int itemCount = menu.getItemCount();
                        for (int i=0; i<itemCount; i++){
                            popup.add(menu.getItem(0));
                        }
					} else {
						popup.add(IActions.adapt(new JMenuItem(), actionToAdd.m_action));
					}
				}
			}
		}

		popup.show(parent, e.getPoint().x, e.getPoint().y);
		return true;
	}

	private void X_addDefaultActions(final MouseEvent e, final JPopupMenu popup,
			final List<RecordingStudioEvent> selectedEvents) {
		// The column under the mouse, converted to a model index. Every column action in this menu
		// uses it.
		final int modelColumn = m_eventTable.convertColumnIndexToModel(m_eventTable.columnAtPoint(e.getPoint()));
		final javax.swing.Action filter = new AbstractAction(GHMessages.EventViewerPanel_filter) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				X_editFilter(modelColumn);
			}
		};

		final javax.swing.Action removeFilter = new AbstractAction(GHMessages.EventViewerPanel_removeFilter) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				X_removeFilter(modelColumn);
			}
		};
		removeFilter.setEnabled(canEnableRemoveFilterAction(modelColumn));

		final javax.swing.Action demote = new AbstractAction(GHMessages.EventViewerPanel_demote) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				X_demoteColumn(modelColumn, false);
			}
		};
		// Demote, demote permanently and rename apply only to promoted columns.
		demote.setEnabled(this.m_tableFormat.isPromotedColumn(modelColumn));

		final javax.swing.Action demotePermanent = new AbstractAction(GHMessages.EventViewerPanel_demotePermanent) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				X_demoteColumn(modelColumn, true);
			}
		};
		demotePermanent.setEnabled(this.m_tableFormat.isPromotedColumn(modelColumn));

		final javax.swing.Action renameField = new AbstractAction(GHMessages.EventViewerPanel_rename) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final String newName = X_getNewName(m_tableFormat.getColumnName(modelColumn));
				// A null name means the rename dialog was cancelled, and nothing changes.
				if (newName != null) {
					X_renameColumn(modelColumn, newName);
				}
			}
		};
		renameField.setEnabled(this.m_tableFormat.isPromotedColumn(modelColumn));

		popup.add(filter);
		popup.add(removeFilter);
		popup.add(demote);
		popup.add(demotePermanent);
		popup.add(renameField);

		X_addJumpToActions(popup, selectedEvents);
	}

	/**
	 * For an aggregated matcher, removal is offered only when one of its matchers is enabled. Any
	 * other matcher falls back to whether the column is filtered at all.
	 */
	private boolean canEnableRemoveFilterAction(int modelColumn) {
		Matcher<?> matcher = m_filters.getMatcher(modelColumn);
		if( matcher instanceof AggregatedStringMatcher ) {
			return ((AggregatedStringMatcher) matcher).hasEnabledMatcher();
		} else {
			return m_filters.columnIsFiltered(modelColumn);
		}
	}

	private void X_addJumpToActions(final JPopupMenu popup,
			final List<RecordingStudioEvent> selectedEvents) {
		// Jump-to is offered only when exactly one event is selected. The actions capture the
		// list, so they act on the event that was selected when the popup opened.
		if (selectedEvents.size() != 1) {
			return;
		}

		final JMenu jumpToSubmenu = new JMenu(GHMessages.EventViewerPanel_jumpTo);
		final javax.swing.Action previousAction = new AbstractAction(GHMessages.EventViewerPanel_previousMessage) {

			@Override
			public void actionPerformed(final ActionEvent e) {
				X_jumpToCorrelatedMessage(selectedEvents.get(0), false);
			}
		};
		jumpToSubmenu.add(previousAction);
		final javax.swing.Action nextAction = new AbstractAction(GHMessages.EventViewerPanel_nextMessage) {

			@Override
			public void actionPerformed(final ActionEvent e) {
				X_jumpToCorrelatedMessage(selectedEvents.get(0), true);
			}
		};
		jumpToSubmenu.add(nextAction);

		popup.addSeparator();
		popup.add(jumpToSubmenu);
	}

	private void X_jumpToCorrelatedMessage(final RecordingStudioEvent selectedEvent, final boolean iterateForward) {
		final int eventIndex = X_searchForCorrelatedMessage(selectedEvent, iterateForward);
		// The index refers to m_allEvents, which is what selectEvent expects. -1 shows a
		// no-message-found dialog.
		if (eventIndex != -1) {
			selectEvent(eventIndex);
		} else {
			GeneralGUIUtils.showOkDialog(m_eventTable, GHMessages.EventViewerPanel_noMessageFound);
		}
	}

	public List<RecordingStudioEvent> getAllEvents() {
		// A read-only wrapper over the live list, not a copy.
		return Collections.unmodifiableList(this.m_allEvents);
	}

	private int X_searchForCorrelatedMessage(final RecordingStudioEvent selected, final boolean iterateForward) {
		// Copies the full list under the read lock, then sorts the copy by the active time
		// provider, so correlation follows time order whatever the table's sort or filter.
		final Lock lock = this.m_allEvents.getReadWriteLock()
				.readLock();
		final List<RecordingStudioEvent> events;
		lock.lock();
		try {
			events = new ArrayList<RecordingStudioEvent>(this.m_allEvents);
		} finally {
			lock.unlock();
		}

		Collections.sort(events, getTimeProvider());

		final CorrelationStore<RecordingStudioEvent> store = new CorrelationStore<RecordingStudioEvent>(RecordingStudioWizardExtensionFactory
				.createTransportTypeProvider(this.m_project));
		final int indexOf = events.indexOf(selected);
		final ListIterator<RecordingStudioEvent> it;
		// Forward: removes the selected event and everything before it, puts the selected event
		// into the store, and walks the later events. Backward: removes the selected event and
		// everything after it, then walks the earlier events nearest first.
		if (iterateForward) {
			events.subList(0, indexOf + 1).clear();
			it = events.listIterator(0);
			store.put(selected, selected);
		} else {
			events.subList(indexOf, events.size()).clear();
			it = events.listIterator(events.size());
		}

		// Forward returns the first later event whose store lookup is the selected event itself.
		// Backward adds each earlier event to the store and returns the first event that the store
		// then gives for the selected event. Both tests use identity, and the index returned is
		// the event's position in the unsorted m_allEvents.
		while (iterateForward ? it.hasNext() : it.hasPrevious()) {
			if (iterateForward) {
				final RecordingStudioEvent event = it.next();
				if (selected == store.get(event)) {
					return this.m_allEvents.indexOf(event);
				}
			} else {
				final RecordingStudioEvent event = it.previous();
				store.put(event, event);
				if (event == store.get(selected)) {
					return this.m_allEvents.indexOf(event);
				}
			}
		}

		return -1;
	}

	/**
	 * Opens a dialog pre-filled with the old name, with the current promoted field names as its
	 * filter. Returns null when the dialog is cancelled.
	 */
	private String X_getNewName(final String oldName) {
		final BannerPanel.BannerBuilder bb = new BannerPanel.BannerBuilder();
		bb.title(GHMessages.EventViewerPanel_renameField);
		bb.text(MessageFormat.format(GHMessages.EventViewerPanel_enterANewName, oldName));

		final NewItemDialog.NewItemDialogBuilder b = new NewItemDialog.NewItemDialogBuilder(GHMessages.EventViewerPanel_rename);
		b.bannerBuilder(bb);
		b.filter(X_getPromotedFieldNames());
		b.parent(this.m_eventTable);
		b.text(oldName);

		final NewItemDialog dialog = b.build();
		dialog.setVisible(true);
		if (!dialog.wasCancelled()) {
			return dialog.getNodeName();
		}

		return null;
	}

	private Set<String> X_getPromotedFieldNames() {
		// Collected into a set, so duplicate field names collapse to one entry.
		final Set<String> names = new HashSet<String>();
		for (final EventField field : this.m_tableFormat.getPromotedFields()) {
			names.add(field.getFieldName());
		}
		return names;
	}

	private void X_editFilter(final int modelColumn) {
		// The editor starts from the column's current matcher. On OK the entry is added to the
		// recent-entries list first, then validated, and the dialog closes only when every enabled
		// string compiles.
		final MultipleStringMatcherEditor multiStringMatcherEditor = new MultipleStringMatcherEditor(this.m_filters.getMatcher(modelColumn));
		JPanel editorPanel = new JPanel();
		new ColumnFilterEditor(this.m_tableFormat.getColumnName(modelColumn), multiStringMatcherEditor).layoutPanel(editorPanel);

		final GHGenericDialog dialog = new GHGenericDialog(null,
				GHMessages.EventViewerPanel_setFilter, GHGenericDialog.OK_CANCEL, true) {
			@Override
			protected void onOK() {
				multiStringMatcherEditor.addToMruList();
				if (validateUserInput(multiStringMatcherEditor.getNonEmptyMatchers(), this)) {
				    super.onOK();
				}
			}
		};
		dialog.getContentPane().add(editorPanel, BorderLayout.CENTER);
		dialog.pack();
		dialog.setVisible(true);

		// On acceptance the column's filter is replaced by an aggregate of the non-empty matchers.
		// The flag is set around the change so the list events it causes do not auto-select or
		// fire selection changes.
		if (!dialog.wasCancelled()) {
		    this.isHandlingFilterOperation.set(true);
		    try {
		    	this.m_filters.addFilter(modelColumn, new AggregatedStringMatcher(multiStringMatcherEditor.getNonEmptyMatchers()));
		    } finally {
		    	this.isHandlingFilterOperation.set(false);
		    }
		}
	}

	/**
	 * Compiles the string of every enabled matcher as a regular expression and skips disabled
	 * ones. Each syntax error becomes a warning whose source prints the matcher string. With "a(b"
	 * and "x.*" both enabled, one problem is shown and false is returned.
	 */
	private boolean validateUserInput(StringMatcher[] matchers, Dialog parent) {
		ProblemsModel model = new ProblemsModel();
		for( final StringMatcher matcher : matchers ) {
			// only interested if enabled
			if( matcher.isEnabled() ) {
				try {
					Pattern.compile(matcher.getString());
				} catch( final PatternSyntaxException ex ) {
					model.addProblem(new AbstractProblem(new ProblemSource() {

						@Override
						public String toString() {
							return matcher.getString();
						}
					}, ex.getLocalizedMessage(), ex, Problem.WARNING) {

						public String getTypeDescription() {
							return ex.getLocalizedMessage();
						}
					});
				}
			}
		}

		if( model.getCount() > 0 ) {
			DefaultProblemsDialog dialog = new DefaultProblemsDialog(parent,
					GHMessages.EventViewerPanel_regexProblems, GHMessages.EventViewerPanel_regexSyntaxError, model, null);
			dialog.setVisible(true);

			return false;
		}
		return true;
	}

	@Override
	public void addSequenceNumberFilter(Set<Integer> sequenceNumbers) {
	    // Replaces the filter on the sequence-id column with one string matcher that accepts
	    // exactly the given numbers.
	    this.isHandlingFilterOperation.set(true);
	    try {
	    	this.m_filters.addFilter(PromotableFieldTableFormat.FixedColumnNames.SEQUENCE_ID.ordinal(), new AggregatedStringMatcher(new StringMatcher(buildMatcherString(sequenceNumbers))));
	    } finally {
	    	this.isHandlingFilterOperation.set(false);
	    }
	}

	/**
	 * Builds an alternation of anchored exact matches. {3, 17} gives "^3$|^17$", in the set's
	 * iteration order, and an empty set gives "".
	 */
	private String buildMatcherString(Set<Integer> sequenceNumbers) {
		if( sequenceNumbers.isEmpty() ) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			for( Integer number : sequenceNumbers ) {
				sb.append("^").append(number).append( "$").append("|");
			}
			// Removes the trailing "|" that the loop leaves after the last term.
			return sb.deleteCharAt(sb.length() -1).toString();
		}
	}


	private void X_removeFilter(final int modelColumn) {
		// The flag is cleared in finally, so a failing removal cannot leave selection events
		// switched off.
		this.isHandlingFilterOperation.set(true);
		try {
			m_filters.removeFilter(modelColumn);
		} finally {
			isHandlingFilterOperation.set(false);
		}
	}

	private void X_demoteColumn(final int modelColumn, final boolean perm) {
		// After the format drops the column, the filters are re-indexed for that column. The
		// layout restore then leaves the removed column out.
		this.m_tableFormat.demoteField(modelColumn, perm);
		this.m_filters.reIndexFilters(modelColumn);
		this.X_refreshModel(new int[] { modelColumn });
	}

	private void X_renameColumn(final int modelColumn, final String newName) {
		// The renamed column is passed to the layout restore like a removed one.
		this.m_tableFormat.renamePromotedField(modelColumn, newName);
		this.X_refreshModel(new int[] { modelColumn });
	}

	private void X_fireSelectionChanged(boolean isPrimarySelectionChange) {
		// A primary change switches scroll lock on, which stops auto-follow of new rows.
		if (isPrimarySelectionChange) {
			this.m_scrollLockAction.setChecked(true);
		}

		final RecordingStudioEvent[] selectedEvents = getSelection();
		// An empty selection is always reported as primary, so the viewer listener reloads with no
		// event.
		if (selectedEvents.length == 0) {
			isPrimarySelectionChange = true;
		}

		// One cached resolver is shared by every listener for this notification. Listeners run
		// while the set's lock is held and must not add or remove selection listeners inside
		// selectionChanged, since the set is being iterated.
		Resolver<Recordable> resolver = ResolverFactory.createCachedResolver(ResolverFactory.createRecordableResolver(this.m_project));
		synchronized (this.m_selectionListeners) {
			for (final EventSelectionListener l : this.m_selectionListeners) {
				l.selectionChanged(isPrimarySelectionChange, selectedEvents, resolver);
			}
		}
	}

	private void X_installKeyActions() {
		// The third argument makes these key-released strokes, so the preview updates when the
		// arrow key comes up.
		X_installSetPreviewAction(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true));

		X_installSetPreviewAction(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true));
	}

	/**
	 * If the released stroke already has a binding, its action is wrapped so it still runs before
	 * the selection fires. Otherwise a bare action is bound, using the action object itself as its
	 * map key.
	 */
	private void X_installSetPreviewAction(final KeyStroke keyStroke) {
		final InputMap im = this.m_eventTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		final ActionMap am = this.m_eventTable.getActionMap();

		final Object actionKey = im.get(keyStroke);
		if (actionKey != null) {
			final javax.swing.Action downAction = am.get(actionKey);
			am.put(actionKey, new SelectionChangedAction(downAction));
		} else {
			final javax.swing.Action previewAction = new SelectionChangedAction(null);
			im.put(keyStroke, previewAction);
			am.put(previewAction, previewAction);
		}
	}

	/**
	 * Action that runs the decorated key action, if any, and then fires a
	 * primary selection change so the preview is updated.
	 */
	private class SelectionChangedAction extends AbstractAction {
		private final javax.swing.Action m_decoratedAction;

		public SelectionChangedAction(final javax.swing.Action decoratedAction) {
			m_decoratedAction = decoratedAction;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			if (m_decoratedAction != null) {
				m_decoratedAction.actionPerformed(e);
			}

			// Always primary, so arrow-key navigation also switches scroll lock on.
			X_fireSelectionChanged(true);
		}
	}

	/**
	 * Activation needs no work; caches are dropped only on deactivation, in perspectiveChanged.
	 */
	@Override
	public void perspectiveActivated(final IWorkbenchPage page, final IPerspectiveDescriptor perspective) {
	}

	@Override
	public void perspectiveChanged(final IWorkbenchPage page, final IPerspectiveDescriptor perspective, final String changeId) {
		// Acts only on a deactivated change for the one perspective id checked here, clearing the
		// caches of every recorded event.
		if("_com.talnoro.ghTester.recordingstudio".equals(perspective.getId()) && "perspective_deactivated".equals( changeId ) ) {
			X_clearEventCache(m_allEvents);
		}
	}

	/**
	 * Besides clearing each event's caches, this closes the project's data-mask value provider and
	 * clears the table selection, so callers that need the selection must save it first.
	 */
	private void X_clearEventCache(List<RecordingStudioEvent> eventList) {
		for( RecordingStudioEvent event : eventList ) {
			event.clearCaches();
		}
		this.m_project.getDataMaskValueProvider().close();
		this.m_eventTable.clearSelection();
	}

	/**
	 * Rebuild all the recorded events.
	 */
	public void rebuildEvents(){
		X_rebuild(this.m_allEvents);
	}

	/**
	 * Rebuild the selected event.
	 */
	public void rebuildSelectedEvent(){
		X_rebuild(Collections.singletonList(getSelectedEvent()));
	}
	/**
	 * Get the selected event
	 * @return RecordingStudioEvent instance.
	 */
	public RecordingStudioEvent getSelectedEvent() {
		// Uses the first selected row directly as a model index.
		return this.m_tableModel.getElementAt(this.m_eventTable.getSelectedRow());
	}

	private void X_rebuild(List<RecordingStudioEvent> eventList){
		// Saved before X_clearEventCache clears the table selection, then restored, and a primary
		// change reloads the viewer with the rebuilt event.
		int selectedRow = m_eventTable.getSelectedRow();

		X_clearEventCache(eventList);

		// resupply the data masked values

		resupplyDataMask(eventList);


		m_eventTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
		X_fireSelectionChanged(true);
	}


	private void resupplyDataMask(List<RecordingStudioEvent> events) {
		// Masks every given event when the rule registry has any data masks; otherwise removes
		// masking from each of them.
		if( RuleCacheRegistry.getInstance().hasDataMasks() ) {
			events.forEach( RecordingStudioEvent::maskData);
		} else {
			events.forEach( RecordingStudioEvent::removeDataMask);
		}
	}

	public RecordingStudioEvent[] getAllShownEvents() {
		// A snapshot in the current sorted and filtered order.
		return this.m_shownEvents.toArray(new RecordingStudioEvent[this.m_shownEvents.size()]);
	}

	/**
	 * Multi Purpose Action for context menu actions that should
	 * only be shown/enabled for certain types of events.
	 */
	private static class MenuActionByType {
		public final Action m_action;
		private final Set<String> m_types;

		public MenuActionByType(final Action action, final String[] types) {
			m_action = action;
			// Types are copied into a set; an empty set means the action applies to every event
			// type.
			m_types = new HashSet<String>(Arrays.asList(types));
		}

		/**
		 * Return true if the supplied actions should be added to the supplied
		 * selected events
		 *
		 * @param actions
		 *            The actions to test.
		 * @param events
		 *            The events
		 * @return If any of the actions should be added then all actions should
		 *         be added so true will be returned
		 */
		public static boolean shouldAdd(final List<MenuActionByType> actions, final List<RecordingStudioEvent> events) {
			// Example: a group with one action typed {"A"}, and selected events of types "B" and
			// "A", returns true on the "A" event. With nothing selected, only an untyped action
			// makes the group show.
			if (events.isEmpty()) {
				for (final MenuActionByType action : actions) {
					if (action.m_types.isEmpty()) {
						return true;
					}
				}

				return false;
			}

			for (final RecordingStudioEvent event : events) {
				for (final MenuActionByType action : actions) {
					final Set<String> types = action.m_types;
					if (types.isEmpty() || types.contains(event.getGHTesterActionType())) {
						return true;
					}
				}
			}

			return false;
		}
	}

	/**
	 * Every list change, filter change and page selection triggers one refresh. m_isFiltering
	 * keeps its last value while the monitor configuration view is not open.
	 */
	private final class FilterLabelUpdater implements ListEventListener<RecordingStudioEvent>, MatcherEditor.Listener<RecordingStudioEvent>, ISelectionListener {
		private final IWorkbenchPage page;
		private boolean m_isFiltering;

		public FilterLabelUpdater(IWorkbenchPage page ) {
			this.page = page;
			this.page.addSelectionListener(this);
		}

		@Override
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			refresh();
		}

		@Override
		public void changedMatcher(MatcherEditor.Event<RecordingStudioEvent> event) {
			refresh();
		}

		@Override
		public void listChanged(ListEvent<RecordingStudioEvent> event) {
			refresh();
		}

		private void refresh() {
			ISelectionProvider provider = X_getMonitorSelectionProvider();
			if( provider != null ) {
				X_updateIsFiltering(provider.getSelection());
			}
			X_updateLabelText();
		}

		private void X_updateIsFiltering(ISelection selection) {
			// Counts as filtering when the monitor view has a non-empty selection or any column
			// filter exists.
			m_isFiltering = !selection.isEmpty() || m_filters.hasFilter();
		}

		private void X_updateLabelText() {
			String text;
			int filtered = m_shownEvents.size(), total = m_allEvents.size();
			// The filtered wording is used only when events exist, the counts differ and filtering
			// is on. With 7 of 20 shown and a filter active it formats 7 and 20 that way;
			// otherwise, including when total is 0, the plain wording is used.
			if( total > 0 && filtered != total && m_isFiltering ) {
				text = MessageFormat.format(GHMessages.EventViewerPanel_showingEventsFiltered, filtered, total);
			} else {
				text = MessageFormat.format( GHMessages.EventViewerPanel_showingEvents, filtered, total );
			}

			m_numberOfEvents.setText(text);
		}

		private ISelectionProvider X_getMonitorSelectionProvider() {
			// Returns null when the monitor configuration view is not open on this page.
			IViewPart view = page.findView("_com.talnoro.ghTester.recordingstudio.monitorconfigview");
			if( view != null ) {
				return view.getViewSite().getSelectionProvider();
			}

			return null;
		}
	}

	@Override
	public List<EventField> getEventFields() {
		return this.m_tableFormat.getPromotedFields();
	}

	public boolean getUseReceivedTimestamp() {
		return this.m_tableFormat.getUseReceivedTimestamp();
	}

	public RecordingStudioEvent.TimeProvider getTimeProvider() {
		// Received time uses the time recorded on arrival here; otherwise the monitor's own
		// timestamp is used. The jump-to search sorts by this too.
		if(getUseReceivedTimestamp()) {
			return RecordingStudioEvent.TimeProvider.RECORDING_STUDIO;
		} else {
			return RecordingStudioEvent.TimeProvider.MONITOR;
		}
	}

	@Override
	public void selectEvent(int eventIndex) {
		// eventIndex indexes m_allEvents. It is mapped to the event's row in the sorted view,
		// which is then selected, centred and fired as a primary change.
		int sortedIndex = this.m_shownEvents.indexOf(this.m_allEvents.get(eventIndex));
		this.m_eventTable.getSelectionModel().setSelectionInterval(sortedIndex, sortedIndex);
		GeneralGUIUtils.scrollRowToCentre(this.m_eventTable, sortedIndex);
		X_fireSelectionChanged(true);
	}

	@Override
	public void registerGuideAccessibles(RegistrationContext context) {
		// The names under which guides reach these components; expand and collapse are registered
		// through their actions.
		context.register("table", new GuideAccessible(this.m_eventTable));
		context.register("messageviewer", new GuideAccessible(this.m_messageViewer));
		context.register("eventscount", new GuideAccessible(this.m_numberOfEvents));
		context.register("adddatamask", new GuideAccessible(this.m_addDataMaskButton));
		context.register("promote", new GuideAccessible(this.m_promoteButton));
		context.register("promotepermanent", new GuideAccessible(this.m_promotePermanentButton));
		context.register("collapse", new GuideAccessible(this.m_messageViewer.getCollapseAction()));
		context.register("expand", new GuideAccessible(this.m_messageViewer.getExpandAction()));
	}

	public void clearMatchingA3MsgNodeCaches(RecordingStudioEvent matchEvent) {
		// A null event does nothing. Otherwise every event with the same monitor id and action
		// type has its caches cleared, the given event included.
		if(matchEvent != null) {
			for (RecordingStudioEvent event : this.m_allEvents) {
				if(StringUtils.equals(event.getMonitorId(), matchEvent.getMonitorId()) &&
						StringUtils.equals(event.getGHTesterActionType(), matchEvent.getGHTesterActionType())) {
					event.clearCaches();
				}
			}
		}
	}
}
