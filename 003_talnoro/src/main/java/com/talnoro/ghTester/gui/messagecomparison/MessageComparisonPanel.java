/*
 * Builds a Swing panel that compares two messages as four tree tables: an expected/actual header
 * pair above an expected/actual body pair, with a log panel below and a toolbar plus statistics
 * control panel on top. The constructor runs in a fixed order. It builds the trees and state
 * providers, then the action factories, then the layout, listeners, navigation and key bindings,
 * and last the path selection support and the selection alternator. Scroll bars, tree expansion,
 * split pane dividers and row selection are linked so both sides of a pair move together. Divider
 * positions and the show-differences toggle are kept in the user profile under string keys. The
 * window title is rewritten with the remaining error count whenever the comparison models report a
 * status change.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3GUI.MessageTreeBuilder;
import com.talnoro.a3.a3GUI.MessageTreeUtils;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.messagecomparison.commands.QuickFixActionFactory;
import com.talnoro.ghTester.gui.workspace.preferences.MessageComparisonPreferencesEnum;
import com.talnoro.ghTester.resources.gui.messageactioneditor.EditorPopupProvider;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceExpansionLevel;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Displays a GUI for comparing two messages.
 * 
 */
@SuppressWarnings("serial")
public class MessageComparisonPanel extends JPanel implements PathSelectionProvider, ComparisonModelListener, ProcessingContextProvider {
    
    /**
     * X_getContext uses this to fix which of the four trees a per-tree action context reports as
     * the table in focus.
     */
    public enum TreeContext {
        RIGHT_HEADER, LEFT_HEADER, RIGHT_MESSAGE, LEFT_MESSAGE
    }
    
    /**
     * Set to true if the panel should initially show differences only.
     */
    public static boolean s_showDiffsOnlyPreference = false;
    
    /**
     * Keys into the UserProfile configuration; saveState writes the values as strings and
     * X_restoreDividerLocation parses them back.
     */
    private static final String MAIN_SPLIT_PANE_DIVIDER_LOCATION_H = "messageComparisonLogDivLocation";
    private static final String MAIN_SPLIT_PANE_KEEP_HIDDEN = "messageComparisonLogKeepHidden";

    /**
     * The _H key stores m_comparisonSplitPane, the header-over-body split. The _V key stores
     * m_bodyComparisonSplitPane, the left/right split of the body trees. The header left/right
     * split has no key of its own because X_linkSplitPanes copies the body divider to it.
     */
    private static final String COMPARISON_SPLIT_PANE_DIVIDER_LOCATION_H = "messageComparisonDivLocation";
    private static final String COMPARISON_SPLIT_PANE_DIVIDER_LOCATION_V = "messageComparisonVerticalDivLocation";
    private static final String COMPARISON_SPLIT_PANE_KEEP_HIDDEN = "messageComparisonKeepHidden";
    
    /**
     * Splits the comparison view (top) from the log panel (bottom).
     */
    private final JSplitPane m_mainSplitPane = new JSplitPane();
    /**
     * Places the header pair above the body pair; its orientation is set to VERTICAL_SPLIT in
     * X_getComparisonView.
     */
    private final JSplitPane m_comparisonSplitPane = new JSplitPane();
    /**
     * Left/right split of the header trees. Its divider is kept equal to the body split's divider
     * by X_linkSplitPanes.
     */
    private final JSplitPane m_headerComparisonSplitPane = new JSplitPane();
    private final JSplitPane m_bodyComparisonSplitPane = new JSplitPane();
    
    /**
     * The left trees drive the state providers and expandAndSelect. Each right tree is linked to
     * its left partner for expansion, scrolling and selection.
     */
    private MessageComparatorTreeTable m_leftHeaderTree;
    private MessageComparatorTreeTable m_rightHeaderTree;
    private MessageComparatorTreeTable m_leftBodyTree;
    private MessageComparatorTreeTable m_rightBodyTree;

    /**
     * Last focused message comparator tree table. Default it to right body
     * tree since that is the tree that gets focus when message comparison panel 
     * is opened.
     */
    private MessageComparatorTreeTable m_lastFocusedTree;

    /**
     * Registered as a path selection listener at the end of the constructor, and receives repair
     * success and failure messages.
     */
    private final LogPanel               m_logPanel;
    private final JToolBar               m_commandBar           = new JToolBar();
    /**
     * The three toolbar buttons take their preferred size from the 26x26 toggle button in
     * X_getButtonPanel.
     */
    private final JButton                m_jbExpandAll          = new JButton(GeneralUtils.getIcon("com/talnoro/ghTester/images/expandallnodes.gif"));
    private final JButton                m_jbCollapseAll        = new JButton(GeneralUtils.getIcon("com/talnoro/ghTester/images/collapseallnodes.gif"));
    private final JButton	             m_jbCopy               = new JButton(ImageRegistry.getImage(SharedImages.COPY));

    /**
     * Taken from m_comparisonModels in X_initialize, before the trees are built from them.
     * getErrorCount sums their changed totals.
     */
    private ComparisonModel    m_headerComparisonModel;
    private ComparisonModel    m_bodyComparisonModel;

    /**
     * Filled by the state providers that watch the left trees. The same instances are handed to
     * ShowDifferencesAction and to every per-tree context.
     */
    private final MessageModelStateModel m_bodyStateModel                 = new MessageModelStateModel();
    private final MessageModelStateModel m_headerStateModel               = new MessageModelStateModel();
    /**
     * Created in X_initializeStateProviders and started in X_setEventListeners. They must exist
     * before X_getButtonPanel passes them to ShowDifferencesAction.
     */
    private MessageModelStateProvider    m_headerStateProvider;
    private MessageModelStateProvider    m_bodyStateProvider;
    
