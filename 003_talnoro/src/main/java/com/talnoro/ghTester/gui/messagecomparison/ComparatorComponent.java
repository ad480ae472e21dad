/*
 * Builds a Swing panel that compares two messages side by side: a header pair and a body pair of
 * tree tables, with a control strip above and a log panel below. The constructor builds the trees
 * from the builder's comparison model, nests them in split panes, and ties each left/right pair
 * together for expansion, scrolling, row selection and divider position. Selection on any of the
 * four trees goes through one shared aggregator to the log panel and the mutable field update
 * context. setModel rebuilds the trees and places them in the existing scroll panes. saveState
 * writes divider positions to the user profile, and initialiseLayout reads them back.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3GUI.MessageTreeProperties;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.messagecomparison.control.ComparatorControlComponent;
import com.talnoro.ghTester.gui.messagecomparison.control.ComparatorControlComponentBuilder;
import com.talnoro.ghTester.gui.messagecomparison.useraction.DefaultUserActionFactory;
import com.talnoro.ghTester.gui.workspace.preferences.ComparatorColourPreference;
import com.talnoro.ghTester.gui.workspace.ui.actions.MutableFieldUpdateContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.EditSchemaPopupProvider;
import com.talnoro.ghTester.resources.gui.messageactioneditor.ExpandAllToDepthExpansionStrategy;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageTreeExpansionStrategy;
import com.talnoro.ghTester.resources.gui.messageactioneditor.NodesOfInterestController;
import com.talnoro.ghTester.resources.gui.messageactioneditor.PredicatedExpansionStrategy;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceExpansionLevel;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.lang.PropertyChangeProducer;
import com.talnoro.lang.Provider;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.google.common.base.Predicate;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Serves several roles at once: it is the path selection source, the listener for comparison
 * status, the processing context provider and the nodes-of-interest controller, so collaborators
 * built in the constructor receive this object itself.
 */
public class ComparatorComponent implements PathSelectionProvider, ComparisonModelListener, ProcessingContextProvider, PropertyChangeProducer, NodesOfInterestController {

	/**
	 * Root panel returned by getComponent. X_layoutGUI lays it out as a two-row TableLayout.
	 */
	private final JComponent m_component = new JPanel();

	/**
	 * Vertical split with the comparison view on top and the log panel below. Its divider
	 * positions are saved under the "Log" keys.
	 */
	private final JSplitPane m_mainSplitPane = new JSplitPane();
	/**
	 * Vertical split with the header pair on top and the body pair below.
	 */
	private final JSplitPane m_comparisonSplitPane = new JSplitPane();
	/**
	 * The header and body left/right splits keep equal divider positions through X_linkSplitPanes,
	 * so only the body one is saved and restored.
	 */
	private final JSplitPane m_headerComparisonSplitPane = new JSplitPane();
	private final JSplitPane m_bodyComparisonSplitPane = new JSplitPane();
	private final LogPanel m_errorLogPanel;

	/**
	 * Not final, because X_buildTrees replaces all four trees on every setModel. A reference taken
	 * before a rebuild still points at the old tree, which is why collaborators read them through
	 * the provider inner classes.
	 */
	private MessageComparatorTreeTable m_leftHeaderTree;
	private MessageComparatorTreeTable m_rightHeaderTree;
	private MessageComparatorTreeTable m_leftBodyTree;
	private MessageComparatorTreeTable m_rightBodyTree;
	private final ComparatorControlComponent m_controlComponent;
	private MessageTreeProperties m_treeProperties;

	/**
	 * Created once in X_getComparisonView. setModel only swaps their viewport views.
	 */
	private JScrollPane m_leftHeaderScrollPane;
	private JScrollPane m_rightHeaderScrollPane;
	private JScrollPane m_leftBodyScrollPane;
	private JScrollPane m_rightBodyScrollPane;

	private final PropertyChangeSupport m_changeSupport = new PropertyChangeSupport(this);

	private final ComparatorComponentModel m_model;

	private final MutableFieldUpdateContext m_mutableFieldUpdateContext;

	private final Project m_project;

	/**
	 * Each of these reads its tree through a provider at call time. Updating starts in
	 * X_setEventListeners, once the trees exist.
	 */
	private final MessageModelStateProvider m_leftHeaderStateProvider = new MessageModelStateProvider(new LeftHeaderProvider(), new MessageModelStateModel());
	private final MessageModelStateProvider m_leftBodyStateProvider = new MessageModelStateProvider(new LeftBodyProvider(), new MessageModelStateModel());
	/**
	 * Collects selection events from all four trees and passes them to every path selection
	 * listener and to the log panel.
	 */
	private final JTableSelectionAggregator m_selectionAggregator = new JTableSelectionAggregator();

	private final ComparatorNodeStateFactory m_stateFactory;
	private final ComparatorActionFactory m_actionFactory;
	private final ComparatorTreeTableProvider m_treeTableProvider;

