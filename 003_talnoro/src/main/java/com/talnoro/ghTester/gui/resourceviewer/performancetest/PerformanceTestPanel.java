/*
 * Builds the editor view for a performance test: a tabbed pane with a configuration tab, a
 * documentation tab for description and owner, and a result publishing tab. On the configuration
 * tab a tree of the test and its distributed tests sits beside a card-switched editing area; the
 * selected node decides whether the test's configuration panel, a lazily created panel for one
 * distributed test, or a welcome page is shown. Description and owner text go into the model as
 * they are typed, while configuration values reach the model only when applyChanges is called.
 * Model and panel events mark the editor dirty, and distributed tests are added or removed through
 * a tree popup menu or the Delete key.
 */
package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherSuitePanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.model.BackgroundDistributedTestModel;
import com.talnoro.ghTester.performance.model.DistributedTestModel;
import com.talnoro.ghTester.performance.model.DistributedTestModelListener;
import com.talnoro.ghTester.performance.model.PerformanceTestModel;
import com.talnoro.ghTester.performance.model.PerformanceTestModelListener;
import com.talnoro.ghTester.performance.model.TargetDistributedTestModel;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.UniqueNameGenerator;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.border.CompoundBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Registers as a listener on its configuration panels, on the performance test model and on each
 * distributed test model; every callback ends in editor.fireDirty except nameChanged, which only
 * refreshes the tree node.
 */