    /**
     * Created at the very end of the constructor over all four trees. Path selection listeners are
     * added to it from then on.
     */
    private final JTableSelectionSupport m_pathSelectionEventManager;
    /**
     * Created in X_getButtonPanel. X_restoreState clicks it programmatically when the static
     * preference is set.
     */
    private JToggleButton m_toggleShowDiffsOnly;

    private final MessageComparisonModels    m_comparisonModels;
    
    /**
     * Built from the header and body models and shared by the log panel, all four trees and the
     * statistics panel.
     */
    private final MessageComparisonStateFactory m_statefactory;
    
    /**
     * Kept so that get() can reuse the schema popup menu provider installed on it in
     * X_initializeTrees.
     */
    private final MessageTreeBuilder m_builder;
    /**
     * Passed into each per-tree context created by X_getContext.
     */
    private final MessageComparatorContext m_defaultContext;
    private final MessageComparisonStatisticsPanel m_statisticsPanel;
    
    /**
     * Set to DEFAULT_LHS_LABEL or DEFAULT_RHS_LABEL when null, then joined with " Header" or "
     * Message" to form the column titles.
     */
    private final String m_leftTitlePrefix;
    private final String m_rightTitlePrefix;
    /**
     * Holds one factory per tree, added in X_initializeTrees, then the panel-level factory added
     * in the constructor, five in all. setQuickTestRepairActionFactory walks this list.
     */
    private final List<MessageComparisonActionFactory> m_messageComparisonActionFactories = new ArrayList<MessageComparisonActionFactory>();
    /**
     * Created during layout in X_createControlPanel. saveState, restoreState, update and the
     * navigation notifier all delegate to it.
     */
    private MessageComparisonControlPanel m_controlPanel;
    private final MessageComparisonActionFactory m_actionFactory;
    
    /**
     * Default label for the expected tree.
     */
    public static final String DEFAULT_LHS_LABEL = "Expected" ;
    
    /**
     * Default label for the actual tree.
     */
    public static final String DEFAULT_RHS_LABEL="Actual";
    /**
     * Passed to every tree constructor, so it is assigned before X_initialize runs.
     */
    private final boolean m_repairable;
    
    /**
     * Creates the panel to display the differences between two messages.
     * 
     * @param comparisonModels the header and body comparison models
     * @param builder builds the message trees
     * @param leftTitlePrefix title prefix for the left hand side, or null for the default
     * @param rightTitlePrefix title prefix for the right hand side, or null for the default
     * @param context the default comparator context
     * @param repairable whether the trees support repair actions
     */
    public MessageComparisonPanel(MessageComparisonModels comparisonModels, MessageTreeBuilder builder, String leftTitlePrefix, String rightTitlePrefix, MessageComparatorContext context, boolean repairable) {
        // Assigned first because X_initializeTrees reads it when building the trees.
        m_repairable = repairable;
        // A null prefix falls back to the defaults, so the titles read "Expected Header", "Actual
        // Message" and so on.
        m_leftTitlePrefix = leftTitlePrefix != null ? leftTitlePrefix : DEFAULT_LHS_LABEL;
        m_rightTitlePrefix = rightTitlePrefix !=null ? rightTitlePrefix : DEFAULT_RHS_LABEL;
        m_comparisonModels = comparisonModels;
        m_builder = builder;
        m_defaultContext = context;
        // The state factory must exist before the log panel and the trees, since both take it as a
        // constructor argument.
        m_statefactory  = MessageComparisonStateFactory.createFactory(comparisonModels.getHeaderModel(), comparisonModels.getBodyModel());
        m_logPanel      = new MessageComparatorLogPanel(m_statefactory);
        
        // Runs before the panel-level factory is created, so that the four tree fields passed to
        // its context are no longer null.
        this.X_initialize(builder);
        // Panel-level context. It reports the left body tree as in focus when that tree has a
        // selection, and otherwise the left header tree. For example, after a click in a header
        // row the alternator clears the body selection, so the header tree is chosen.
        m_actionFactory = MessageComparisonActionFactory.createInstance(new MessageComparatorContext(m_rightHeaderTree, m_leftHeaderTree, m_rightBodyTree, m_leftBodyTree) {
			@Override
			public MessageComparatorTreeTable getTableInFocus() {
                if (m_leftBodyTree.getTree().isSelectionEmpty()) {
                    return m_leftHeaderTree;
                } else {
                    return m_leftBodyTree;
                }
			}
        });
        m_messageComparisonActionFactories.add(m_actionFactory);
        // The statistics panel is given the panel-level factory, so actions it starts use the
        // context above.
        m_statisticsPanel     = new MessageComparisonStatisticsPanel(m_statefactory, m_actionFactory);
        // Registering this panel makes each model status change rewrite the window title through
        // modelStatusChanged.
        if (m_comparisonModels != null) {
            m_comparisonModels.addComparisonModelStatusListener(this);
            m_comparisonModels.addComparisonModelStatusListener(m_statisticsPanel);
        }
        
        // Layout must follow X_initialize, because the toolbar built during layout passes the
        // trees and state providers to ShowDifferencesAction.
        this.X_layoutGUI();
        // Links the expansion of each left/right pair and starts both state providers.
        this.X_setEventListeners();
        this.X_addNavigationListeners();
        this.X_addCurrentTreeListeners();
        this.X_setUpKeyBoardActions();
        
        // Listens to the selection of all four trees and forwards path selections to the log panel
        // and to any listeners added later.
        m_pathSelectionEventManager = new JTableSelectionSupport(m_leftHeaderTree, m_rightHeaderTree, m_leftBodyTree, m_rightBodyTree);
        m_pathSelectionEventManager.addSelectionListener(m_logPanel);
    
        // The alternator registers itself on every tree's selection model in its own constructor,
        // so no reference to it needs to be kept.
        new MessagePartSelectionAlternator();
    }
    