	/**
	 * The order of these steps matters. The state factory must exist before the log panel. The
	 * action factory and control component must exist before X_initialize, because each tree's
	 * mouse listener uses m_actionFactory and the navigation listeners use the control mediator.
	 * The trees must exist before layout, scroll linking and expansion linking touch them.
	 */
	public ComparatorComponent(ComparatorComponentBuilder builder) {
		m_model  = builder.getComparatorComponentModel();
		m_mutableFieldUpdateContext = builder.getMutableFieldUpdateContext();
		m_project = builder.getProject();

		m_stateFactory = new ComparatorNodeStateFactory(m_model);

		m_errorLogPanel = new MessageComparatorLogPanel(m_stateFactory);

		// The panel passed here is still empty; layout happens later in X_layoutGUI.
		m_treeProperties = ComparatorUtils.getTreeProperties(m_model.getComparisonModels(), getComponent(),
				m_model.getSchemaName(),
				builder.getTagDataStore(),
				m_project,
				m_mutableFieldUpdateContext.getDefaultFieldAction(m_project));

		// Built before any tree exists. This works because the providers return the tree fields
		// only when asked.
		m_treeTableProvider = new ComparatorTreeTableProvider(new LeftHeaderProvider(), new RightHeaderProvider(), new LeftBodyProvider(), new RightBodyProvider(), builder.getWbWindow(), m_mutableFieldUpdateContext, m_project);
		// The model's data source provider must be a ComparatorDataSourceProvider, or this cast
		// throws ClassCastException.
		m_actionFactory = new ComparatorActionFactory(builder.getRepairCommandFactory(),
														new DefaultUserActionFactory(builder.getParentWindowProvider(), builder.getWbWindow(), builder.getGhWorkspace(), builder.getDeepLink(), this,
																(ComparatorDataSourceProvider)m_model.getDataSourceProvider(), m_mutableFieldUpdateContext),
														m_treeTableProvider,
														this,
														this,
														m_mutableFieldUpdateContext,
														m_model);

		// The control component shares the same action factory, state factory and tree table
		// provider, so its actions act on the same trees.
		m_controlComponent = new ComparatorControlComponentBuilder(builder, this, m_mutableFieldUpdateContext.getDefaultFieldAction(m_project), m_actionFactory, m_stateFactory, m_treeTableProvider).build();

		X_initialize(m_treeProperties, m_model.isRepairable());
		X_addTreeSelectionAggregatorListeners();
		X_addComparisonModelListeners();
		X_layoutGUI();
		X_setEventListeners();
		X_addNavigationListeners();
		X_setUpKeyBoardActions();
		// Registered after the tree listeners, so the log panel follows selection across all four
		// trees.
		m_selectionAggregator.addSelectionListener(m_errorLogPanel);
		// The alternator registers itself on each tree's selection model in its constructor, so no
		// reference needs to be kept.
		new MessagePartSelectionAlternator();

		// Records the selected tree's part and the qualified path of its selected stem node in the
		// field update context. Events not coming from a tree table, or a selection with no stem
		// node, leave the context unchanged.
		addPathSelectionListener(new SelectionListener() {
			@Override
			public void selectionChanged(EventObject e) {
				Object source = e.getSource();
				if (source instanceof MessageComparatorTreeTable) {
					MessageComparatorTreeTable treeTable = ((MessageComparatorTreeTable)source);
					MergedMessageNode selectedNode = treeTable.getSelectedStemNode();
					if (selectedNode != null) {
						m_mutableFieldUpdateContext.setMessagePart(treeTable.getMessagePart());
						m_mutableFieldUpdateContext.setFieldPath(selectedNode.getQualifiedNodePath());
					}
				}
			}
		});
	}

	public JComponent getComponent() {
		return m_component;
	}

	/**
	 * @return the total number of changed fields in the header and the body
	 */
	public int getErrorCount() {
		// For example, 2 changed header fields and 3 changed body fields give 5. modelChanged
		// shows this number in the window title.
		return m_model.getComparisonModels().getHeaderModel().getComparatorStatistics().getChangedTotal()
			 + m_model.getComparisonModels().getBodyModel().getComparatorStatistics().getChangedTotal();
	}

	@Override
	public MessageDiffProcessingContext get() {
		// Builds a new context on each call. It wraps the left-side header and body root field
		// nodes in one envelope and pairs it with the left body tree and the schema wizard runner
		// from the current tree properties.
		return new DefaultSchemaProcessingContext(Envelopes.create(
				m_model.getComparisonModels().getHeaderModel().getRoot().getLeftData().getMessageFieldNode(),
				m_model.getComparisonModels().getBodyModel().getRoot().getLeftData().getMessageFieldNode()),
				m_leftBodyTree,
				m_treeProperties.getSchemaPopupMenuProvider().getSchemaWizardRunner()
				);
	}

	public ComparatorComponentModel getModel() {
		return m_model;
	}

