/*
 * Provides the wizard step where recorded events are assigned to operations before the recording
 * studio wizard creates resources. initialiseFromWizardContext must run first: it reads the shared
 * WizardContext attributes (project, events, modification store, event viewer, list filter) and
 * builds a filtered and sorted Glazed Lists model, the events table, the message viewer, the
 * actions and the incomplete-transaction detector. Table selection drives the message tree, the
 * name field and button enablement. The rename, browse and define-operation paths rewrite each
 * item's MonitorData, and colourMap gives rows of one operation a shared colour. validateNext and
 * next decide whether the user may leave this step and which panel follows.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.matchers.AbstractMatcherEditor;
import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.swing.EventTableModel;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.gui.NonEmptyTextField;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent.TimeProvider;
import com.talnoro.ghTester.recordingstudio.model.Resolver;
import com.talnoro.ghTester.recordingstudio.ui.eventview.MessageViewer;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizard.WizardPanels;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem.MonitorData;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.CorrelationAndRequestPairEventGrouper;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardContributionProvider;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardExtensionFactory;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.swing.ui.GHOptionPane;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.colour.ColorPool;
import com.talnoro.utils.genericGUI.textfieldvalidation.FileNameOKStrategy;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.jidesoft.swing.StyledLabel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

import org.apache.commons.lang.ObjectUtils;

@SuppressWarnings("serial")
public class OperationAssignmentWizardPanel extends WizardPanel {
	/**
	 * Pixel position of the divider between the events table and the message viewer, applied after
	 * the split pane has been added.
	 */
	private static final int INITIAL_DIVIDER_POSITION = 300;
	/**
	 * Sorted view over a FilterList over a BasicEventList; reinitialiseWizardWithItems clears and
	 * refills the items through this view.
	 */
	private SortedList<RecordingStudioWizardItem> model;

	private final JTextField operationName = new NonEmptyTextField();
	private final JButton browse = new JButton(GHMessages.OperationAssignmentWizardPanel_browse);
	private final static Icon WARNING_ICON = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/warning_32x32.png"); //$NON-NLS-1$
	private final JButton clear = new JButton(GHMessages.OperationAssignmentWizardPanel_clear);
	private final JButton rename = new JButton(GHMessages.OperationAssignmentWizardPanel_rename1);
	private final JButton definesOperation = new JButton(GHMessages.OperationAssignmentWizardPanel_defineOperation);
	private final JButton addSchema = new JButton(GHMessages.OperationAssignmentWizardPanel_addSchema);
	private final JButton addMissingEvents = new JButton(GHMessages.OperationAssignmentWizardPanel_addMissingEventsButtonText);
	private final JButton removeIncompleteEvents = new JButton(GHMessages.OperationAssignmentWizardPanel_removeEventsButtonText);
	/**
	 * One Renamer is shared by the rename button, the Enter key binding on the name field and the
	 * YES branch of validateNext.
	 */
	private final Renamer renamer = new Renamer();
	private EventsTable table;
	private MessageViewer messageViewer;
	private Project project;
	/**
	 * Maps each distinct MonitorData to a ColorPool index so that every row of one operation gets
	 * the same colour. The cell colour function adds entries lazily, maintainColourMap prunes
	 * them, and reinitialiseWizardWithItems clears them.
	 */
	private final Map<MonitorData, Integer> colourMap = new HashMap<>();
	/**
	 * Id of the operation last picked in the resource selector; browse also uses it as the
	 * selector's starting point.
	 */
	private String lastSelectedOperationId;
	/**
	 * getOrCreateOperationData binds a MonitorData to lastSelectedOperationId only while the name
	 * being applied equals this value. refreshName resets it to null on every selection change.
	 */
	private String lastSelectedOperationName;
	private final BannerBuilderProvider bannerProvider;
	private AddSchemaAction addSchemaAction = null;
	private DefinesOperationAction definesOperationAction = null;
	/**
	 * Non-null only after buildWarningPanel has run, which lets removeWarningPanel tell which top
	 * layout is showing.
	 */
	private JSplitPane splitTopBar = null;
	private IncompleteTransactionDetector detector;
	/**
	 * Built once in buildGUI and placed either directly in NORTH or at the top of splitTopBar.
	 */
	private BannerPanel builtBanner;
	
	/**
	 * Only stores the banner provider; no component exists until initialiseFromWizardContext runs.
	 */
	public OperationAssignmentWizardPanel(BannerBuilderProvider bannerProvider) {
		this.bannerProvider = bannerProvider;
		
	}

	
	/**
	 * Always true, although next can still return null for the OPERATION resource type.
	 */
	public boolean hasNext() {
	    return true;
	}
	
	/**
	 * The order of steps matters: the model must exist before the table, and the table before its
	 * colour function. The one-element holder lets the message viewer be created before
	 * AddSchemaAction exists; the action is placed into it afterwards. buildGUI creates the
	 * detector that setEnabledState reads.
	 */
	public void initialiseFromWizardContext(WizardContext context) {
		project = (Project) context.getAttribute("project");
		model = createModel(context, project);
		table = EventsTable.createOperationAssingmentTable(model, project);
		table.setCellColourFunction(new Function<Integer, PairValue<Color, Color>>() {
			private final ColorPool colourPool = ColorPool.INSTANCE;
			@Override
			public PairValue<Color, Color> apply(Integer from) {
				// The view row is converted to a model row because the table may be sorted. For
				// example, if view rows 0 and 3 map to items sharing one MonitorData, the first
				// lookup stores a new index and the second reuses it.
				final RecordingStudioWizardItem item = model.get(table.convertRowIndexToModel(from));
				MonitorData monitorData = item.getMonitorData();
				Integer colourKey = colourMap.get(monitorData);
				if (colourKey == null) {
					colourKey = getNewColourInt();
					colourMap.put(monitorData, colourKey);
				}
				
				final Color bg = colourPool.get(colourKey);
				final Color fg = GeneralGUIUtils.getForgroundForBackground(bg);
				return PairValue.of(bg, fg);
			}
		});
		MessageModificationsStore modificationStore = (MessageModificationsStore) context.getAttribute("modification.store");
		
		AddSchemaAction[] holder = new AddSchemaAction[1];
		messageViewer = RecordingStudioWizardUtils.createMessageViewer(
				project,
				(EventViewerPanel) context.getAttribute("event.viewer"),
				modificationStore,
				holder);
		
		definesOperationAction = new DefinesOperationAction(this);
		
		// The then() hook runs after a schema is added, so the tree shows the change and the
		// buttons re-evaluate their state.
		this.addSchemaAction = new AddSchemaAction(this, project, messageViewer, model, modificationStore) {
			
			@Override
			protected void then() {
				refreshTree();
				setEnabledState();
			}
		};
		holder[0] = addSchemaAction;
		this.addSchema.addActionListener(addSchemaAction);
		buildGUI();
		addListeners();
		setEnabledState();
		createKeyBindings();
		// Selects the first row only when nothing is selected and the table has rows. The
		// selection listener then fills the tree and name field and sets button state.
		if(table.getSelectedRow() == -1 && table.getRowCount() > 0) {
			table.getSelectionModel().setSelectionInterval(0, 0);
		}
	}
	@Override
	public  WizardPanel next() {
		WizardContext context = getWizardContext();
		
		if (RecordingStudioWizardUtils.getMonitorDataThatDoesNotExist(context).isEmpty()) {
			switch ((ResourceType) context.getAttribute("resource.type")) {
			// Returning null makes this the last panel for operations.
			case OPERATION:
				return null;
			case TRIGGER:
				return RecordingStudioWizardUtils.getHeaderTransformWizardPanelIfNeeded(context);
			case REQUIREMENT:
			case UNIT_TEST:
				// Requirements and unit tests go to grouping only when their data storage is a
				// dataset; otherwise the result of getHeaderTransformWizardPanelIfNeeded is
				// returned.
				if (context.getAttribute("data.storage") == DataStorageType.DATASET) {
					return context.getWizardPanelProvider().createNewPanel(WizardPanels.GROUPING_ASSIGNMENT_PANEL.name());
				}
				return RecordingStudioWizardUtils.getHeaderTransformWizardPanelIfNeeded(context);
			// Falls through into default, which returns a grouping assignment panel.
			case TEST_DATA_SET:
				context.getWizardPanelProvider().createNewPanel(WizardPanels.GROUPING_ASSIGNMENT_PANEL.name());
				// fall through
			default:
				return context.getWizardPanelProvider().createNewPanel(WizardPanels.GROUPING_ASSIGNMENT_PANEL.name());
			}
		} else {
			return context.getWizardPanelProvider().createNewPanel(WizardPanels.PARENT_ASSIGNMENT_PANEL.name());
		}
	
	}
	
	
	@Override
	public boolean validateNext(List<String> list) {
		WizardContext context = getWizardContext();
		boolean supportsUnlinked = ((ResourceType) context.getAttribute("resource.type")).supportsUnlinked();
		
		
		if(detector.getHasUnlinkedMessages() && ! supportsUnlinked){
			String errorText = GHMessages.OperationAssignmentWizardPanel_resourceCreationCannotProceedError1;
			String buttonText = GHMessages.OperationAssignmentWizardPanel_resourceCreationCannotProceedError2;
			String errorMessage = errorText;
			// The message is wrapped with the extra button text only when the detector says every
			// incomplete transaction can be fixed.
			if (detector.canFixAllIncompleteTransactions()) {
				errorMessage = MessageFormat.format(buttonText, errorText);
			}
			GHOptionPane.showMessageDialog(this, errorMessage, GHMessages.OperationAssignmentWizardPanel_recorderEvent, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Only the first selected item's name is compared; with no selection, before is null and
		// the name check is skipped.
		String before = getSelectedItems().isEmpty() ? null : getSelectedItems().get(0).getOperationName();
		if ( before != null && ! ObjectUtils.equals(before, operationName.getText())) {
			// A present result from isValid counts as a rejected name, matching Renamer.doRename.
			// Here the user can only proceed without applying the name.
			if (new FileNameOKStrategy().isValid(operationName.getText()).isPresent()) {
				
				int option =  GHOptionPane.showOptionDialog(this, GHMessages.OperationAssignmentWizardPanel_operationNameChange, 
						GHMessages.OperationAssignmentWizardPanel_recordedEvent, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);
				switch (option) {
				case JOptionPane.YES_OPTION:
					break;
				default:
					return false;
				}
				
			} else {
				final int option = GHOptionPane.showOptionDialog(this, GHMessages.OperationAssignmentWizardPanel_operationNameChangeLost, GHMessages.OperationAssignmentWizardPanel_recordEvent,
						JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);
				
				// YES renames and then falls into NO's break, so both continue; any other answer
				// blocks the wizard.
				switch (option) {
				case JOptionPane.YES_OPTION:
					renamer.doRename();
				case JOptionPane.NO_OPTION:
					break;
				default:
					return false;
				}
			}
		}
		return true;
	}
	
	private void addListeners() {
		browse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				browse();
			}
		});
		
		clear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only empties the field; items keep their MonitorData until a rename is applied.
				operationName.setText(null);
			}				
		});
		
		definesOperation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				definesOperationAction.actionPerformed(e);
				setEnabledState();
			}
		});
		
		addMissingEvents.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addMissingEvents();
				// After the events are rebuilt, the flag is cleared so validateNext no longer
				// blocks on unlinked messages.
				detector.setHasUnlinkedMessages(false);
			}			
		});
		
		removeIncompleteEvents.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeConflictingEvents();
				detector.setHasUnlinkedMessages(false);
			}			
		});

		// The tree is refreshed first so the actions hold the new selection before setEnabledState
		// reads their enablement.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				refreshTree();
				refreshName();
				setEnabledState();
			}
		});

		messageViewer.addPropertyChangeListener("message_tree_selection", new PropertyChangeListener() {
			// Holds the removal of the listener from the previously selected tree's context map.
			// It runs before attaching to the new map, so only one map is observed at a time.
			private Runnable undo = null;
			
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				definesOperationAction.setSelection(getSelectedItem(), messageViewer.getSelectedNode());
				addSchemaAction.setSelection(getSelectedItem());
				ObservableMap contextInfo = messageViewer.getSelectedTree().getContextInfo();
				if(undo != null){ undo.run(); }
				undo = new Runnable() {
					public void run() {
						contextInfo.removeListener(listener);
					}
				};
				contextInfo.addListener(listener);
				setEnabledState();
			}
			
			// When the tree's context map reports an operationName that differs from the field,
			// the user is asked whether to adopt it. invokeLater lets the current change finish
			// first. YES goes through rename.doClick, so the Renamer's validation and prompts
			// still apply.
			MapChangeListener listener = new MapChangeListener() {
				public void onChanged(Change change) {
					if("operationName".equals(change.getKey())){
						final String name = (String) change.getMap().get("operationName");
						if(!ObjectUtils.equals(name, operationName.getText())){
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									if(GHOptionPane.showOptionDialog(OperationAssignmentWizardPanel.this, MessageFormat.format(GHMessages.OperationAssignmentWizardPanel_schemaSuggested, name), GHMessages.OperationAssignmentWizardPanel_rename2, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null) == JOptionPane.YES_OPTION){
										operationName.setText(name);
										rename.doClick();
									}
								}
							});
						}
					}
					
				}
			};
		});
		
		rename.addActionListener(renamer);
	}
	
	/**
	 * The detector computes a selection without the incomplete groups, and the wizard is rebuilt
	 * from it.
	 */
	protected void removeConflictingEvents() {
		List<RecordingStudioEvent> newSelection = detector.createNewRemovalSelection();
		reinitialiseWizardWithItems(newSelection);
		
	}
	
	protected void addMissingEvents() {
		
		Collection<RecordingStudioEvent> newSelection = detector.createNewAdditionSelection();
		reinitialiseWizardWithItems(newSelection);
	}
	
	@SuppressWarnings("unchecked")
	private void reinitialiseWizardWithItems(Collection<RecordingStudioEvent> newSelection) {
		int row = table.getSelectedRow();
		RecordingStudioEvent selectedEvent = null;
		if(row != -1){
		    selectedEvent = model.get(row).getEvent().getOriginalEvent();
		}
		Collection<RecordingStudioWizardItem> items = RecordingStudioWizardUtils.createFilteredEvents(
				newSelection, 
				project, 
				(MessageModificationsStore) wizardContext.getAttribute("modification.store"), 
				(TimeProvider) wizardContext.getAttribute("event.time.provider"), 
				(AbstractMatcherEditor<Object>) wizardContext.getAttribute("event.list.filter"));
		// add filtered items
		this.model.clear();
		this.colourMap.clear();
		
		model.addAll(items);
	    wizardContext.setAttribute("events", items);
	    
	    setSelection(selectedEvent);
	    removeWarningPanel();
		
		setEnabledState();
	}
	
	/**
	 * Matches rows by equality of their original events. It falls back to row 0 when there is no
	 * remembered event or no match.
	 */
	private void setSelection(RecordingStudioEvent selectedEvent) {
		if(selectedEvent != null){
			for (RecordingStudioWizardItem item : model) {
				RecordingStudioEvent event = item.getEvent().getOriginalEvent();
				if(selectedEvent.equals(event)) {
					int row = this.model.indexOf(item);
					table.getSelectionModel().setSelectionInterval(row, row);
					return; 
				}
			}
		} 
		table.getSelectionModel().setSelectionInterval(0, 0);
	}

	/**
	 * Takes the banner out of the split pane and puts it back in NORTH. revalidate and repaint are
	 * needed because the layout changes after the panel is showing.
	 */
	private void removeWarningPanel() {
		if(splitTopBar != null){
			remove(splitTopBar);
		}
		add(builtBanner, BorderLayout.NORTH);
		this.revalidate();
		this.repaint();
	}
	
	/**
	 * Opens the selector at the last picked operation, or at the selected item's source. Only
	 * operation resources can be chosen. A confirmed choice only fills the name field; items
	 * change when a rename is applied.
	 */
	private void browse() {
		RecordingStudioWizardItem selectedItem = getSelectedItem();
		String selection = lastSelectedOperationId;
		if (selection == null) {
			selection = selectedItem.getSource();
		}
		
		Set<String> selectableType = Collections.singleton("operation_resource"); //$NON-NLS-1$
		ResourceSelector selector = RecordingStudioWizardUtils.createResourceSelector(project, this, selection, selectableType);
	
		selector.setVisible(true);

		if (!selector.wasCancelled()) {
	
			IComponentNode node = (IComponentNode) selector.getSelection().getFirstElement();
			String newId = node.getID();
			
			if (newId != null) {
				IApplicationItem operationItem = project.getApplicationModel().getItem(newId);
				lastSelectedOperationId = newId;
				lastSelectedOperationName = operationItem.getName();
				operationName.setText(lastSelectedOperationName);
			}
		}
	}
	
	private void buildGUI() {
		// In TableLayout the first array gives columns and the second gives rows; the 5 entries
		// are pixel gaps.
		JPanel namingFieldPanel = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED}}));
		namingFieldPanel.add(new JLabel(GHMessages.OperationAssignmentWizardPanel_operation), "0,0");
		namingFieldPanel.add(operationName, "2,0");
		
		JPanel namingButtonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
		namingButtonPanel.add(browse);
		namingButtonPanel.add(clear);
		namingButtonPanel.add(rename);
		
		JPanel tableEditPanel = new JPanel();
		tableEditPanel.setLayout(new TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
		tableEditPanel.add(namingFieldPanel, "0,0");
		tableEditPanel.add(namingButtonPanel, "0,2");
		tableEditPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		
		JPanel eventsPanel = new JPanel(new TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.FILL, 5, TableLayout.PREFERRED}}));
		eventsPanel.add(new JScrollPane(table), "0,0");
		eventsPanel.add(tableEditPanel, "0,2");
		
		JPanel addSchemaPanel = new JPanel();
		addSchemaPanel.setLayout(new FlowLayout(FlowLayout.TRAILING, 0, 0));
		addSchemaPanel.add(definesOperation);
		addSchemaPanel.add(addSchema);
		addSchemaPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

		JPanel viewerPanel = new JPanel(new TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.FILL, 5, TableLayout.PREFERRED}}));
		viewerPanel.add(messageViewer, "0,0");
		viewerPanel.add(addSchemaPanel, "0,2");
		
		setLayout(new BorderLayout());
		
		// The detector compares request and correlation groups of the selected events with those
		// of all events. Both lists first pass through the wizard's event filter, so hidden events
		// are not counted.
		CorrelationAndRequestPairEventGrouper grouper = new CorrelationAndRequestPairEventGrouper(RecordingStudioWizardExtensionFactory.createTransportTypeProvider(project), false);
		
		detector = new IncompleteTransactionDetector(
				grouper.group(filter(getSelectedEvents()), Functions.<RecordingStudioEvent>identity()),
				grouper.group(filter(getAllEvents()),  Functions.<RecordingStudioEvent>identity()));
		builtBanner = bannerProvider.getBannerFor(this).build();
		// The warning panel appears whenever transactions are incomplete, but the unlinked flag
		// that blocks validateNext is set only when the detector judges the selection illegal.
		if(detector.hasIncompleteTransactions() ){
			 if( ! detector.isSelectionLegal(wizardContext)){
				detector.setHasUnlinkedMessages(true);
			}
			buildWarningPanel();
		}
		else {
			add(builtBanner, BorderLayout.NORTH);
		}
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, eventsPanel, viewerPanel);
		add(split, BorderLayout.CENTER);
			
		split.setDividerLocation(INITIAL_DIVIDER_POSITION);
	}
	

	
	@SuppressWarnings("unchecked")
	private List<RecordingStudioEvent> filter(List<RecordingStudioEvent> list) {
		EventList<RecordingStudioEvent> eventList = new BasicEventList<>();
		eventList.addAll(list);
		return new FilterList<>(eventList, (AbstractMatcherEditor<RecordingStudioEvent>) wizardContext.getAttribute("event.list.filter"));
	}
	
	private void buildWarningPanel(){
		JPanel incompleteMsgWarningPanel = new JPanel();
		// The columns are a 15-pixel margin, the icon, a 15-pixel gap and the text. The rows are
		// the icon and text row, a gap, and the button row, which spans columns 1 to 3.
		incompleteMsgWarningPanel.setLayout(new TableLayout(new double[][] {
				{15, TableLayout.PREFERRED, 15, TableLayout.FILL },  //  columns 
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, }}));  //rows

		incompleteMsgWarningPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// -----------left warning icon----------------------
		JPanel iconPanel = new JPanel(new BorderLayout());
		JLabel label = new JLabel(WARNING_ICON);
		iconPanel.add(label, BorderLayout.CENTER);
		incompleteMsgWarningPanel.add(iconPanel,"1,0");
		//-----------Right-hand side text panel--------------
		StyledLabel warningText = new StyledLabel(GHMessages.OperationAssignmentWizardPanel_warningPanelText, SwingConstants.CENTER);
		warningText.setLineWrap(true);
		incompleteMsgWarningPanel.add(warningText, "3,0");

		//---------Left/right hand side warning button panel------
		incompleteMsgWarningPanel.add(getIncompleteMsgButtonPanel(), "1,2,3,2");

		// The banner sits above the warning inside one vertical split, which removeWarningPanel
		// later discards.
		splitTopBar = new JSplitPane(JSplitPane.VERTICAL_SPLIT,builtBanner,incompleteMsgWarningPanel);
		add( splitTopBar, BorderLayout.NORTH);
	}


	private JPanel getIncompleteMsgButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(addMissingEvents);
		buttonPanel.add(removeIncompleteEvents);
		return buttonPanel;
	}
	/**
	 * Only acts when the warning panel exists. Adding is allowed when every incomplete transaction
	 * can be completed; removing is allowed when legal events would remain.
	 */
	private void setEnabledStateWarningPanel(){
		if(detector.hasIncompleteTransactions()){
			boolean canFixAll = detector.canFixAllIncompleteTransactions();
			addMissingEvents.setEnabled(canFixAll);
			removeIncompleteEvents.setEnabled(detector.legalEventsLeftAfterRemoval(wizardContext));
		}
	}

	
	private List<RecordingStudioEvent> getAllEvents() {
		EventViewerPanel panel = (EventViewerPanel) wizardContext.getAttribute("event.viewer");
		return panel.getAllEvents();
	}
	
	/**
	 * Wraps the event viewer's selection array as a fixed-size list.
	 */
	List<RecordingStudioEvent> getSelectedEvents() {
		EventViewerPanel panel = (EventViewerPanel) wizardContext.getAttribute("event.viewer");
		return Arrays.asList(panel.getSelection());
	}
	
	/**
	 * Enter in the name field runs the same Renamer as the rename button.
	 */
	private void createKeyBindings() {
		operationName.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), "enter"); //$NON-NLS-1$
		operationName.getActionMap().put("enter",renamer); //$NON-NLS-1$
	}
	
	@SuppressWarnings("unchecked")
	private static SortedList<RecordingStudioWizardItem> createModel(WizardContext context, final Project project) {
		EventList<RecordingStudioWizardItem> list = new BasicEventList<RecordingStudioWizardItem>();
		list.addAll((Collection<? extends RecordingStudioWizardItem>) context.getAttribute("events"));
		
		final Resolver<Recordable> resolver = (Resolver<Recordable>) context.getAttribute("recordableResolver");
		
		EventList<RecordingStudioWizardItem> filteredList = new FilterList<>(list,
				new Matcher<RecordingStudioWizardItem>() {
					@Override
					public boolean matches(RecordingStudioWizardItem item) {
						Recordable eventSource = resolver.resolve(item.getSource());
						RecordingStudioWizardExtensionFactory factory = RecordingStudioWizardContributionProvider.getFactoryForMonitor(project, eventSource);
						return factory.getSupportedTypes().contains(ResourceType.OPERATION);
					}
				});

		SortedList<RecordingStudioWizardItem> sortedList = new SortedList<>(filteredList, null);
		return sortedList;
	}
	
	@SuppressWarnings("unchecked")
	private RecordingStudioWizardItem getSelectedItem() {
		int selectedRow = table.getSelectedRow();
		if (selectedRow != -1 && selectedRow < table.getRowCount()) {
			return ((EventTableModel<RecordingStudioWizardItem>) table.getModel()).getElementAt(selectedRow);
		}
		
		return null;
	}
	
	/**
	 * Each selected view row is converted to its model index; the list is empty when nothing is
	 * selected.
	 */
	private List<RecordingStudioWizardItem> getSelectedItems() {
		List<RecordingStudioWizardItem> selected = new ArrayList<RecordingStudioWizardItem>();
		if(table.getSelectedRowCount()>0){
			for (int row : table.getSelectedRows()) {
				selected.add(model.get(table.convertRowIndexToModel(row)));
			}					
		}
		
		return selected;
	}
	
	
	/**
	 * The naming controls need a selected row. The schema and define buttons mirror their actions,
	 * so those actions must already hold the current selection.
	 */
	private void setEnabledState() {
		boolean eventSelected = table.getSelectedRow() != -1;
		
		setEnabledStateWarningPanel();
		browse.setEnabled(eventSelected);
		clear.setEnabled(eventSelected);
		rename.setEnabled(eventSelected);
		operationName.setEnabled(eventSelected);
		definesOperation.setEnabled(definesOperationAction.isEnabled());
		addSchema.setEnabled(addSchemaAction.isEnabled());
	}
	
	/**
	 * A null item clears the viewer. definesOperationAction gets the node after the viewer is
	 * updated. An EventMonitorException is only logged as a warning.
	 */
	private void refreshTree() {
		RecordingStudioWizardItem item = getSelectedItem();
		
		try {
			messageViewer.setSelection(item == null ? null : item.getEvent(), project);
			definesOperationAction.setSelection(item, messageViewer.getSelectedNode());
			
			if (item != null) {
				addSchemaAction.setSelection(item);
			}
		} catch (EventMonitorException ex) {
			Logger.getLogger(OperationAssignmentWizardPanel.class.getName()).log(Level.WARNING, null, ex);
		}
	}
	
	/**
	 * lastSelectedOperationName is reset so a browse choice made for one selection is not bound
	 * when renaming a different one.
	 */
	private void refreshName() {
		RecordingStudioWizardItem item = getSelectedItem();
		String name = item == null ? "" : item.getOperationName(); //$NON-NLS-1$
		operationName.setText(name);
		lastSelectedOperationName = null;
	}
	
	/**
	 * Fires an update for all rows so colours and names repaint after MonitorData changes.
	 */
	private void refreshTable() {
		table.tableChanged(new TableModelEvent(table.getModel(), 0, table.getRowCount()));
	}
	
	/**
	 * The argument is only checked for emptiness. When it is non-empty, colour entries for
	 * MonitorData no longer used by any item are dropped, which frees their indices for
	 * getNewColourInt.
	 */
	private void maintainColourMap(
			Collection<MonitorData> operations) {
		// drop colours of monitor data no longer used by any item
		if (!operations.isEmpty()) {
			Set<MonitorData> used = new HashSet<MonitorData>();
			
			for (RecordingStudioWizardItem item : model) {
				used.add(item.getMonitorData());
			}
			
			colourMap.keySet().retainAll(used);
			
		}
	}
	
	private int getNewColourInt(){
		// Passes a copy of the indices in use, with 0 as the starting value.
		return RecordingStudioWizardUtils.getLowestUnusedInt(new HashSet<Integer>(colourMap.values()) , 0);
	}
	
	private MonitorData findOperationDataWithName(String name) {
		for (RecordingStudioWizardItem i : model) {
			// The first item with an equal name wins, so items given the same name share one
			// MonitorData object. ObjectUtils.equals also matches two nulls.
			if (ObjectUtils.equals(name, i.getOperationName())) return i.getMonitorData();
		}

		return null;
	}
	
	/**
	 * Reuses an existing MonitorData or creates a new OPERATION one. The browsed resource id and
	 * its parent's id are set only when the name equals the last browsed name, and this also
	 * changes an existing MonitorData.
	 */
	private MonitorData getOrCreateOperationData(String name) {
		MonitorData op = findOperationDataWithName(name);
				
		if (op == null) {
			op = new MonitorData(name, MonitorData.MonitorType.OPERATION);
		}
		
		if (ObjectUtils.equals(lastSelectedOperationName, name)) {
			op.setResourceId(lastSelectedOperationId);
			op.setParentId(project.getApplicationModel().getItem(lastSelectedOperationId).getParent().getID());
		}
		
		return op;
	}		
	
	private class Renamer extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			doRename();
		}
		
		/**
		 * The user is asked only when these all hold: exactly one item is selected, it has a name,
		 * another unselected item shares that name, and the text changed. Answer 0 renames every
		 * item sharing the selected MonitorData, answer 2 aborts, and any other answer reassigns
		 * just the selection.
		 */
		public void doRename() {
			MonitorData op;
			
	        	String before = getSelectedItems().isEmpty() ? null : getSelectedItems().get(0).getOperationName();
	    		String opName = operationName.getText();
			
			// A present result is treated as an invalid name, and the error lists the reserved
			// characters.
			if (new FileNameOKStrategy().isValid(opName).isPresent()) {
	        		GHOptionPane.showMessageDialog(OperationAssignmentWizardPanel.this, MessageFormat.format(GHMessages.OperationAssignmentWizardPanel_opNameIsNotValid, FileUtilities.RESERVED_CHARACTERS_STRING), 
	        				GHMessages.OperationAssignmentWizardPanel_recorderEvent, JOptionPane.ERROR_MESSAGE);
	        		return;
	        }			
	
			if ( getSelectedItems().size() == 1 && before != null && hasUnselectedEventWithSameName(before)&& ! ObjectUtils.equals(before, operationName.getText())) {
	        	switch (requestChangeUnselected(before)) {
					case 0:
						op = renameOperation();
						break;
					case 2:
						return;
					default:
						op = createOperation();
						break;
	        		}
	        	} else {
	        		op = createOperation();
	        	}
			maintainColourMap(Collections.singleton(op));
			refreshTable();
		}
	
		/**
		 * Every selected item points at one MonitorData found or created from the field text.
		 * Naming rows after an existing operation merges them into it.
		 */
		private MonitorData createOperation() {
			MonitorData op = getOrCreateOperationData(operationName.getText());
	    		
	    		for (RecordingStudioWizardItem item : getSelectedItems()) {
	    			item.setMonitorData(op);
	    		}
	
			return op;
		}		
			
		/**
		 * Tests whether there is another event with the same operation name which is not in the current selection.
		 */
		private boolean hasUnselectedEventWithSameName(String originalText) {
			List<RecordingStudioWizardItem> selectedItems = getSelectedItems();
			for (RecordingStudioWizardItem item : model) {
				if (!selectedItems.contains(item) && originalText.equals(item.getOperationName())) {
					return true;
				}
			}
			return false;
		}



		/**
		 * The old MonitorData values are collected first because reassigning items changes what
		 * getMonitorData returns. Every model item sharing one of them then moves to the new
		 * operation.
		 */
		private MonitorData renameOperation() {
			//get all the selectedItemsMonitor data before changing them to new name.
			Set<MonitorData> keys = new HashSet<MonitorData>();
			for (RecordingStudioWizardItem item: getSelectedItems()) {
				keys.add(item.getMonitorData());
			}
			
			MonitorData op = getOrCreateOperationData(operationName.getText());
			//change items with that operation name before change to new name. 
			for (RecordingStudioWizardItem item : model) {
				if(keys.contains(item.getMonitorData())){
					item.setMonitorData(op);
				}
			}
	
			return op;
		}	
		
		/**
		 * Asks user whether to rename all events with the same operation name.
		 */
		private int requestChangeUnselected(String originalText) {
	        return GHOptionPane.showOptionDialog(OperationAssignmentWizardPanel.this,
	            MessageFormat.format(GHMessages.OperationAssignmentWizardPanel_wouldYouAlsoLikeToRename,
	                originalText, operationName.getText()), GHMessages.OperationAssignmentWizardPanel_renameAll, JOptionPane.YES_NO_CANCEL_OPTION,
	                JOptionPane.QUESTION_MESSAGE, null, null, null);
	    }
	}
	
	@SuppressWarnings("hiding")
	Collection<MonitorData> defineOperation(List<RecordingStudioWizardItem> items, final Function<Envelope<MessageFieldNode>, String> lookupName) {
		Collection<MonitorData> createdOperations = new HashSet<MonitorData>();

		Multimap<MonitorData, RecordingStudioWizardItem> unmatched = HashMultimap.create();
		Map<MonitorData, MonitorData> replaceWith = new HashMap<MonitorData, MonitorData>();
		
		CorrelationAndRequestPairEventGrouper grouper = new CorrelationAndRequestPairEventGrouper(RecordingStudioWizardExtensionFactory.createTransportTypeProvider(project), true);
		List<List<RecordingStudioWizardItem>> groups = grouper.group(items, RecordingStudioWizardItem.TO_RECORDED_EVENT);
		for(List<RecordingStudioWizardItem> group : groups) {
			MonitorData replacement = create(lookupName, group, createdOperations, replaceWith);
			
			if(replacement != null) {
				for(RecordingStudioWizardItem item : group) {
					MonitorData current = item.getMonitorData();
					if(current != null) {
						replaceWith.put(current, replacement);
						for(RecordingStudioWizardItem pendingKey : unmatched.removeAll(current)) {
							pendingKey.setMonitorData(replacement);
						}
					}
					
					item.setMonitorData(replacement);
				}
			} else {
				for(RecordingStudioWizardItem item : group) {
					MonitorData current = item.getMonitorData();
					if(current != null) {
						unmatched.put(current, item);
					}
				}
			}
		}
		
		// Holds the MonitorData obtained from names via getOrCreateOperationData; callers only
		// test it for emptiness.
		return createdOperations;
	}

	/**
	 * The first item whose message yields a name decides the replacement, and that replacement is
	 * recorded as created. Otherwise an earlier mapping of the item's current MonitorData is
	 * reused. It returns null when no item yields either.
	 */
	MonitorData create(final Function<Envelope<MessageFieldNode>, String> lookupName, List<RecordingStudioWizardItem> group, Collection<MonitorData> createdOperations, Map<MonitorData, MonitorData> replaceWith) {
		for(RecordingStudioWizardItem item : group) {
			MonitorData replacement = create(lookupName, item);
			
			if(replacement != null) {
				createdOperations.add(replacement);
				return replacement;
			} else {
				replacement = replaceWith.get(item.getMonitorData());
				
				if(replacement != null) {
					return replacement;
				}
			}
		}
		
		return null;
	}
	
	MonitorData create(final Function<Envelope<MessageFieldNode>, String> lookupName, RecordingStudioWizardItem item) {
		// A null name means the message names no operation, which leaves the item to the group or
		// unmatched logic.
		String operationName = lookupName.apply(item.getMessage());
		return operationName == null ? null : getOrCreateOperationData(operationName);
	}
	
	/**
	 * Applies to the whole model unless more than one row is selected. The name field is refreshed
	 * because the selected item's operation may have changed.
	 */
	public void definesOperations(final Function<Envelope<MessageFieldNode>, String> lookupContents) {
		List<RecordingStudioWizardItem> items = model;
		
		if (getSelectedItems().size() > 1) {
			items = getSelectedItems();
		}
		
		maintainColourMap(defineOperation(items, lookupContents));
		refreshTable();
		refreshName();
	}

    /**
     * Exposes eight components under string keys. It needs initialiseFromWizardContext to have
     * run, since the table and message viewer are created there.
     */
    public void registerGuideAccessibles(RegistrationContext registrationContext) {
        registrationContext.register("name", new GuideAccessible(operationName));
        registrationContext.register("browse", new GuideAccessible(browse));
        registrationContext.register("clear", new GuideAccessible(clear));
        registrationContext.register("rename", new GuideAccessible(rename));
        registrationContext.register("defineoperation", new GuideAccessible(definesOperation));
        registrationContext.register("table", new GuideAccessible(table));
        registrationContext.register("message", new GuideAccessible(messageViewer));
        registrationContext.register("addschema", new GuideAccessible(addSchema));

        
    }	
}