    /**
     * Get a reference to the MessageComparisonActionFactory instance held by this panel.
     * @return the actionfactory in use by the panel
     */
    public MessageComparisonActionFactory getActionFactory() {
    	return m_actionFactory;
    }
    
    
    /**
     * Expands the selected path
     * 
     * @param path The path to expand
     * @param isHeader indicates whether the path refers to a message header
     */
    public void expandAndSelect(final String path, final boolean isHeader) {
    	// Expands both left trees to the workspace expansion depth before selecting anything, so
    	// the target row can be shown. Expansion of the right trees follows through the links set
    	// in X_setEventListeners.
    	GeneralGUIUtils.expandToDepth(m_leftBodyTree.getTree(), new TreePath((m_leftBodyTree.getTree().getModel().getRoot())), new WorkspaceExpansionLevel().getDepth());
        GeneralGUIUtils.expandToDepth(m_leftHeaderTree.getTree(), new TreePath((m_leftHeaderTree.getTree().getModel().getRoot())), new WorkspaceExpansionLevel().getDepth());
        // When there is no usable path, the method jumps to the first difference instead. It uses
        // the body tree if the body model has any changes, and otherwise the header tree.
        if (path == null || !X_pathValid(path, isHeader)) {
            if (m_bodyComparisonModel.calculateChangedTotal() != 0) {
                m_leftBodyTree.loopToNextError(MessageComparatorTreeTable.Direction.NEXT, MessageComparisonPreferencesEnum.TOTAL_PREFERENCE);
            } else {
                m_leftHeaderTree.loopToNextError(MessageComparatorTreeTable.Direction.NEXT, MessageComparisonPreferencesEnum.TOTAL_PREFERENCE);
            }
        } else {
            // A valid path is selected in the left tree of the requested part. The alternator then
            // mirrors the row to the right tree and clears the other part.
            if(isHeader) {
                m_leftHeaderTree.setSelectedNode(path);
            } else {
                m_leftBodyTree.setSelectedNode(path);
            }
        }
    }
    
    /**
     * Cleans up resources and listeners associated with trees for all contexts
     */
    public void dispose() {
        // Disposes all four trees. Their mouse, expansion and scroll listeners belong to them.
        m_leftHeaderTree.dispose();
        m_rightHeaderTree.dispose();
        m_leftBodyTree.dispose();
        m_rightBodyTree.dispose();
    }
    
    public int getErrorCount() {
        // Total of changed nodes in both parts; for example, 2 header changes and 3 body changes
        // give 5.
        return m_headerComparisonModel.calculateChangedTotal() + m_bodyComparisonModel.calculateChangedTotal();
    }
    
    public void initialiseLayout() {
        // Proportional defaults, taken from the split panes' current sizes. X_restoreState then
        // replaces them with any saved pixel locations.
        m_mainSplitPane.setDividerLocation(0.85d);
        m_comparisonSplitPane.setDividerLocation(0.4d);
        m_headerComparisonSplitPane.setDividerLocation(0.5d);
        m_bodyComparisonSplitPane.setDividerLocation(0.5d);
        
        this.X_restoreState();
        
        // Focus goes to the right body tree, which is also the initial value of m_lastFocusedTree.
        m_rightBodyTree.requestFocusInWindow();
    }
    
    public void saveState() {
        // Stores pixel divider locations plus the one-touch hidden flag for the main and
        // comparison split panes.
        UserProfile.getInstance().setConfigurationValue(MAIN_SPLIT_PANE_DIVIDER_LOCATION_H, String.valueOf(m_mainSplitPane.getDividerLocation()));
        UserProfile.getInstance().setConfigurationValue(MAIN_SPLIT_PANE_KEEP_HIDDEN, String.valueOf(GeneralUtils.forceGetKeepHidden(m_mainSplitPane))); 

        UserProfile.getInstance().setConfigurationValue(COMPARISON_SPLIT_PANE_DIVIDER_LOCATION_H, String.valueOf(m_comparisonSplitPane.getDividerLocation()));
        UserProfile.getInstance().setConfigurationValue(COMPARISON_SPLIT_PANE_KEEP_HIDDEN, String.valueOf(GeneralUtils.forceGetKeepHidden(m_comparisonSplitPane))); 
        // Only the body left/right divider is stored. On restore, X_linkSplitPanes copies it to
        // the header split.
        UserProfile.getInstance().setConfigurationValue(COMPARISON_SPLIT_PANE_DIVIDER_LOCATION_V, String.valueOf(m_bodyComparisonSplitPane.getDividerLocation()));
        m_controlPanel.saveState();
    }
    
    /************************************************************************/
    /********************************* PRIVATE              *****************/
    /************************************************************************/
    