	/**
	 * Fractional divider locations only take effect once the split panes have a size, so call this
	 * after the panel is shown. X_restoreState then replaces these defaults with saved pixel
	 * positions when they exist.
	 */
	public void initialiseLayout() {
		m_mainSplitPane.setDividerLocation(0.85);
		m_comparisonSplitPane.setDividerLocation(0.4);
		m_headerComparisonSplitPane.setDividerLocation(0.5);
		m_bodyComparisonSplitPane.setDividerLocation(0.5);
		X_restoreState();
		// Starts keyboard focus on the actual-message body tree, whose input map holds a copy
		// binding.
		m_rightBodyTree.requestFocusInWindow();
	}

	/**
	 * Values are stored as strings and read back by X_restoreDividerLocation with the same keys.
	 * The body split stores only its current location, and the header split needs none because it
	 * follows the body split.
	 */
	public void saveState() {
		UserProfile.getInstance()
		.setConfigurationValue("messageComparisonLogDivLocation",
				String.valueOf(m_mainSplitPane.getDividerLocation()));
	UserProfile.getInstance()
	.setConfigurationValue("messageComparisonLastLogDivLocation",
			String.valueOf(m_mainSplitPane.getLastDividerLocation()));
		UserProfile.getInstance()
		.setConfigurationValue("messageComparisonDivLocation",
				String.valueOf(m_comparisonSplitPane.getDividerLocation()));
	UserProfile.getInstance()
	.setConfigurationValue("messageComparisonLastDivLocation",
			String.valueOf(m_comparisonSplitPane.getLastDividerLocation()));
	UserProfile.getInstance()
	.setConfigurationValue("messageComparisonVerticalDivLocation",
			String.valueOf(m_bodyComparisonSplitPane.getDividerLocation()));

		m_controlComponent.saveState();
	}


	@Override
	public void addPathSelectionListener(SelectionListener l) {
		m_selectionAggregator.addSelectionListener(l);
	}

	@Override
	public void removePathSelectionListener(SelectionListener l) {
		m_selectionAggregator.removeSelectionListener(l);
	}

	@Override
	public void logRepairSuccessMessage(String message) {
		m_errorLogPanel.logSuccess(message);
	}

	@Override
	public void logRepairFailureMessage(String message) {
		m_errorLogPanel.logErrors(message);
	}

