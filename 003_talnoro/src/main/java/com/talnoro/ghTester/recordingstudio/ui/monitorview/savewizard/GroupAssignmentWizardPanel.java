/*
 * Wizard step that shows recorded events in a table beside a message tree, where the user groups
 * and ungroups events, switches persisted key rules on or off, defines key fields from a selected
 * leaf, and deletes temporary keys. initialiseFromWizardContext must run before anything else: it
 * reads the project, field-type registry, events, modification store and grouping controller from
 * the wizard context, builds the model, table and viewer, then lays out the GUI and wires the
 * listeners. Table selection drives what the message viewer and the add-schema action show. Each
 * button changes grouping through the shared GroupingController and registry, then repaints every
 * table row; setEnabledState recomputes the controls after each change.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.eventview.MessageViewer;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.RecordedEventField;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.fieldtype.DefaultFieldType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.fieldtype.FieldTypeStore;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.fieldtype.NodeContentsLocator;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.fieldtype.TransientFieldType;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.rule.Path;
import com.talnoro.rule.Paths;
import com.talnoro.swing.ui.GHOptionPane;
import com.talnoro.utils.Iterables;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

import org.eclipse.core.runtime.NullProgressMonitor;

public class GroupAssignmentWizardPanel extends WizardPanel {
	/**
	 * Initial pixel position of the split divider, measured from the left edge of the events
	 * table.
	 */
	private static final int INITIAL_DIVIDER_POSITION = 350;
	
	private final JButton group = new JButton(GHMessages.GroupAssignmentWizardPanel_group);
	private final JButton ungroup = new JButton(GHMessages.GroupAssignmentWizardPanel_ungroup);
	private final JButton defineKey = new JButton(GHMessages.GroupAssignmentWizardPanel_defineKey);
	private final JButton addSchema = new JButton(GHMessages.GroupAssignmentWizardPanel_addSchema);
	private final JCheckBox enableGlobalRules = new JCheckBox(GHMessages.GroupAssignmentWizardPanel_enablePersistedKeys, true);
	private final JButton deleteKeys = new JButton(GHMessages.GroupAssignmentWizardPanel_deleteTemporaryKeys);
	/**
	 * This field and the next five are set only by initialiseFromWizardContext and stay null until
	 * it runs.
	 */
	private GroupingController groupingController;
	private SortedList<RecordingStudioWizardItem> model;
	private EventsTable table;
	private MessageViewer messageViewer;
	private Project project;
	private FieldTypeStore registry;

	/**
	 * Supplies the banner placed above the split pane in buildGUI.
	 */
	private final BannerBuilderProvider bannerProvider;

	/**
	 * This panel's own AddSchemaAction instance, whose 'then' implementation
	 * refreshes the tree and the enabled state of the controls.
	 */
	private AddSchemaAction addSchemaAction = null;
	
	public GroupAssignmentWizardPanel(BannerBuilderProvider bannerProvider) {
		this.bannerProvider = bannerProvider;
	}

	/**
	 * The order matters: the model must exist before the table, the viewer before the add-schema
	 * action, and all of them before buildGUI and addListeners use them.
	 */
	public void initialiseFromWizardContext(WizardContext wizardContext) {
		project = (Project) wizardContext.getAttribute("project");
		registry = (FieldTypeStore) getWizardContext().getAttribute("field.type.registry");
		model = createSortedModel(wizardContext);
		table = EventsTable.createGroupAssingmentTable(model, project);
		MessageModificationsStore modificationStore = (MessageModificationsStore) wizardContext.getAttribute("modification.store");
		// A one-slot holder lets createMessageViewer receive a reference to the action before it
		// exists, because the action itself needs the finished viewer; the slot is filled a few
		// lines below, so it is empty until then.
		final AddSchemaAction[] _addSchemaAction = new AddSchemaAction[1];
		messageViewer = RecordingStudioWizardUtils.createMessageViewer(project, (EventViewerPanel) wizardContext.getAttribute("event.viewer"), modificationStore, _addSchemaAction);
		
		// Own AddSchemaAction whose 'then' refreshes the tree of this panel.
		addSchemaAction = new AddSchemaAction(this, project, messageViewer, model, modificationStore) {
			@Override
			protected void then() {
				GroupAssignmentWizardPanel.this.refreshTree();
				GroupAssignmentWizardPanel.this.setEnabledState();
			}
		};
		_addSchemaAction[0] = addSchemaAction;

		addSchema.addActionListener(addSchemaAction);
		
		// The controller is shared through the context, so grouping changes made here are seen by
		// the other wizard steps.
		this.groupingController = (GroupingController) wizardContext.getAttribute("group.controller");
		buildGUI();
		addListeners();
		setEnabledState();
		// When nothing is selected, the first row is selected, and the selection listener then
		// loads that event into the tree.
		if(table.getSelectedRow() == -1){
			table.getSelectionModel().setSelectionInterval(0, 0);
		}
	}

	/**
	 * Copies the "events" attribute into a Glazed Lists BasicEventList; with a null comparator the
	 * SortedList keeps the source order rather than sorting.
	 */
	@SuppressWarnings("unchecked")
	public SortedList<RecordingStudioWizardItem> createSortedModel(WizardContext wizardContext) {
		EventList<RecordingStudioWizardItem> basicList = new BasicEventList<RecordingStudioWizardItem>();
		basicList.addAll((Collection<RecordingStudioWizardItem>) wizardContext.getAttribute("events"));
		return new SortedList<RecordingStudioWizardItem>(basicList, null);
	}

	public boolean hasNext() {
		return true;
	}

	@Override
	public boolean validateNext(List<String> arg0) {
		return true;
	}

	/**
	 * Chooses the next step from the "data.storage" attribute: dataset and data-model storage get
	 * their mapping panels, and any other value falls back to the header-transform check, which
	 * decides the panel itself.
	 */
	@Override
	public WizardPanel next() {
		WizardContext context = getWizardContext();
		switch ((DataStorageType) context.getAttribute("data.storage")) {
		case DATASET:
			return context.getWizardPanelProvider().createNewPanel(RecordingStudioWizard.WizardPanels.TDS_MAPPING_PANEL.name());
		case DATA_MODEL:
			return context.getWizardPanelProvider().createNewPanel(RecordingStudioWizard.WizardPanels.DATA_MODEL_MAPPING_PANEL.name());
		default:
		    return RecordingStudioWizardUtils.getHeaderTransformWizardPanelIfNeeded(context);
		}
	}

	public boolean canFinish() {
		return true;
	}

	@Override
	public boolean validateFinish(List<String> arg0) {
		return true;
	}

	private void buildGUI() {
		JPanel tableButtonPanel = new JPanel();
		tableButtonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING, 0, 0));
		tableButtonPanel.add(group);
		tableButtonPanel.add(ungroup);
		tableButtonPanel.add(enableGlobalRules);
		tableButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		// One filling column and three rows: the table fills the space, a 5-pixel gap follows,
		// then the button row at its preferred height; "0,2" puts the buttons in column 0, row 2.
		JPanel eventsPanel = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.FILL, 5d, TableLayout.PREFERRED } }));
		eventsPanel.add(new JScrollPane(table), "0,0");
		eventsPanel.add(tableButtonPanel, "0,2");

		JPanel addSchemaPanel = new JPanel();
		addSchemaPanel.setLayout(new FlowLayout(FlowLayout.TRAILING, 0, 0));
		addSchemaPanel.add(defineKey);
		addSchemaPanel.add(deleteKeys);
		addSchemaPanel.add(addSchema);
		addSchemaPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		JPanel viewerPanel = new JPanel(new TableLayout(new double[][] { {TableLayout.FILL},  { TableLayout.FILL, 5d, TableLayout.PREFERRED } }));
		viewerPanel.add(messageViewer, "0,0");
		viewerPanel.add(addSchemaPanel, "0,2");
		setLayout(new BorderLayout());
		add(bannerProvider.getBannerFor(this).build(), BorderLayout.NORTH);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, eventsPanel, viewerPanel);
		add(split, BorderLayout.CENTER);
		// The divider is positioned after the split pane is built and added to the layout.
		split.setDividerLocation(INITIAL_DIVIDER_POSITION);
	}

	private void addListeners() {
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Each change of table selection reloads the tree for the first selected row and
				// recomputes which controls are enabled.
				refreshTree();
				setEnabledState();
			}
		});

		group.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				groupingController.createUserGroup(getSelectedItems());
				fireItemsChanged();
			}
		});

		ungroup.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Ungrouping removes the user group, then regroups the same items by field type so
				// that they rejoin the automatic groups.
				List<RecordingStudioWizardItem> items = getSelectedItems();
				groupingController.ungroupUserGroup(items);
				groupingController.groupByFieldType(items, new NullProgressMonitor());
				fireItemsChanged();
			}
		});

		enableGlobalRules.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The registry flag is applied first, then grouping is reset and rebuilt from the
				// whole model and sorted by event index; the delete-keys handler uses the same
				// sequence.
				registry.setPersistedRulesEnabled(enableGlobalRules.isSelected());
				groupingController.reset(model, new NullProgressMonitor(), project);
				groupingController.groupByFieldType(model, new NullProgressMonitor());
				groupingController.sortGroups(GroupingController.EVENT_INDEX_ORDER);
				fireItemsChanged();
			}
		});

		defineKey.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Regrouping runs only when defineKey returns true; it also returns true when the
				// dialog is cancelled, so in that case grouping is rebuilt without any new key.
				if (defineKey()) {
					groupingController.groupByFieldType(model, new NullProgressMonitor());
					fireItemsChanged();
				}
			}
		});

		deleteKeys.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// After the temporary rules are removed, setEnabledState runs before the repaint
				// so that the delete button is disabled once no transient rules remain.
				registry.removeTransientRules();
				groupingController.reset(model, new NullProgressMonitor(), project);
				groupingController.groupByFieldType(model, new NullProgressMonitor());
				groupingController.sortGroups(GroupingController.EVENT_INDEX_ORDER);
				setEnabledState();
				fireItemsChanged();
			}
		});

		messageViewer.addPropertyChangeListener("message_tree_selection", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
			    // Selecting a node in the tree refreshes the action with the first selected table
			    // item, so its enabled state reflects both selections.
			    addSchemaAction.setSelection(getSelectedItem());
			    setEnabledState();
			}
		});
	}

	private void setSelectedItem(RecordingStudioWizardItem item) {
		try {
			// A null item clears the viewer; a failure to show the event is logged as a warning
			// and not rethrown.
			messageViewer.setSelection(item == null ? null : item.getEvent(), project);
			addSchemaAction.setSelection(item);
		} catch (EventMonitorException e) {
			Logger.getLogger(OperationAssignmentWizardPanel.class.getName()).log(Level.WARNING, null, e);
		}
	}

	private void fireItemsChanged() {
		// Marks rows 0 to rowCount - 1 as changed; for a table with 3 rows that is rows 0 to 2.
		table.tableChanged(new TableModelEvent(table.getModel(), 0, table.getRowCount() - 1));
	}

	private List<RecordingStudioWizardItem> getSelectedItems() {
		List<RecordingStudioWizardItem> selected = new ArrayList<RecordingStudioWizardItem>();
		if (table.getSelectedRowCount() <= 0)
			return selected;

		for (int row : table.getSelectedRows()) {
			// Selected view rows are converted to model indexes because the table's row order can
			// differ from the model's.
			selected.add(model.get(table.convertRowIndexToModel(row)));
		}
		return selected;
	}

	private void setEnabledState() {
		boolean hasSelection = table.getSelectedRowCount() > 0;
		group.setEnabled(hasSelection);
		ungroup.setEnabled(hasSelection);

		// Each of these two controls is enabled only while the registry holds rules of the
		// matching kind.
		enableGlobalRules.setEnabled(registry.hasPersistedRules());
		deleteKeys.setEnabled(registry.hasTransientRules());

		addSchema.setEnabled(addSchemaAction.isEnabled());
		// A key can be defined only from a leaf node of the message tree.
		defineKey.setEnabled(messageViewer.getSelectedNode() != null && messageViewer.getSelectedNode().isLeaf());
	}

	/**
	 * Relies on at least one selected tree path and one selected table row, since it reads element
	 * 0 of both. The locator, built from the selected node's expression, walks the header and body
	 * of every other event and collects the matching nodes. It returns false only when no other
	 * event contains a match; otherwise it returns true, whether or not a key was created.
	 */
	private boolean defineKey() {
		List<RecordedEventField> selectedPaths = messageViewer.getSelectedPaths();
		MessageFieldNode selectedNode = selectedPaths.get(0).getNode();

		NodeContentsLocator locator = new NodeContentsLocator(selectedNode.getExpression());
		RecordingStudioWizardItem selectedItem = getSelectedItems().get(0);
		for (RecordingStudioWizardItem item : model) {
			if (item == selectedItem)
				continue;
			@SuppressWarnings("unchecked")
			Envelope<MessageFieldNode> message = (Envelope<MessageFieldNode>) item.getMessage();
			MessageFieldNodes.doDepthFirstWalk(message.getHeader(), locator);
			MessageFieldNodes.doDepthFirstWalk(message.getBody(), locator);
		}

		// The HashSet drops duplicate node and path pairs before they are offered in the dialog.
		Collection<PairValue<MessageFieldNode, Path>> pathsInOtherEvents = new HashSet<PairValue<MessageFieldNode, Path>>(nodesToPaths(locator.getNodes()));
		if (pathsInOtherEvents.isEmpty()) {
			GHOptionPane.showMessageDialog(this, GHMessages.GroupAssignmentWizardPanel_valueNotBeFound,
					GHMessages.GroupAssignmentWizardPanel_couldNotCreateKey, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		DefineKeyPanel defineKeyPanel = new DefineKeyPanel(pathsInOtherEvents, selectedNode);
		boolean createKey = GHGenericDialog.showAsOKCancelDialog(GeneralGUIUtils.getWindowForParent(this), defineKeyPanel, GHMessages.GroupAssignmentWizardPanel_defineKey,
				new BannerPanel.BannerBuilder().text(DefineKeyPanel.BANNER_TEXT));
		if (createKey) {
			// The key set is the nodes the user picked plus the originally selected node; it is
			// stored as a named persisted field type when "save as field" is chosen, otherwise as
			// a transient one.
			List<MessageFieldNode> keys = PairValue.getFirsts(defineKeyPanel.getkeys());
			keys.add(selectedNode);
			if (defineKeyPanel.isSaveAsField()) {
				String fieldName = defineKeyPanel.getFieldName();
				registry.addFieldType(new DefaultFieldType(fieldName), keys);
			} else {
				registry.addTransientFieldType(new TransientFieldType(), keys);
			}

			setEnabledState();
		}

		return true;
	}

	/**
	 * Pairs each node with its segment path up to the expanded root, reduces the set with
	 * getMinimalPathSet, then builds a Path from each list without its first segment, for example
	 * segments [root, a, b] become the path a/b. The Guava transforms are lazy views, so they are
	 * evaluated when the caller copies them.
	 */
	private Collection<PairValue<MessageFieldNode, Path>> nodesToPaths(Collection<MessageFieldNode> nodes) {
		Collection<PairValue<List<IPathSegment>, MessageFieldNode>> iPaths = Collections2.transform(nodes, new Function<MessageFieldNode, PairValue<List<IPathSegment>, MessageFieldNode>>() {
			@Override
			public PairValue<List<IPathSegment>, MessageFieldNode> apply(MessageFieldNode from) {
				return PairValue.of(PathBuilder.createPathFromNodeToExpandedRoot(from), from);
			}
		});
		Collection<PairValue<List<IPathSegment>, MessageFieldNode>> wildcarded = PathBuilder.getMinimalPathSet(iPaths);
		Collection<PairValue<MessageFieldNode, Path>> paths = Collections2.transform(wildcarded,
				new Function<PairValue<List<IPathSegment>, MessageFieldNode>, PairValue<MessageFieldNode, Path>>() {
					@Override
					public PairValue<MessageFieldNode, Path> apply(PairValue<List<IPathSegment>, MessageFieldNode> from) {
						return PairValue.of(from.getSecond(), Paths.createPath(from.getFirst().subList(1, from.getFirst().size())));
					}
				});
		return paths;
	}

	private RecordingStudioWizardItem getSelectedItem() {
		List<RecordingStudioWizardItem> items = getSelectedItems();
		// Returns the first selected item, or null when no row is selected, which then clears the
		// tree.
		return items.isEmpty() ? null : Iterables.getFirst(items);
	}

	private void refreshTree() {
		setSelectedItem(getSelectedItem());
	}
	
	/**
	 * Registers the main controls under fixed ids so that interactive guides can find them.
	 */
	public void registerGuideAccessibles(RegistrationContext context) {
		context.register("group", new GuideAccessible(group));
		context.register("ungroup", new GuideAccessible(ungroup));
		context.register("definekey", new GuideAccessible(defineKey));
		context.register("addschema", new GuideAccessible(addSchema));
		context.register("table", new GuideAccessible(table));
		context.register("message", new GuideAccessible(messageViewer));
	}
}