    private boolean X_pathValid(String path, boolean isHeader) {
        // Checks only the left tree of the requested part; a non-null getPath result counts as
        // valid.
        if (isHeader) {
            if (m_leftHeaderTree.getPath(path) != null) {
                return true;
            }
        } else {
            if (m_leftBodyTree.getPath(path) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds Ctrl+C on the right body and right header trees, using
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT so it fires while focus is inside that tree. The key
     * binding passes the tree table as the event source, so X_invokeCopyAction copies from that
     * tree. The left trees get no such binding.
     */
    private void X_setUpKeyBoardActions() {
		final KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		this.m_rightBodyTree.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(copy, "Copy");
		this.m_rightBodyTree.getActionMap().put("Copy",new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
            	X_invokeCopyAction(event);
            }
        });
		this.m_rightHeaderTree.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(copy, "Copy");
		this.m_rightHeaderTree.getActionMap().put("Copy",new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
            	X_invokeCopyAction(event);
            }
        });
    }
    
    /**
     * The models are read first because X_initializeTrees builds the trees from them. The state
     * providers need the left trees, so they come second.
     */
    private void X_initialize(MessageTreeBuilder builder) {
        m_headerComparisonModel = m_comparisonModels.getHeaderModel();
        m_bodyComparisonModel   = m_comparisonModels.getBodyModel();
        this.X_initializeTrees(builder);
        this.X_initializeStateProviders();
        
        this.validate();
        this.repaint();
    }

    private void X_initializeStateProviders() {
        // Each provider watches the selection and expansion source of a left tree only and writes
        // into its state model.
        m_headerStateProvider = new MessageModelStateProvider(m_leftHeaderTree.getTree(), m_headerStateModel);
        m_bodyStateProvider = new MessageModelStateProvider(m_leftBodyTree.getTree(), m_bodyStateModel);
    }

    private void X_initializeTrees(MessageTreeBuilder builder) {
        // One popup provider serves all four trees, and is also installed on the builder so get()
        // can read it back.
        SchemaPopupMenuProvider popupMenuProvider = new EditorPopupProvider(m_headerComparisonModel.getProject());
        builder.setSchemaPopupMenuProvider(popupMenuProvider);
        
        // Initialize the models for the trees.
        builder.setMessageModel(m_headerComparisonModel);
        m_leftHeaderTree    = new MessageComparatorTreeTable( m_statefactory, MessageComparatorTreeTable.Side.LEFT, Parts.HEADER, builder, m_repairable);
        // Only the left trees get a default visible category, read from the left data of the
        // model's root node.
        m_leftHeaderTree.setDefaultVisibleCategory(m_headerComparisonModel.getRoot().getLeftData().getMessageFieldNode().getPrimaryActionCategory());
        // Each tree gets its own action factory, whose context names that tree as in focus. The
        // factory drives the tree's mouse popup, uses this panel as its schema processing context,
        // and is kept in the factory list.
        MessageComparisonActionFactory factory = MessageComparisonActionFactory.createInstance(X_getContext(TreeContext.LEFT_HEADER));
        factory.setSchemaProcessingContext(this);
        m_leftHeaderTree.addMouseListener(MessageComparatorTreeMouseListener.createMouseEventHandler( popupMenuProvider, factory));
        m_messageComparisonActionFactories.add(factory);
            
        m_rightHeaderTree   = new MessageComparatorTreeTable(m_statefactory, MessageComparatorTreeTable.Side.RIGHT, Parts.HEADER, builder, m_repairable);
        factory  = MessageComparisonActionFactory.createInstance(X_getContext(TreeContext.RIGHT_HEADER));
        factory.setSchemaProcessingContext(this);
        m_rightHeaderTree.addMouseListener(MessageComparatorTreeMouseListener.createMouseEventHandler( popupMenuProvider,  factory));
        m_messageComparisonActionFactories.add(factory);
        
        builder.setMessageModel(m_bodyComparisonModel);
        m_leftBodyTree      = new MessageComparatorTreeTable(m_statefactory, MessageComparatorTreeTable.Side.LEFT, Parts.BODY, builder, m_repairable);
        m_leftBodyTree.setDefaultVisibleCategory(m_bodyComparisonModel.getRoot().getLeftData().getMessageFieldNode().getPrimaryActionCategory());
        factory  = MessageComparisonActionFactory.createInstance(X_getContext(TreeContext.LEFT_MESSAGE));
        factory.setSchemaProcessingContext(this);
        m_leftBodyTree.addMouseListener(MessageComparatorTreeMouseListener.createMouseEventHandler( popupMenuProvider, factory));
        m_messageComparisonActionFactories.add(factory);
        

        m_rightBodyTree     = new MessageComparatorTreeTable(m_statefactory, MessageComparatorTreeTable.Side.RIGHT, Parts.BODY, builder, m_repairable);
        factory  = MessageComparisonActionFactory.createInstance(X_getContext(TreeContext.RIGHT_MESSAGE));
        factory.setSchemaProcessingContext(this);
        m_rightBodyTree.addMouseListener(MessageComparatorTreeMouseListener.createMouseEventHandler( popupMenuProvider, factory));
        m_messageComparisonActionFactories.add(factory);
        
        // Initialize last focused tree
        m_lastFocusedTree = m_rightBodyTree;
    }
    
    /**
     * Sets default quick test repair action within all tree context action factories
     * 
     * @param quickTestRepairActionFactory
     *              action factory that will be used to create quick test repair action
     */
    public void setQuickTestRepairActionFactory(final QuickFixActionFactory quickTestRepairActionFactory) {
        // Applies to the panel-level factory as well as the four per-tree factories.
        for (MessageComparisonActionFactory factory : m_messageComparisonActionFactories) {
            factory.setQuickFixActionFactory(quickTestRepairActionFactory);
        }
    }


    /**
     * Builds a context carrying the tree fields as they are at the moment of the call, plus both
     * state models and the default context. Its getTableInFocus returns the tree picked by the
     * captured TreeContext.
     */
    private MessageComparatorContext X_getContext(final TreeContext context) {
        return new MessageComparatorContext(m_rightHeaderTree, m_leftHeaderTree, m_rightBodyTree, m_leftBodyTree, m_headerStateModel, m_bodyStateModel, m_defaultContext) {
            TreeContext treeContext = context;
            @Override
            public MessageComparatorTreeTable getTableInFocus() {
                switch (treeContext) {
                case RIGHT_HEADER:
                    return getRightHeaderTable();
                case LEFT_HEADER:
                    return getleftHeaderTable();
                case RIGHT_MESSAGE:
                    return getRightBodyTable();
                case LEFT_MESSAGE:
                    return getleftBodyTable();
                }
                // Needed because the compiler does not treat the switch over the enum as covering
                // every path.
                return null;
            };
        };
        
        
    }

    /**
     * Places a fixed title component above the scroll pane and removes the table's own header, so
     * the column title stays outside the scrolled area.
     */
    private JComponent X_getNonScrollable(JTable table, JScrollPane scrollPane, String columnTitle) {
        JPanel ret = new JPanel(new BorderLayout());
        // The title component is made from the table header's renderer, so it must be fetched
        // before the next lines set the header to null.
        ret.add(X_getHeaderComponent(table, columnTitle), BorderLayout.PAGE_START);
        ret.add(scrollPane, BorderLayout.CENTER);
        table.setTableHeader(null);
        // Lets the table fill the whole viewport, so clicks below the last row still land on the
        // table.
        table.setFillsViewportHeight(true);
        return ret;
    }
    
    private Component X_getHeaderComponent(JTable table, String columnTitle) {
        // Uses the default header renderer to draw the title as if it were column 0 of a header
        // row.
        TableCellRenderer defaultRenderer = table.getTableHeader().getDefaultRenderer();
        return defaultRenderer.getTableCellRendererComponent(table, columnTitle, false, false, 0, 0);
    }
    
    private JComponent X_getComparisonView() {
        m_headerComparisonSplitPane.setContinuousLayout( true );
        // A resize weight of 0.5 shares extra width equally between the left and right trees.
        m_headerComparisonSplitPane.setResizeWeight(0.5d);
        
        final JScrollPane leftH = new JScrollPane(m_leftHeaderTree);
        final JScrollPane rightH = new JScrollPane(m_rightHeaderTree);
        // Header panes get no horizontal scroll bar; their horizontal position is driven from the
        // body panes.
        X_linkLeftRightScrollPanes(leftH, rightH, true);
        m_headerComparisonSplitPane.setLeftComponent(X_getNonScrollable(m_leftHeaderTree, leftH, m_leftTitlePrefix+" Header"));
        m_headerComparisonSplitPane.setRightComponent(X_getNonScrollable(m_rightHeaderTree, rightH, m_rightTitlePrefix+" Header"));
        
        m_bodyComparisonSplitPane.setContinuousLayout( true );
        m_bodyComparisonSplitPane.setResizeWeight(0.5d);
        
        final JScrollPane left = new JScrollPane(m_leftBodyTree);
        final JScrollPane right = new JScrollPane(m_rightBodyTree);
        // Body panes always show a horizontal scroll bar; only the right pane shows a vertical
        // one.
        X_linkLeftRightScrollPanes(left, right, false);
		m_bodyComparisonSplitPane.setLeftComponent(X_getNonScrollable(m_leftBodyTree, left, m_leftTitlePrefix+" Message"));
		m_bodyComparisonSplitPane.setRightComponent(X_getNonScrollable(m_rightBodyTree, right, m_rightTitlePrefix+" Message"));

        // One-way link: moving the left body pane's horizontal bar moves the left header pane.
        // Since the left and right panes of each pair are linked, the header pair follows too.
        X_linkTopBottomHorizontalScrollBars(leftH, left);
        X_linkSplitPanes();
        
        m_comparisonSplitPane.setContinuousLayout( true );
        // An 8-pixel divider with one-touch arrows lets the header pair be collapsed; that hidden
        // state is saved under COMPARISON_SPLIT_PANE_KEEP_HIDDEN.
        m_comparisonSplitPane.setDividerSize(8);
        m_comparisonSplitPane.setResizeWeight( 0.5d );
        m_comparisonSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        m_comparisonSplitPane.setLeftComponent(m_headerComparisonSplitPane);
        m_comparisonSplitPane.setRightComponent(m_bodyComparisonSplitPane);
        m_comparisonSplitPane.setOneTouchExpandable(true);
        
        return m_comparisonSplitPane;
    }

    private void X_setEventListeners() {
        // Links expansion of each left/right tree pair, so expanding a node on one side expands it
        // on the other.
        DualTreeExpansionListener.linkExpansion(m_leftHeaderTree.getTree(), m_rightHeaderTree.getTree());
        DualTreeExpansionListener.linkExpansion(m_leftBodyTree.getTree(), m_rightBodyTree.getTree());
        
        // State providers begin updating only after the listeners are in place.
        m_headerStateProvider.startUpdating();
        m_bodyStateProvider.startUpdating();
    }

    private void X_layoutGUI() {
        // One column; row 0 takes the control panel at its preferred height, and row 1 gives the
        // rest to the main split pane.
        double[][] tableSize = {
                {TableLayout.FILL},
                {TableLayout.PREFERRED, TableLayout.FILL}};
        this.setLayout(new TableLayout(tableSize ));
        this.add(X_createControlPanel(), "0,0");
        this.add(X_buildMainSplitPane(), "0,1");
    }

    /**
     * Puts the comparison view on top and the log panel below. The 0.5 resize weight shares extra
     * height equally between them.
     */
    private Component X_buildMainSplitPane() {
        m_mainSplitPane.setContinuousLayout(true );
        m_mainSplitPane.setDividerSize(8 );
        m_mainSplitPane.setResizeWeight(0.5d );
        m_mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        m_mainSplitPane.setLeftComponent(this.X_getComparisonView() );
        m_mainSplitPane.setRightComponent(m_logPanel);
        m_mainSplitPane.setOneTouchExpandable(true );
        
        return m_mainSplitPane;
    }

    private Component X_createControlPanel() {
        // The control panel wraps the toolbar together with the statistics panel, which must
        // already be created at this point.
        m_controlPanel = new MessageComparisonControlPanel(this.X_getButtonPanel(), m_statisticsPanel);
        return m_controlPanel;
    }

    private void X_linkLeftRightScrollPanes(final JScrollPane left, final JScrollPane right, final boolean isHeader) {
        // Hides the left pane's vertical bar, so the right pane's bar scrolls both sides.
        left.setVerticalScrollBarPolicy ( ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER );
        left.setHorizontalScrollBarPolicy( isHeader ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS );
        right.setHorizontalScrollBarPolicy( isHeader ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS );
        
        // Each pane's bars mirror the other pane's. The true flag is used for the vertical bar
        // listeners and false for the horizontal ones.
        left.getVerticalScrollBar().addAdjustmentListener(new DualScrollPaneAdjustmentListener(right, true));
        right.getVerticalScrollBar().addAdjustmentListener(new DualScrollPaneAdjustmentListener(left, true));
        
        left.getHorizontalScrollBar().addAdjustmentListener(new DualScrollPaneAdjustmentListener(right, false));
        right.getHorizontalScrollBar().addAdjustmentListener(new DualScrollPaneAdjustmentListener(left, false));
        
        // Wheel scrolling is turned off on the left pane and redirected to the right pane's
        // vertical bar, which then moves the left pane through the listeners above. For example, 3
        // wheel units with a 20-pixel row height move it 60 pixels. Only unit scrolls are handled,
        // and the row height always comes from the left header tree.
        left.setWheelScrollingEnabled( false );
        left.getViewport().getView().addMouseWheelListener(
            new MouseWheelListener() {
                public void mouseWheelMoved(MouseWheelEvent e) {
                    if(e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                        final JScrollBar scrollBar = right.getVerticalScrollBar();
                        scrollBar.setValue(scrollBar.getValue() + (e.getUnitsToScroll()) * m_leftHeaderTree.getRowHeight());
                    }
                }
            });
    }

    /**
     * Only the bottom pane drives the top; moving the top bar does not move the bottom one.
     */
    private void X_linkTopBottomHorizontalScrollBars(final JScrollPane top, final JScrollPane bottom) {
       bottom.getHorizontalScrollBar().addAdjustmentListener(new DualScrollPaneAdjustmentListener(top, false));
    }
    
    /**
     * Keeps the header and body split pane dividers in step.
     */
    private void X_linkSplitPanes() {
    	// Each divider copies its location to the other. The copying stops because JSplitPane
    	// fires dividerLocation only when the value actually changes.
    	m_headerComparisonSplitPane.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
            public void propertyChange(PropertyChangeEvent evt) {
    			if (evt.getPropertyName().equals("dividerLocation")) {
    				m_bodyComparisonSplitPane.setDividerLocation(m_headerComparisonSplitPane.getDividerLocation());
    			}
    		}
		});
    	m_bodyComparisonSplitPane.addPropertyChangeListener(new PropertyChangeListener() {
    		@Override
            public void propertyChange(PropertyChangeEvent evt) {
    			if (evt.getPropertyName().equals("dividerLocation")) {
    				m_headerComparisonSplitPane.setDividerLocation(m_bodyComparisonSplitPane.getDividerLocation());
    			}
    		}
    	});
    }
    
    private JToolBar X_getButtonPanel() {
        // The header and body comparison models are also used as filter sources for the
        // show-differences action.
        FilterSupport filteredHeaderModel = m_comparisonModels.getHeaderModel();
        FilterSupport filteredBodyModel  = m_comparisonModels.getBodyModel();
        // The show-differences action needs, for each part, its state provider, state model,
        // filter source, both tree renderers and the left tree.
        m_toggleShowDiffsOnly = new JToggleButton ( new ShowDifferencesAction (m_headerStateProvider, m_headerStateModel, filteredHeaderModel, m_leftHeaderTree.getTreeRenderer(), m_rightHeaderTree.getTreeRenderer(), m_leftHeaderTree,
                                                                  m_bodyStateProvider, m_bodyStateModel, filteredBodyModel, m_leftBodyTree.getTreeRenderer(), m_rightBodyTree.getTreeRenderer(), m_leftBodyTree) );
        
        // All four buttons share this 26x26 size.
        m_toggleShowDiffsOnly.setPreferredSize ( new Dimension(26, 26) );
        m_jbExpandAll.setPreferredSize(m_toggleShowDiffsOnly.getPreferredSize() );
        m_jbCollapseAll.setPreferredSize(m_toggleShowDiffsOnly.getPreferredSize() );
        m_jbCopy.setPreferredSize(m_toggleShowDiffsOnly.getPreferredSize() );
        // Clears any text the action supplied, leaving the tooltip as the only label.
        m_toggleShowDiffsOnly.setText(null);
        m_toggleShowDiffsOnly.setToolTipText("Show Differences Only");
        
        m_commandBar.add(m_toggleShowDiffsOnly);
        m_commandBar.addSeparator();
        m_commandBar.add(m_jbExpandAll);
        m_commandBar.add(m_jbCollapseAll);
        m_commandBar.add(m_jbCopy);
 
        m_toggleShowDiffsOnly.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The static preference is shared by every panel instance. X_restoreState reads
                // it, so a new panel opens in the mode last chosen.
                s_showDiffsOnlyPreference = m_toggleShowDiffsOnly.isSelected();
            }
        });
        
        m_jbExpandAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Shares a 5000 ms budget: the header gets at most 500 ms and the body gets
                // whatever is left. If the header takes 200 ms, the body gets 4800 ms.
                final long totalTime = 5000l;
                long headerExpansionTime = GeneralGUIUtils.expandAllNodes(m_leftHeaderTree.getTree(), totalTime / 10); // Don't spend more than one-tenth of the total time expanding header
                GeneralGUIUtils.expandAllNodes(m_leftBodyTree.getTree(), totalTime - headerExpansionTime);
            }
        });
        
        m_jbCollapseAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same time split as expanding: at most 500 ms for the header, and the remainder
                // of the 5000 ms for the body.
                final long totalTime = 5000l;
                long headerCollapseTime = GeneralGUIUtils.collapseAllNodes(m_leftHeaderTree.getTree(), totalTime / 10); // Don't spend more than one-tenth of the total time collapsing header
                GeneralGUIUtils.collapseAllNodes(m_leftBodyTree.getTree(), totalTime - headerCollapseTime);
            }
        });
        
        m_jbCopy.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
            	// The button is the event source here, so the copy falls back to the last clicked
            	// tree.
            	X_invokeCopyAction(event);
            }
        });
        
        m_jbExpandAll.setToolTipText("Expand all");
        m_jbCollapseAll.setToolTipText("Collapse all");
        m_jbCopy.setToolTipText("Copy value to Clip Board (Ctrl+C)");

        return m_commandBar;
    }
    
    /**
     * Get a reference to the comparison control panel managed by this object
     * @return a control panel for this panel - responsible for layout etc
     */
    public MessageComparisonControlPanel getComparisonControlPanel() {
    	return m_controlPanel;
    }
    
	/**
	 * A key binding passes the tree table as the event source, which is then copied from directly.
	 * Any other source, such as the toolbar button, uses m_lastFocusedTree. Nothing is copied only
	 * when neither is available.
	 */
	protected void X_invokeCopyAction(ActionEvent event) {
		MessageComparatorTreeTable tree = null;
		if (event.getSource() instanceof MessageComparatorTreeTable) {
			tree = (MessageComparatorTreeTable) event.getSource();
		} else if (m_lastFocusedTree != null) {
			tree = m_lastFocusedTree;
		}
		
		if (tree != null) {
			// Wraps the tree's selected merged nodes in a transferable and runs the shared copy
			// action on it.
			MessageTreeUtils.createCopyAction(new MergedNodeTransferable(tree)).actionPerformed(event);
		}
	}
	
    private void X_restoreState() {
        this.restoreDividerLocations();
        if ( s_showDiffsOnlyPreference ) {
            // doClick fires the toggle's action and its listener as a real click would, so the
            // differences-only view is applied.
            m_toggleShowDiffsOnly.doClick();
        }
        m_controlPanel.restoreState();
    }
    
    /**
     * Package-private, so other classes in this package can reapply the saved divider locations on
     * their own.
     */
    void restoreDividerLocations() {
        X_restoreDividerLocation(m_mainSplitPane, MAIN_SPLIT_PANE_DIVIDER_LOCATION_H, MAIN_SPLIT_PANE_KEEP_HIDDEN);
        X_restoreDividerLocation(m_comparisonSplitPane, COMPARISON_SPLIT_PANE_DIVIDER_LOCATION_H, COMPARISON_SPLIT_PANE_KEEP_HIDDEN);
        X_restoreDividerLocation(m_bodyComparisonSplitPane, COMPARISON_SPLIT_PANE_DIVIDER_LOCATION_V, null);
    }
    
    private void X_restoreDividerLocation(JSplitPane splitPane, String dividerKey, String keepHiddenKey) {
        // A missing or non-numeric value gives -1, which leaves the proportional default from
        // initialiseLayout in place.
        int divLocation = NumberUtils.toInt(X_getConfigurationValue(dividerKey), -1);
        if (divLocation > -1) {
        	// For the body pane the keep-hidden key is null; parseBoolean yields true only for the
        	// text "true", case ignored.
        	GeneralUtils.setSplitPaneLocation(splitPane, Boolean.parseBoolean(X_getConfigurationValue(keepHiddenKey)), 
                                                divLocation); 
        }
    }
    
    private String X_getConfigurationValue(String id) {
        return UserProfile.getInstance().getConfigurationValue(id);
    }
    
    /**
     * Add a path selection listener which listens for updates to the comparator
     * table displays.
     * @param listener used to notify consumers of a path selection
     */
    public void addPathSelectionListener(SelectionListener listener) {
        m_pathSelectionEventManager.addSelectionListener(listener);
    }

    public void removePathSelectionListener(SelectionListener listener) {
    	m_pathSelectionEventManager.removeSelectionListener(listener);
    }
    
    /**
     * Attempt to alternate the selection between the header and body tables
     * depending on where the user last selected.
     */
    private class MessagePartSelectionAlternator implements ListSelectionListener
    {
    	/**
    	 * Maps each tree's selection model back to its tree, because the selection event reports
    	 * the model as its source.
    	 */
    	private final Map<ListSelectionModel, MessageComparatorTreeTable> m_mapping = new HashMap<ListSelectionModel, MessageComparatorTreeTable>();
    	
    	public MessagePartSelectionAlternator()
    	{
    		X_install( m_leftHeaderTree);
    		X_install( m_leftBodyTree);
    		X_install( m_rightHeaderTree);
    		X_install( m_rightBodyTree);
    	}
    	
		@Override
        public void valueChanged(ListSelectionEvent e) 
		{
			// Mirrors the row to the partner tree first, then clears the other message part. Each
			// of these selection changes can fire this listener again for the tree it touches.
			MessageComparatorTreeTable source = m_mapping.get(e.getSource());
			
			X_syncLeftRight(source);
			X_switchHeaderBody(source);
		} 
		
		private void X_switchHeaderBody(MessageComparatorTreeTable source)
		{
			// Acts only on a non-empty selection, so clearing the other part's trees does not
			// clear this part in turn.
			if (source.getSelectionModel().isSelectionEmpty() == false)
			{
				if( source.getMessagePart() == Parts.BODY )
				{
					// clear the header selection
					m_leftHeaderTree.clearSelection();
					m_rightHeaderTree.clearSelection();
				} 
				else
				{
					m_leftBodyTree.clearSelection();
					m_rightBodyTree.clearSelection();
				}
			}
		}
		private void X_syncLeftRight(MessageComparatorTreeTable source)
		{
			Part part = source.getMessagePart();
			
			// The partner is the opposite side of the same part: left body pairs with right body,
			// right header with left header, and so on.
			if (source.getTreeType() == MessageComparatorTreeTable.Side.LEFT)
			{
				if (part == Parts.BODY)
				{
					X_setSelection( source, m_rightBodyTree);
				} 
				else 
				{
					X_setSelection( source, m_rightHeaderTree);
				}
			} else
			{
				if (part == Parts.BODY)
				{
					X_setSelection( source, m_leftBodyTree);
				} 
				else 
				{
					X_setSelection( source, m_leftHeaderTree);
				}
			}
		}
		private void X_install(MessageComparatorTreeTable table)
		{
			ListSelectionModel selectionModel = table.getSelectionModel();
			selectionModel.addListSelectionListener(this);
			
			m_mapping.put(selectionModel, table);
		}
		private void X_setSelection(MessageComparatorTreeTable sourceTable, MessageComparatorTreeTable targetTable)
		{
			int selectionRow = sourceTable.getSelectedRow();
			
			// Clamps the row to the target's last row; for example, row 12 with a 10-row target
			// becomes row 9. An empty target gives -1.
			if (selectionRow >= targetTable.getRowCount())
			{
				selectionRow = targetTable.getRowCount() - 1;
			}
			
			targetTable.getSelectionModel().setSelectionInterval( selectionRow, selectionRow);
		}
    }

    public void logRepairSuccessMessage(final String message) {
        // Repair results from the action factories are written to the log panel: success here,
        // failure below.
        m_logPanel.logSuccess(message);
    }
    
    public void logRepairFailureMessage(final String message) {
        m_logPanel.logErrors(message);
    }

    @Override
    public void modelStatusChanged() {
        // Every status change from either comparison model recomputes the error count shown in the
        // title.
        X_updateTitle();
    }

    private void X_updateTitle() {
        // Deferred to the event dispatch thread, where the frame is looked up from the parent at
        // run time.
        SwingUtilities.invokeLater(new Runnable() {
            
            @Override
            public void run() {
                final Frame frame = JOptionPane.getFrameForComponent(getParent());
                String title = frame.getTitle();
                if (StringUtils.isNotBlank(title)) {
                    // Only titles with a colon are changed: the text before the first colon is
                    // kept and the rest is replaced. For example, "Compare: 3 errors" with one
                    // error left becomes "Compare: 1 error", and with none left it reads "Compare:
                    // Successfully Fixed All Errors".
                    final int splitLoc = title.indexOf(':');
                    if (splitLoc != -1) {
                        title = title.substring(0, splitLoc);
                        final int errorCount = getErrorCount();
                        if (errorCount == 0) {
                            frame.setTitle(title + ": " + "Successfully Fixed All Errors");
                        } else {
                            final String suffix = errorCount > 1 ? " errors" : " error";
                            frame.setTitle(title + ": " + errorCount + suffix);
                        }
                    }
                }
            }
        });
    }
    
    @Override
    public MessageDiffProcessingContext get() {
    	// Builds a new processing context on each call, from an envelope of the left-side header
    	// and body root field nodes, the left body tree, the project and the builder's popup
    	// provider.
    	return new DefaultSchemaProcessingContext(Envelopes.create(m_headerComparisonModel.getRoot().getLeftData().getMessageFieldNode(), 
    			m_bodyComparisonModel.getRoot().getLeftData().getMessageFieldNode()), 
    			m_leftBodyTree, null, m_headerComparisonModel.getProject(), m_builder.getSchemaPopupMenuProvider());
    }

    public void update() {
       // Delegates to the control panel created during layout.
       m_controlPanel.update();
    }
    
    private class ComparisonNavigationStateNotifier implements NavigationStateNotifier {
    	@Override
    	public void selectedDifferenceChanged(MergedMessageNode node) {
    		// Forwards the newly selected difference node to the control panel.
    		m_controlPanel.selectedDifferenceChanged(node);
    	}
    }
    
    private void X_addNavigationListeners() {
    	// Each tree gets its own notifier, so navigation in any of the four trees updates the
    	// control panel.
    	if (m_leftHeaderTree != null) {
    		m_leftHeaderTree.addNavigationStateListener(new ComparisonNavigationStateNotifier());
    	}
    	if (m_rightHeaderTree != null) {
    		m_rightHeaderTree.addNavigationStateListener(new ComparisonNavigationStateNotifier());
    	}
    	if (m_leftBodyTree != null) {
    		m_leftBodyTree.addNavigationStateListener(new ComparisonNavigationStateNotifier());
    	}
    	if (m_rightBodyTree != null) {
    		m_rightBodyTree.addNavigationStateListener(new ComparisonNavigationStateNotifier());
    	}
    }

    private void X_addCurrentTreeListeners() {
        // Only mouse clicks update m_lastFocusedTree; moving focus with the keyboard leaves it
        // unchanged, so the toolbar copy button uses the last clicked tree.
        if (m_leftHeaderTree != null) {
            m_leftHeaderTree.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    m_lastFocusedTree = m_leftHeaderTree;
                }   
            });
        }
        if (m_rightHeaderTree != null) {
            m_rightHeaderTree.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    m_lastFocusedTree = m_rightHeaderTree;
                }   
            });
        }
        if (m_leftBodyTree != null) {
            m_leftBodyTree.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    m_lastFocusedTree = m_leftBodyTree;
                }   
            });
        }
        if (m_rightBodyTree != null) {
            m_rightBodyTree.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    m_lastFocusedTree = m_rightBodyTree;
                }   
            });
        }
    }
}