	@Override
	public void modelChanged(ComparisonModelEvent event) {
		// Update the title on the window
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Window frame = GeneralGUIUtils.getWindowForParent(ComparatorComponent.this.getComponent().getParent());
				String title = GeneralGUIUtils.getTitle(frame);
				if (StringUtils.isNotBlank(title)) {
					int splitLoc = title.indexOf(':');
					if (splitLoc != -1) {
						title = title.substring(0, splitLoc);
						int errorCount = getErrorCount();
						if(errorCount == 0) {
							GeneralGUIUtils.setTitle(frame, MessageFormat.format(GHMessages.ComparatorComponent_successFixed, title));
						} else {
							// Singular only for exactly one error. For example, 1 gives " error"
							// and 2 gives " errors".
							String suffix = (errorCount > 1) ? " errors" : " error"; //$NON-NLS-1$ //$NON-NLS-2$
							GeneralGUIUtils.setTitle(frame, title + ": " + errorCount + suffix);  //$NON-NLS-1$
						}
					}
				}
			}
		});
	}

	/**
	 * The model is updated first because getTreeProperties and X_buildTrees read the new
	 * comparison models from m_model. Every listener and link is then added again to the fresh
	 * trees, which go into the existing scroll panes. The context argument is used only for its
	 * default field action.
	 */
	public void setModel(MessageComparisonModels model, TagDataStore tds, Project project, boolean publisher, String schemaName, boolean repairable, FieldUpdateContext context) {
		m_model.update(model, publisher, schemaName, repairable);
		m_treeProperties = ComparatorUtils.getTreeProperties(m_model.getComparisonModels(), getComponent(), schemaName, tds, project, context.getDefaultFieldAction(project));
		X_buildTrees(m_treeProperties, repairable);
		m_treeTableProvider.onTreesUpdated();

		X_addComparisonModelListeners();
		// Re-establish the expansion linking and navigation model
		X_linkTreeExpansion();
		X_addNavigationListeners();
		X_setUpKeyBoardActions();
		new MessagePartSelectionAlternator();

		// Put the rebuilt trees into the existing scroll panes
		m_leftHeaderScrollPane.setViewportView(m_leftHeaderTree);
		m_leftBodyScrollPane.setViewportView(m_leftBodyTree);
		m_rightHeaderScrollPane.setViewportView(m_rightHeaderTree);
		m_rightBodyScrollPane.setViewportView(m_rightBodyTree);

		X_addTreeSelectionAggregatorListeners();
		// A null path makes X_expandAndSelect jump to the first difference, in the body if there
		// is one and otherwise in the header.
		X_expandAndSelect(null, false);

		// Sent only after the trees are in place, so listeners that react to the switch see the
		// new trees.
		m_model.fireModelsChanged(ComparisonModelEvent.createSwitchEvent());
	}

	/**
	 * Expand the trees as per the comparator settings and select the best node to focus on.
	 */
	public void expandAndSelect() {
		// The model's path is always looked up in the body tree. A missing or unknown path falls
		// back to the first difference.
		X_expandAndSelect(m_model.getPathToSelect(), false);
	}

	/**
	 * Update the comparator UI
	 */
	public void update() {
		m_controlComponent.update();
	}

	/**
	 * Reloads the models of the left trees, then expands and selects again.
	 */
	public void updateLeftTrees() {
		// Both left tree models must be ComparisonModel instances, or the cast fails.
		ComparisonModel model = (ComparisonModel) m_leftBodyTree.getTree().getModel();
		model.reload();
		model = (ComparisonModel) m_leftHeaderTree.getTree().getModel();
		model.reload();

		// Deferred to a later event-queue turn, so expansion and selection run on the reloaded
		// structure.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				X_expandAndSelect(null, false);
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.talnoro.lang.PropertyChangeProducer#addPropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Listeners receive events whose source is this component.
		m_changeSupport.addPropertyChangeListener(listener);
	}

	/* (non-Javadoc)
	 * @see com.talnoro.lang.PropertyChangeProducer#addPropertyChangeListener(java.lang.String, java.beans.PropertyChangeListener)
	 */
	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		m_changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		m_changeSupport.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		m_changeSupport.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * The header split is not restored directly. Setting the body split moves it through the
	 * divider link. The body split has no last-location key.
	 */
	void restoreDividerLocations() {
		X_restoreDividerLocation(m_mainSplitPane, "messageComparisonLogDivLocation", "messageComparisonLastLogDivLocation");
		X_restoreDividerLocation(m_comparisonSplitPane, "messageComparisonDivLocation", "messageComparisonLastDivLocation");
		X_restoreDividerLocation(m_bodyComparisonSplitPane, "messageComparisonVerticalDivLocation", null);
	}

	private void X_addTreeSelectionAggregatorListeners() {
		m_selectionAggregator.addListeners(m_leftHeaderTree, m_leftBodyTree, m_rightHeaderTree, m_rightBodyTree);
	}

	/**
	 * Guards against a model with no comparison models, such as before update gives it any.
	 */
	private void X_addComparisonModelListeners() {
		if (m_model.getComparisonModels() != null) {
			m_model.getComparisonModels().addComparisonModelStatusListener(this);
		}
	}

	/**
	 * Clears the log, expands the body tree to the workspace depth and the header tree to the same
	 * depth, then selects. With smart expansion enabled, the depth strategy is wrapped in a
	 * predicated one driven by getInterestedInPredicate, which limits expansion to changed nodes.
	 * Selection on a left tree is mirrored to its right partner by the alternator.
	 */
	private void X_expandAndSelect(String path, boolean isHeader) {
		// Clear any previously logged entries
		m_errorLogPanel.clear();

		// Expand:
		int depth = new WorkspaceExpansionLevel().getDepth();
		MessageTreeExpansionStrategy strategy = new ExpandAllToDepthExpansionStrategy(m_leftBodyTree, depth);
			// The preference defaults to false, so smart expansion applies only when it is set.
			if (WorkspacePreferences.getInstance().getPreference("Workspace.enableSmartExpansion", false)) {
			strategy = new PredicatedExpansionStrategy(m_leftBodyTree, getInterestedInPredicate(), strategy);
		}
		strategy.expandMessage();

		// Expand the header tree to the preferred depth
		GeneralGUIUtils.expandToDepth(m_leftHeaderTree.getTree(), new TreePath(m_leftHeaderTree.getTree().getModel().getRoot()), new WorkspaceExpansionLevel().getDepth());

		// Select(scroll to / set selection) as required
		if (StringUtils.isEmpty(path) || !X_pathValid(path, isHeader)) {
			// No path specified then try to expandAndSelect to the first diff in the body then failing that the header
			if (m_model.getComparisonModels().getBodyModel().getComparatorStatistics().getChangedTotal() != 0) {
				// Starts a next-difference search in the body, because the body has at least one
				// changed field.
				m_leftBodyTree.loopToNextError(MessageComparatorTreeTable.Direction.NEXT, ComparatorColourPreference.TOTAL_PREFERENCE);
			} else {
				m_leftHeaderTree.loopToNextError(MessageComparatorTreeTable.Direction.NEXT, ComparatorColourPreference.TOTAL_PREFERENCE);
			}
		} else {
			if (isHeader) {
				m_leftHeaderTree.setSelectedNode(path);
			} else {
				m_leftBodyTree.setSelectedNode(path);
			}
		}
	}
	/**
	 * A path counts as valid only if the chosen left tree can resolve it to a tree path.
	 */
	private boolean X_pathValid(String path, boolean isHeader) {
		if(isHeader) {
			if(m_leftHeaderTree.getPath(path) != null) {
				return true;
			} else {
				return false;
			}
		} else {
			if(m_leftBodyTree.getPath(path) != null) {
				return true;
			} else {
				return false;
			}
		}
	}
	/**
	 * Bound on both right trees with the portable control mask (Ctrl on most platforms). It works
	 * while the tree or any component inside it has focus. Because setModel creates new trees, it
	 * calls this again.
	 */
	private void X_setUpKeyBoardActions() {
		// Add the key bindings for the tree to copy text from the right hand details
		// column into the clip board.
		KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C,
		                                        KeyUtils.getPortableControlDownMask());

		m_rightBodyTree.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(copy,GHMessages.ComparatorComponent_copy1);
		m_rightBodyTree.getActionMap().put("Copy", new AbstractAction() { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				ComparatorUtils.invokeCopyAction(e, m_treeTableProvider);
			}
		});

		m_rightHeaderTree.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(copy,GHMessages.ComparatorComponent_copy2);
		m_rightHeaderTree.getActionMap().put("Copy", new AbstractAction() { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				ComparatorUtils.invokeCopyAction(e, m_treeTableProvider);
			}
		});
	}

	/**
	 * Builds the trees and notifies the provider, then validates and repaints the panel. Layout
	 * happens separately, in X_layoutGUI.
	 */
	private void X_initialize(MessageTreeProperties treProps, boolean repairable) {
		X_buildTrees(treProps, repairable);
		m_treeTableProvider.onTreesUpdated();

		getComponent().validate();
		getComponent().repaint();
	}

	/**
	 * All four trees share one popup provider. treeProps is pointed at the header model before the
	 * header pair is built and at the body model before the body pair is built, so this order must
	 * be kept. On return, treeProps refers to the body model.
	 */
	private void X_buildTrees(MessageTreeProperties treeProps, boolean repairable) {
		SchemaPopupMenuProvider popupMenuProvider = new EditSchemaPopupProvider(m_project);
		treeProps.setSchemaPopupMenuProvider(popupMenuProvider);

		treeProps.setMessageModel(m_model.getComparisonModels().getHeaderModel());
		X_buildHeaderTrees(treeProps, repairable, popupMenuProvider);

		treeProps.setMessageModel(m_model.getComparisonModels().getBodyModel());
		X_buildBodyTrees(treeProps, repairable, popupMenuProvider);
	}

	private void X_buildBodyTrees(MessageTreeProperties treeProps, boolean repairable, SchemaPopupMenuProvider popupMenuProvider) {
		// The left tree uses the category from treeProps as its default visible category. The
		// right tree always uses VALUE.
		m_leftBodyTree = X_buildTreeTable(m_stateFactory, MessageComparatorTreeTable.Side.LEFT, Parts.BODY, treeProps, repairable,
				m_model.getComparisonModels().getBodyModel().getRoot().getLeftData().getMessageFieldNode().getPrimaryActionCategory(),
				ComparatorConstants.TreeContext.LEFT_MESSAGE,
				popupMenuProvider,
				treeProps.getFieldActionCategory());

		m_rightBodyTree = X_buildTreeTable(m_stateFactory, MessageComparatorTreeTable.Side.RIGHT, Parts.BODY, treeProps, repairable, null, ComparatorConstants.TreeContext.RIGHT_MESSAGE, popupMenuProvider, FieldActionCategory.VALUE);
	}

	private void X_buildHeaderTrees(MessageTreeProperties treeProps, boolean repairable, SchemaPopupMenuProvider popupMenuProvider) {
		m_leftHeaderTree = X_buildTreeTable(m_stateFactory, MessageComparatorTreeTable.Side.LEFT, Parts.HEADER, treeProps, repairable,
				m_model.getComparisonModels().getHeaderModel().getRoot().getLeftData().getMessageFieldNode().getPrimaryActionCategory(),
				ComparatorConstants.TreeContext.LEFT_HEADER, popupMenuProvider, treeProps.getFieldActionCategory());
		m_rightHeaderTree = X_buildTreeTable(m_stateFactory, MessageComparatorTreeTable.Side.RIGHT, Parts.HEADER, treeProps, repairable, null, ComparatorConstants.TreeContext.RIGHT_HEADER, popupMenuProvider, FieldActionCategory.VALUE);
	}

	/**
	 * The category argument becomes both the tree's category and its default visible category. The
	 * mouse listener needs m_actionFactory to be set before the tree is built.
	 */
	private MessageComparatorTreeTable X_buildTreeTable(ComparatorNodeStateFactory stateFactory,
			MessageComparatorTreeTable.Side side, Part part, MessageTreeProperties treeProps, boolean repairable, FieldActionCategory faCategory, ComparatorConstants.TreeContext treeContext, SchemaPopupMenuProvider popupMenuProvider,
			FieldActionCategory category) {
		MessageComparatorTreeTable tree = new MessageComparatorTreeTable(stateFactory, side, part, treeProps, repairable, category);
		tree.setDefaultVisibleCategory(category);
		tree.addMouseListener(MessageComparatorTreeMouseListener.createMouseEventHandler(popupMenuProvider, m_actionFactory));
		return tree;
	}

	/**
	 * Shows the column title as a fixed component above the scroll pane instead of as the table's
	 * own header. The header component has to be fetched before setTableHeader(null), because
	 * X_getHeaderComponent reads the table header. Filling the viewport height lets the table
	 * cover the whole visible area when it has few rows.
	 */
	private JComponent X_getNonScrollable(JTable table, JScrollPane sp, String columnTitle) {
		JPanel ret = new JPanel(new BorderLayout());
		ret.add(X_getHeaderComponent(table, columnTitle), BorderLayout.PAGE_START);
		ret.add(sp, BorderLayout.CENTER);
		table.setTableHeader(null);
		table.setFillsViewportHeight(true);
		return ret;
	}

	private Component X_getHeaderComponent(JTable table, String columnTitle) {
		// Renders the title with the header's default renderer as the cell at row 0, column 0, so
		// it looks like a normal column header.
		TableCellRenderer defaultRenderer = table.getTableHeader().getDefaultRenderer();
		return defaultRenderer.getTableCellRendererComponent(table, columnTitle, false, false, 0, 0);
	}

	/**
	 * The left titles depend on the publisher flag: configured header and message for a publisher,
	 * expected ones otherwise. The right titles are always the actual ones. A resize weight of 0.5
	 * shares extra width equally between the two sides.
	 */
	private JComponent X_getComparisonView() {
		String leftTopTitle = null;
		String leftBottomTitle = null;

		if (!m_model.isPublisher()) {
			leftTopTitle = GHMessages.ComparatorComponent_expectedHeader;
			leftBottomTitle = GHMessages.ComparatorComponent_expectedMessage;
		} else {
			leftTopTitle = GHMessages.ComparatorComponent_configuredHeader;
			leftBottomTitle = GHMessages.ComparatorComponent_configuredMessage;
		}

		// build structure

		m_headerComparisonSplitPane.setContinuousLayout(true);
		m_headerComparisonSplitPane.setResizeWeight(0.5);
		m_leftHeaderScrollPane = new JScrollPane(m_leftHeaderTree);
		m_rightHeaderScrollPane = new JScrollPane(m_rightHeaderTree);

		// Header panes never show a horizontal bar. Body panes always show one, and the left body
		// bar also drives the left header through X_linkTopBottomHorizontalScrollBars.
		X_linkLeftRightScrollPanes(m_leftHeaderScrollPane, m_rightHeaderScrollPane, true);
		m_headerComparisonSplitPane.setLeftComponent(X_getNonScrollable(m_leftHeaderTree, m_leftHeaderScrollPane, leftTopTitle));
		m_headerComparisonSplitPane.setRightComponent(X_getNonScrollable(m_rightHeaderTree, m_rightHeaderScrollPane, GHMessages.ComparatorComponent_actualHeader));

		m_bodyComparisonSplitPane.setContinuousLayout(true);
		m_bodyComparisonSplitPane.setResizeWeight(0.5);
		m_leftBodyScrollPane = new JScrollPane(m_leftBodyTree);
		m_rightBodyScrollPane = new JScrollPane(m_rightBodyTree);

		X_linkLeftRightScrollPanes(m_leftBodyScrollPane, m_rightBodyScrollPane, false);

		m_bodyComparisonSplitPane.setLeftComponent(X_getNonScrollable(m_leftBodyTree, m_leftBodyScrollPane, leftBottomTitle));
		m_bodyComparisonSplitPane.setRightComponent(X_getNonScrollable(m_rightBodyTree, m_rightBodyScrollPane, GHMessages.ComparatorComponent_actualMessage));

		// The link is one-way, from the left body pane to the left header pane, because the header
		// pane has no horizontal bar of its own.
		X_linkTopBottomHorizontalScrollBars(m_leftHeaderScrollPane, m_leftBodyScrollPane);

		// ensure that the split panes remain at the same location

		X_linkSplitPanes();

		// put these split panes inside another split pane
		m_comparisonSplitPane.setContinuousLayout(true);
		m_comparisonSplitPane.setDividerSize(8);
		m_comparisonSplitPane.setResizeWeight(0.5);
		m_comparisonSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		m_comparisonSplitPane.setLeftComponent(m_headerComparisonSplitPane);
		m_comparisonSplitPane.setRightComponent(m_bodyComparisonSplitPane);

		// Here, and on the main split, one-touch arrows let the user collapse either side.
		// saveState records the last divider location so the split can be reopened to it.
		m_comparisonSplitPane.setOneTouchExpandable(true);

		return m_comparisonSplitPane;
	}

	/**
	 * Called once from the constructor. setModel calls only X_linkTreeExpansion again, since the
	 * state providers read the trees through providers.
	 */
	private void X_setEventListeners() {
		X_linkTreeExpansion();
		m_leftHeaderStateProvider.startUpdating();
		m_leftBodyStateProvider.startUpdating();
	}

	/**
	 * Expanding or collapsing a node in either tree of a pair does the same in the other, so rows
	 * stay aligned for row-based selection mirroring.
	 */
	private void X_linkTreeExpansion() {
		DualTreeExpansionListener.linkExpansion(m_leftHeaderTree.getTree(), m_rightHeaderTree.getTree());
		DualTreeExpansionListener.linkExpansion(m_leftBodyTree.getTree(), m_rightBodyTree.getTree());
	}

	/**
	 * Cell "0,0" holds the control strip and cell "0,1" holds the main split.
	 */
	private void X_layoutGUI() {
		// The control component keeps its preferred height and the split pane takes the remaining
		// space.
		getComponent().setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.FILL } }));
		getComponent().add(m_controlComponent.getComponent(), "0,0"); //$NON-NLS-1$
		getComponent().add(X_buildMainSplitPane(), "0,1"); //$NON-NLS-1$
	}

	/**
	 * X_getComparisonView creates the scroll panes, so the trees must already exist when this
	 * runs.
	 */
	private Component X_buildMainSplitPane() {
		m_mainSplitPane.setContinuousLayout(true);
		m_mainSplitPane.setDividerSize(8);
		m_mainSplitPane.setResizeWeight(0.5);
		m_mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		m_mainSplitPane.setLeftComponent(X_getComparisonView());

		m_mainSplitPane.setRightComponent(m_errorLogPanel);
		m_mainSplitPane.setOneTouchExpandable(true);
		return m_mainSplitPane;
	}

	/**
	 * The left pane has no vertical bar, so the right pane's bar is the one the user drags. Each
	 * bar's adjustments are copied to the other pane, both vertically and horizontally.
	 */
	private void X_linkLeftRightScrollPanes(JScrollPane left, final JScrollPane right, boolean isHeader) {
		left.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		left.setHorizontalScrollBarPolicy(isHeader ? JScrollPane.HORIZONTAL_SCROLLBAR_NEVER : JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		right.setHorizontalScrollBarPolicy(isHeader ? JScrollPane.HORIZONTAL_SCROLLBAR_NEVER : JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		left.getVerticalScrollBar().addAdjustmentListener(new DualScrollPaneAdjustmentListener(right, true));
		right.getVerticalScrollBar().addAdjustmentListener(new DualScrollPaneAdjustmentListener(left, true));

		left.getHorizontalScrollBar().addAdjustmentListener(new DualScrollPaneAdjustmentListener(right, false));
		right.getHorizontalScrollBar().addAdjustmentListener(new DualScrollPaneAdjustmentListener(left, false));

		// disable the left scroll pane's own wheel behaviour and scroll the
		// right pane instead, which the adjustment listeners keep in step.
		left.setWheelScrollingEnabled(false);
		left.getViewport().getView().addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Only unit scrolls are handled, and block scrolls are ignored. For example, 3
				// units with a row height of 20 move the right bar by 60 pixels, and the
				// adjustment listener then moves the left pane. The row height comes from the left
				// header tree for both the header pair and the body pair.
				if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
					right.getVerticalScrollBar().setValue(right.getVerticalScrollBar().getValue() + e.getUnitsToScroll() * m_leftHeaderTree.getRowHeight());
				}
			}
		});
	}

	private void X_linkTopBottomHorizontalScrollBars(JScrollPane top, JScrollPane bottom) {
		bottom.getHorizontalScrollBar().addAdjustmentListener(new DualScrollPaneAdjustmentListener(top, false));
	}

	/**
	 * Each pane copies the other's divider. The echo stops because a JSplitPane fires
	 * "dividerLocation" only when the value actually changes.
	 */
	private void X_linkSplitPanes() {
		m_headerComparisonSplitPane.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("dividerLocation")) { //$NON-NLS-1$
					m_bodyComparisonSplitPane.setDividerLocation(m_headerComparisonSplitPane.getDividerLocation());
				}
			}
		});

		m_bodyComparisonSplitPane.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("dividerLocation")) { //$NON-NLS-1$
					m_headerComparisonSplitPane.setDividerLocation(m_bodyComparisonSplitPane.getDividerLocation());
				}
			}
		});
	}

	private void X_restoreState() {
		restoreDividerLocations();
		m_controlComponent.restoreState();
	}

	/**
	 * A missing or unparsable value becomes -1 and leaves the pane as it is. The last location is
	 * applied only when a main location was restored. For example, "312" and "250" give a divider
	 * at 312 and a last location of 250.
	 */
	private void X_restoreDividerLocation(final JSplitPane splitPane, String dividerKey, String lastDivderKey) {
		int divLocation = NumberUtils.toInt(X_getConfigurationValue(dividerKey), -1);
		int lastDivLocation = NumberUtils.toInt(X_getConfigurationValue(lastDivderKey), -1);
		if (divLocation > -1) {
			GeneralGUIUtils.setSplitPaneLocation(splitPane, false, divLocation);
			if (lastDivLocation != -1) {
				splitPane.setLastDividerLocation(lastDivLocation);
			}
		}
	}

	private String X_getConfigurationValue(String id) {
		return UserProfile.getInstance().getConfigurationValue(id);
	}

	/**
	 * Null checks allow this to run whether or not the trees exist yet. Every tree reports its
	 * navigation state to the control component's mediator.
	 */
	private void X_addNavigationListeners() {
		if (m_leftHeaderTree != null) {
			m_leftHeaderTree.addNavigationStateListener(m_controlComponent.getMediator());
		}

		if (m_rightHeaderTree != null) {
			m_rightHeaderTree.addNavigationStateListener(m_controlComponent.getMediator());
		}

		if (m_leftBodyTree != null) {
			m_leftBodyTree.addNavigationStateListener(m_controlComponent.getMediator());
		}

		if (m_rightBodyTree != null) {
			m_rightBodyTree.addNavigationStateListener(m_controlComponent.getMediator());
		}
	}

	/**
	 * Keeps the two trees of a pair on the same row, and keeps only one part selected at a time.
	 * Selecting in the body clears both header trees, and selecting in the header clears both body
	 * trees. Events are handled during adjustment too.
	 */
	private class MessagePartSelectionAlternator implements ListSelectionListener {

		/**
		 * Maps each selection model back to its tree, because a ListSelectionEvent carries only
		 * the model as its source.
		 */
		private final Map<ListSelectionModel, MessageComparatorTreeTable> m_mapping = new HashMap<ListSelectionModel, MessageComparatorTreeTable>();

		public MessagePartSelectionAlternator() {
			X_install(m_leftHeaderTree);
			X_install(m_leftBodyTree);
			X_install(m_rightHeaderTree);
			X_install(m_rightBodyTree);
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			MessageComparatorTreeTable source = m_mapping.get(e.getSource());

			// Setting the partner's row fires the partner's own event, which mirrors the same row
			// back.
			X_syncLeftRight(source);
			X_switchHeaderBody(source);
		}

		private void X_switchHeaderBody(MessageComparatorTreeTable source) {
			// A tree cleared by this method fires with an empty selection, and this check stops it
			// from clearing the other part in turn.
			if (!source.getSelectionModel().isSelectionEmpty()) {
				if (source.getMessagePart() == Parts.BODY) {
					m_leftHeaderTree.clearSelection();
					m_rightHeaderTree.clearSelection();
				} else {
					m_leftBodyTree.clearSelection();
					m_rightBodyTree.clearSelection();
				}
			}
		}

		private void X_syncLeftRight(MessageComparatorTreeTable source) {
			Part part = source.getMessagePart();
			if (source.getTreeType() == MessageComparatorTreeTable.Side.LEFT) {
				// left -> right.

				if (part == Parts.BODY) {
					X_setSelection(source, m_rightBodyTree);
				} else {
					X_setSelection(source, m_rightHeaderTree);
				}
			} else {
				// right -> left.

				if (part == Parts.BODY) {
					X_setSelection(source, m_leftBodyTree);
				} else {
					X_setSelection(source, m_leftHeaderTree);
				}
			}

		}

		private void X_install(MessageComparatorTreeTable table) {
			ListSelectionModel selectionModel = table.getSelectionModel();
			selectionModel.addListSelectionListener(this);
			m_mapping.put(selectionModel, table);
		}

		/**
		 * The source row is clamped to the target's last row. For example, row 5 with a 3-row
		 * target selects row 2. A source with no selection passes -1 on unchanged.
		 */
		private void X_setSelection(MessageComparatorTreeTable sourceTable, MessageComparatorTreeTable targetTable) {
			int selectionRow = sourceTable.getSelectedRow();

			// clamp the row to the last row of the target table.

			if (selectionRow >= targetTable.getRowCount()) {
				selectionRow = targetTable.getRowCount() - 1;
			}

			targetTable.getSelectionModel().setSelectionInterval(selectionRow, selectionRow);
		}
	}

	/**
	 * These providers return the tree field at call time, so collaborators that call them after
	 * setModel get the rebuilt trees.
	 */
	private class RightBodyProvider implements Provider<MessageComparatorTreeTable> {
		@Override
		public MessageComparatorTreeTable get() {
			return m_rightBodyTree;
		}
	}

	private class LeftBodyProvider implements Provider<MessageComparatorTreeTable> {
		@Override
		public MessageComparatorTreeTable get() {
			return m_leftBodyTree;
		}
	}

	private class RightHeaderProvider implements Provider<MessageComparatorTreeTable> {
		@Override
		public MessageComparatorTreeTable get() {
			return m_rightHeaderTree;
		}
	}

	private class LeftHeaderProvider implements Provider<MessageComparatorTreeTable> {
		@Override
		public MessageComparatorTreeTable get() {
			return m_leftHeaderTree;
		}
	}

	/**
	 * Matches only merged nodes whose state is changed. Any other node type is never of interest.
	 * Smart expansion in X_expandAndSelect uses it to decide which nodes to expand.
	 */
	@Override
	public Predicate<MessageFieldNode> getInterestedInPredicate() {
		return new Predicate<MessageFieldNode>() {
			@Override
			public boolean apply(MessageFieldNode t) {
				if (t instanceof MergedMessageNode) {
					MergedMessageNodeState nodeState = ((MergedMessageNode) t).getState();
					return nodeState.isChanged();
				}
				return false;
			}
		};
	}
}