class PerformanceTestPanel extends JPanel
								 implements ConfigurationPanelListener,
								 			PerformanceTestModelListener,
								 			DistributedTestModelListener {
	
	private static Icon DELETE_ICON = ImageRegistry.getImage(SharedImages.DELETE);
	private static Icon TARGET_DIST_TEST_ICON = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/targetDistTest.gif");
	private static Icon BACKGROUND_DIST_TEST_ICON = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/backgroundDistTest.gif");
	/**
	 * Keys naming the three cards of m_editingArea; they are used only to switch cards and are
	 * never shown to the user.
	 */
	private static final String PERFORMANCE_TEST_PANEL = "peformanceTestPanel";
	private static final String DISTRIBUTED_TEST_PANEL = "distributedTestPanel";
	private static final String NO_PANEL = "noPanel"; 
	
	private final PerformanceTestConfigurationPanel m_ptPanel;
	private final PageProvider m_resultPublisherPanel;
	/**
	 * Holds one DistributedTestPanel per distributed test model, created the first time that test
	 * is selected and reused afterwards; dispose walks every entry.
	 */
	private final Map<DistributedTestModel, DistributedTestPanel> m_distributedTestPanels = new HashMap<DistributedTestModel, DistributedTestPanel>();
	/**
	 * The single DISTRIBUTED_TEST_PANEL card shows this wrapper, whose content is swapped for the
	 * panel of whichever distributed test is selected.
	 */
	private final JPanel m_distributedTestPanelWrapper = new JPanel();
	private final CardLayout m_cardLayout = new CardLayout();
	private final JPanel m_editingArea = new JPanel(m_cardLayout);
	private final JTree m_tree;
	private final JTextArea m_jtaDescription = new JTextArea();
	private final JTextField m_jtfOwner = new JTextField();
	/**
	 * Built on first use by X_getWelcomePanel.
	 */
	private JPanel m_jpWelcome = null;
	private final ComponentTreeModel m_unfilteredModel;
	private final ApplicationModelUIStateModel m_stateModel;
	private final PerformanceTestEditor m_editor;
	private final PerformanceTestModel m_model;
	
	/**
	 * Shared by the Delete key binding and the popup menu's remove item.
	 */
	private final RemoveAction m_removeAction;

	public PerformanceTestPanel(
			ComponentTreeModel unfilteredModel, ApplicationModelUIStateModel stateModel,
							PerformanceTestEditor editor,
							PerformanceTestModel model) {
		
		super();
		
		m_unfilteredModel = unfilteredModel;
		m_stateModel = stateModel;
		m_editor = editor;
		m_model = model;
		
		m_ptPanel = new PerformanceTestConfigurationPanel(m_editor,
				m_editor.getResource().getProject(),
				m_editor.getResource(),
				m_unfilteredModel, m_stateModel);
		m_ptPanel.setModel(m_model);
		
		m_resultPublisherPanel = ResultPublisherSuitePanel.FACTORY.newInstance(m_editor);

		// The tree's root is the performance test model and its children are distributed tests,
		// matching the paths [m_model, test] built in distributedTestAdded and nameChanged.
		m_tree = new JTree(new PerformanceTestTreeModel(m_model));
		m_tree.setCellRenderer(new PerformanceTestTreeRenderer(m_editor.getResource()));
		final TreeSelectionModel selModel = m_tree.getSelectionModel(); 
		// With single selection, RemoveAction's loop over selection paths sees at most one path.
		selModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// Tests that exist already get this panel as listener here; tests added later are
		// registered in distributedTestAdded and unregistered in distributedTestRemoved.
		for (int i = 0; i < m_model.getDistributedTestCount(); i++) {
			m_model.getDistributedTest(i).addDistributedTestModelListener(this);
		}
		
		this.X_buildGUI();
		this.X_addListeners();
		
		m_removeAction = new RemoveAction();

		// The document listeners are already attached, so these setText calls write the same text
		// back to the model and fire dirty; clearDirty below undoes that so loading the editor
		// does not count as an edit.
		m_jtaDescription.setText(m_model.getDescription());
		m_jtfOwner.setText(m_model.getOwner());
		
		m_editor.clearDirty();
		
		// With WHEN_ANCESTOR_OF_FOCUSED_COMPONENT the Delete binding fires when the tree or a
		// component inside it has focus.
		InputMap im = m_tree.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap am = m_tree.getActionMap();
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "DELETE");
		am.put("DELETE", m_removeAction);
	}

	/**
	 * Copies each configuration value from m_ptPanel into the model in one pass, then lets the
	 * result publisher panel apply its own changes; description and owner need no copying because
	 * the document listeners already keep them in the model.
	 */
	public void applyChanges() {
		this.m_model.setStepDuration(this.m_ptPanel.getStepDuration());
		this.m_model.setIterations(this.m_ptPanel.getIterations());
		this.m_model.setStatisticsCollectionInterval(this.m_ptPanel.getStatisticsCollectionInterval());
		this.m_model.setPhaseRanges(this.m_ptPanel.getPhaseRanges());
		this.m_model.setPhaseDurationUnit(this.m_ptPanel.getPhaseDurationUnit());
		this.m_model.setLoadProfileType(this.m_ptPanel.getLoadProfileType());
		this.m_model.setPhaseDurationColumn(this.m_ptPanel.getPhaseDurationColumn());
		this.m_model.setProbeWarmUpUnit(this.m_ptPanel.getProbeWarmUpUnit());
		this.m_model.setProbeCoolDownUnit(this.m_ptPanel.getProbeCoolDownUnit());
		this.m_model.setProbeWarmUpTime(this.m_ptPanel.getProbeWarmUpTime());
		this.m_model.setProbeCoolDownTime(this.m_ptPanel.getProbeCoolDownTime());		
		this.m_model.setProbeUsage(this.m_ptPanel.getProbeUsage());
		this.m_model.setTestDataSetReference(this.m_ptPanel.getTestDataSetReference());
		this.m_model.setDependencyModel(this.m_ptPanel.getDependencyModel());
		m_resultPublisherPanel.applyChanges();
	}
	
	/**
	 * Disposes every cached distributed test panel, then the configuration panel.
	 */
	public void dispose() {
		final Iterator<DistributedTestPanel> i = this.m_distributedTestPanels.values().iterator();
		while (i.hasNext()) {
			DistributedTestPanel dtPanel = i.next();
			dtPanel.dispose();
		}
		
		this.m_ptPanel.dispose();
	}
	
	/**
	 * Returns the cached panel for model, creating and wiring it on first request. On each call
	 * the editor's current tab index, when not -1, is applied so the panel opens on that tab, and
	 * the panel is laid out again before it is returned.
	 */
	private DistributedTestPanel X_getDistributedTestPanel(final DistributedTestModel model) {
		if (!m_distributedTestPanels.containsKey(model)) {
			final DistributedTestPanel newPanel = new DistributedTestPanel(this.m_editor,
																		   this.m_editor.getResource().getProject(),
																		   m_editor.getResource(),
																		   this.m_model,
																		   model,
	        																  model instanceof TargetDistributedTestModel,
	        																  m_unfilteredModel,
															   				  m_stateModel);
			GuideAccessibles.setGuideAccessibleContainerName(newPanel, "distributedTest");
			newPanel.addTabPaneChangeListener(m_editor);
			m_distributedTestPanels.put(model, newPanel);
			// Changes in the new panel reach dataChanged and mark the editor dirty.
			newPanel.addConfigurationPanelListener(this);
		}
		
		final DistributedTestPanel panel = m_distributedTestPanels.get(model);
		
		if (m_editor.m_currentTabIndex != -1) {
			panel.setSelectedTabIndex(m_editor.m_currentTabIndex);
		}
		
		panel.redoLayout();
		
		return panel;
	}
	
	/**
	 * Needs m_tree, m_ptPanel and m_resultPublisherPanel already built, so the constructor calls
	 * it only after creating them.
	 */
	private void X_buildGUI() {
		final JTabbedPane main = new JTabbedPane();
		
		this.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		this.setLayout(new BorderLayout());
		
		JSplitPane split = new JSplitPane();
		split.setLeftComponent(new JScrollPane(m_tree));
		split.setRightComponent(m_editingArea);
		split.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		
		main.addTab(GHMessages.PerformanceTestPanel_config, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/settings.png"), split);
		// The divider starts 200 pixels from the left; a resize weight of 0.25 gives the tree a
		// quarter of any extra width, so widening the split pane by 400 pixels adds 100 to the
		// tree and 300 to the editing area.
		split.setDividerLocation(200);
		split.setResizeWeight(0.25);
		m_editingArea.add(m_ptPanel, PERFORMANCE_TEST_PANEL);
		m_editingArea.add(m_distributedTestPanelWrapper, DISTRIBUTED_TEST_PANEL);
		m_editingArea.add(this.X_getWelcomePanel(), NO_PANEL);
		// The welcome card stays visible until a tree node is selected.
		m_cardLayout.show(m_editingArea, NO_PANEL);
		
		main.addTab(GHMessages.PerformanceTestPanel_documentation, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/document.gif"), X_createDocumentationPanel());
		main.addTab(GHMessages.PerformanceTestPanel_publishResult, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/resultPublisher16.png"), this.m_resultPublisherPanel.getComponent());
		
		this.add(main, BorderLayout.CENTER);
	}
	
	/**
	 * Builds the welcome page once from a bundled HTML file. Any exception while loading is
	 * swallowed and ep stays null, in which case the card is an empty scroll pane.
	 */
	private JPanel X_getWelcomePanel() {
		if (m_jpWelcome == null) {
			this.m_jpWelcome = new JPanel(new BorderLayout());
			
			JEditorPane ep = null;
			
			try {
				String html = StringUtils.stringFromFile("com.talnoro.ghTester", "html/com/talnoro/ghTester/gui/resourceviewer/performancetest", "welcome.html", "UTF-8");
				ep = SwingFactory.createReadOnlyHtmlPane(html, null, null);
				ep.setText(html);
			} catch (Exception e) {}
			
			
			m_jpWelcome.add(new JScrollPane(ep), BorderLayout.CENTER);
		}
		
		return m_jpWelcome;
	}
	
	private JPanel X_createDocumentationPanel() {
		final JPanel documentationPanel = new JPanel(new BorderLayout());
		documentationPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		
		final JPanel descriptionPanel = new JPanel(new BorderLayout());
		descriptionPanel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.PerformanceTestPanel_description), BorderFactory.createEmptyBorder(5,5,5,5)));
		descriptionPanel.add(new JScrollPane(m_jtaDescription), BorderLayout.CENTER);
		
		final JPanel ownerPanel = new JPanel(new BorderLayout());
		ownerPanel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.PerformanceTestPanel_owner), BorderFactory.createEmptyBorder(5,5,5,5)));
		ownerPanel.add(m_jtfOwner, BorderLayout.CENTER);
		
		documentationPanel.add(descriptionPanel, BorderLayout.CENTER);
		documentationPanel.add(ownerPanel, BorderLayout.SOUTH);
		
		return documentationPanel;
	}

	/**
	 * Replaces the wrapper's content with the panel for model; validate and repaint are needed
	 * because the wrapper may already be on screen when its child changes.
	 */
	private void X_layoutDistributedTestPanelWrapper(final DistributedTestModel model) {
		this.m_distributedTestPanelWrapper.removeAll();
		this.m_distributedTestPanelWrapper.setLayout(new BorderLayout());
		this.m_distributedTestPanelWrapper.add(X_getDistributedTestPanel(model), BorderLayout.CENTER);
		this.m_distributedTestPanelWrapper.validate();
		this.m_distributedTestPanelWrapper.repaint();
	}
	
	private void X_addListeners() {
		// Maps the newly selected node to a card; a null path, as when the selection is cleared,
		// shows the welcome card.
		m_tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				if (e.getNewLeadSelectionPath() != null) {
					final Object o = e.getNewLeadSelectionPath().getLastPathComponent();
					if (o == null) {
						m_cardLayout.show(m_editingArea, NO_PANEL);
					} else if (o instanceof PerformanceTestModel) {
						// Referenced operations are refreshed each time before the configuration
						// card is shown.
						X_updateReferencedOperations();
						m_cardLayout.show(m_editingArea, PERFORMANCE_TEST_PANEL);
						// Removing before adding re-registers this panel without stacking a second
						// entry on top of the one made further down in this method, provided
						// removal drops a matching entry.
						m_ptPanel.removeConfigurationPanelListener(PerformanceTestPanel.this);
						m_ptPanel.addConfigurationPanelListener(PerformanceTestPanel.this);
					} else if (o instanceof DistributedTestModel) {
						X_layoutDistributedTestPanelWrapper((DistributedTestModel)o);
						m_cardLayout.show(m_editingArea, DISTRIBUTED_TEST_PANEL);
					} else {
						m_cardLayout.show(m_editingArea, NO_PANEL);
					}
				}	else {
					m_cardLayout.show(m_editingArea, NO_PANEL);
				}
			}
		});
		
		m_tree.addMouseListener(new MouseAdapter() {
			// Called from pressed, released and clicked because Swing platforms differ in which of
			// these events is the popup trigger. Right-clicking an unselected node selects it
			// first; right-clicking empty space passes a null path, which clears the selection, so
			// no menu appears.
			private void X_doPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					final TreePath sp = m_tree.getPathForLocation(e.getX(), e.getY());
					if (!m_tree.isPathSelected(sp)) {
						m_tree.setSelectionPath(sp);
					}
					
					if (m_tree.getSelectionPath() != null) {
						// A new menu is built for every popup so its items match the node selected
						// at that moment.
						final PerformanceTestMenu menu = new PerformanceTestMenu(m_tree.getSelectionPath().getLastPathComponent());
						menu.getPopupMenu().show(m_tree, e.getX(), e.getY());
					}
					
				}
			}
			
			public void mousePressed(MouseEvent e) {
				X_doPopup(e);
			}
			
			public void mouseReleased(MouseEvent e) {
				X_doPopup(e);
			}
			public void mouseClicked(MouseEvent e) {
				X_doPopup(e);
			}
		});
		
		this.m_ptPanel.addConfigurationPanelListener(this);
		this.m_model.addPerformanceTestModelListener(this);
		this.m_tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			// the root node must always stay expanded
			public void treeWillCollapse(final TreeExpansionEvent event) throws ExpandVetoException {
				if (m_tree.getModel().getRoot() == event.getPath().getLastPathComponent()) {
					throw new ExpandVetoException(event, GHMessages.PerformanceTestPanel_cannotCollapseRoot);
				}
			}
			public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException { }
		});
		// Each document change writes the full current text into the model at once rather than
		// waiting for applyChanges.
		this.m_jtaDescription.getDocument().addDocumentListener(new CustomDocumentListener() {
			public void doUpdate() {
				if (m_model != null) {
					m_model.setDescription(m_jtaDescription.getText());
					X_flagPanelUpdated();
				}
			}			
		});
		this.m_jtfOwner.getDocument().addDocumentListener(new CustomDocumentListener() {
			public void doUpdate() {
				if (m_model != null) {
					m_model.setOwner(m_jtfOwner.getText());
					X_flagPanelUpdated();
				}
			}			
		});
		
	}
	
	/**
	 * Single point through which edits and model events reach the editor's dirty state.
	 */
	private void X_flagPanelUpdated() {
		m_editor.fireDirty();
	}
	
	public void dataChanged() {
		X_flagPanelUpdated();
	}

	
	/**
	 * Listens for name changes on the new test and selects its node; the selection listener then
	 * shows its panel, so adding a test from the menu opens it right away.
	 */
	public void distributedTestAdded(DistributedTestModel distributedTest, int index) {
		distributedTest.addDistributedTestModelListener(this);
		X_flagPanelUpdated();
		m_tree.setSelectionPath(new TreePath(new Object[] { m_model, distributedTest }));
	}

	/**
	 * Stops listening to the removed test and refreshes the configuration panel's referenced
	 * operations, since the set of tests has changed.
	 */
	public void distributedTestRemoved(DistributedTestModel distributedTest, int index) {
		distributedTest.removeDistributedTestModelListener(this);
		X_flagPanelUpdated();
		X_updateReferencedOperations();
	}

	public void engineAdded(String engineID, int index) {
		X_flagPanelUpdated();
	}

	public void engineRemoved(String engineID, int index) {
		X_flagPanelUpdated();
	}
	
	/**
	 * Passes the test itself as the new value, so the node's object stays the same and the call
	 * only lets the tree model refresh the label; a rename does not mark the editor dirty here.
	 */
	public void nameChanged(
			final DistributedTestModel source,
			final String oldName,
			final String newName) {
		final TreeModel tm = m_tree.getModel();
		tm.valueForPathChanged(new TreePath(new Object[] { m_model, source }), source);
	}
	
	/**
	 * A JMenu used only for its popup menu; both add items are always present, and the remove item
	 * is added only when the clicked node is a distributed test.
	 */
	private class PerformanceTestMenu extends JMenu {
		
		private final Object m_selected;
		
		public PerformanceTestMenu(Object selected) {
			m_selected = selected;
			
			final JMenuItem addDistributedTest = new JMenuItem(GHMessages.PerformanceTestPanel_addLoadGeneratingTest, TARGET_DIST_TEST_ICON);
			addDistributedTest.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A copy of the current test names is passed so the generator can avoid them;
					// adding the test fires distributedTestAdded, which selects the new node.
					final String name = UniqueNameGenerator.generateIndexed(GHMessages.PerformanceTestPanel_loadgeneratingTest, new HashSet(m_model.getTestNames()));
					final DistributedTestModel newTest = new TargetDistributedTestModel(m_model, name);
					m_model.addDistributedTest(newTest);
				}
			});
			add(addDistributedTest);
			
			final JMenuItem addBackgroundTest = new JMenuItem(GHMessages.PerformanceTestPanel_addBackground, BACKGROUND_DIST_TEST_ICON);
			addBackgroundTest.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					final String name = UniqueNameGenerator.generateIndexed(GHMessages.PerformanceTestPanel_backgroundTest, new HashSet(m_model.getTestNames()));
					final DistributedTestModel newTest = new BackgroundDistributedTestModel(m_model, name);
					m_model.addDistributedTest(newTest);
				}
			});
			add(addBackgroundTest);
			
			// The root node offers only the two add items.
			if ((m_selected != null) && (m_selected instanceof DistributedTestModel)) {
				
				final JMenuItem removeTest = new JMenuItem(m_removeAction);
				add(new JSeparator());
				add(removeTest);
			}
		}
	}
	
	/**
	 * Asks for confirmation and then removes each selected distributed test from the model.
	 */
	private class RemoveAction extends AbstractAction {
		public RemoveAction() {
			super(GHMessages.PerformanceTestPanel_remove, PerformanceTestPanel.DELETE_ICON);
		}

		public void actionPerformed(ActionEvent e) {
			X_removeSelected();
		}
		
		private void X_removeSelected() {
			final TreePath[] paths = m_tree.getSelectionPaths();
			if (paths != null) {
			
				int dtmCount = 0;
				for (TreePath tp : paths) {
					if (tp.getLastPathComponent() instanceof DistributedTestModel) {
						dtmCount++;
					}
				}
				
				String msg = GHMessages.PerformanceTestPanel_areYouSureToDeleteSelectTest;
				// With one selected test, dtmCount is 1 and the fixed single-test text is used;
				// with three it would be formatted as the count message with 3.
				if (dtmCount > 1) {
					msg = MessageFormat.format(GHMessages.PerformanceTestPanel_areYouSure,
											   dtmCount);
				}
				
				final int opt = JOptionPane.showConfirmDialog(m_tree, msg, GHMessages.PerformanceTestPanel_delete, JOptionPane.YES_NO_OPTION);
				if (opt != JOptionPane.YES_OPTION) return;
				// Each successful removal fires distributedTestRemoved, which unregisters the
				// listener and marks the editor dirty.
				for (TreePath tp : paths) {
					try {
						m_model.removeDistributedTest((DistributedTestModel)tp.getLastPathComponent());
					} catch (ClassCastException e) {
						// selected nodes that are not distributed tests are skipped
					}
				}
			}
		}
	}

	/**
	 * Lets the configuration panel recompute which operations the test references.
	 */
	private void X_updateReferencedOperations() {
		this.m_ptPanel.updateReferencedOperations();	
	}
}
