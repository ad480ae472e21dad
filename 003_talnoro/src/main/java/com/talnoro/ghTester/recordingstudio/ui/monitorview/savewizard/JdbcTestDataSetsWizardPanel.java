/*
 * Wizard page where the user ticks recorded database result sets to keep as test data, with a
 * preview of the chosen event beside the tree. initialiseFromWizardContext reads the project, the
 * database-type items, the modification store and the event viewer from the shared WizardContext.
 * It then builds a check-box tree from those items, lays out the GUI and attaches a selection
 * listener that drives the preview. When the user leaves the page by Next or Back, the ticked
 * nodes are reduced to a set of result-set ids and written back to the context under
 * "jdbc.result.sets.as.tds".
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.eventview.MessageViewer;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.JdbcEventsTreeCreator.ResultSetUserObject;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.JdbcEventsTreeCreator.RootUserObject;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.JdbcEventsTreeCreator.SQLUserObject;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem.MonitorData.MonitorType;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class JdbcTestDataSetsWizardPanel extends WizardPanel {
    private final BannerBuilderProvider bannerProvider;
    private List<RecordingStudioWizardItem> jdbcItems;
    private CheckBoxTree tree;
    private MessageViewer messageViewer;
    private Project project;

    public JdbcTestDataSetsWizardPanel(BannerBuilderProvider bannerProvider) {
        this.bannerProvider = bannerProvider;
    }

    /**
     * The order matters here: the tree and messageViewer must exist before buildGUI places them
     * and before addListeners attaches to the tree.
     */
    public void initialiseFromWizardContext(WizardContext context) {
        setWizardContext(context);
        project = (Project) context.getAttribute("project");
        this.jdbcItems = RecordingStudioWizardUtils.getItemsOfMonitorType(context, MonitorType.DATABASE);
        this.tree = new JdbcEventsTreeCreator(jdbcItems, context).getTree();
        MessageModificationsStore modificationStore = (MessageModificationsStore) context.getAttribute("modification.store");
        messageViewer = RecordingStudioWizardUtils.createMessageViewer(project, (EventViewerPanel) context.getAttribute("event.viewer"), modificationStore, null);
        buildGUI();
        addListeners();
        // Listeners are already attached, so selecting row 0 fires the preview at once. This is
        // skipped when the tree is empty or when a row is already selected.
        if (tree.getRowCount() > 0 && tree.getSelectionCount() == 0) {
			tree.setSelectionInterval(0, 0);
		}
    }

    public boolean hasNext() {
        return true;
    }

	@Override
    public boolean validateNext(List<String> messages) {
		// Saving on Back as well as Next keeps the context's id set in step with the tree,
		// whichever way the user leaves the page.
		saveCheckedElements();
        return true;
    }

	public boolean validateBack(List<String> status) {
		saveCheckedElements();
		return true;
	}

	/**
	 * A checked path can end at the root, at an SQL node or at a single result set, and each kind
	 * is expanded down to result-set ids. For example, a checked SQL node with two result sets
	 * adds both ids. The HashSet drops an id that is reached through more than one path.
	 */
	private void saveCheckedElements() {
		Set<String> checkedResultSetIds = new HashSet<String>();
		CheckBoxTreeSelectionModel m = tree.getCheckBoxTreeSelectionModel();
		TreePath[] selectionPaths = m.getSelectionPaths();
		for (TreePath treePath : selectionPaths) {
			Object lastPathComponent = treePath.getLastPathComponent();
			if (lastPathComponent instanceof DefaultMutableTreeNode) {
				Object userObject2 = ((DefaultMutableTreeNode) lastPathComponent).getUserObject();
				
				if (userObject2 instanceof RootUserObject) {
					// Only direct children holding an SQLUserObject are counted. Their result sets
					// come from SQLUserObject.getChildren, not from the tree nodes.
					Enumeration<?> children = ((DefaultMutableTreeNode) lastPathComponent).children();
					while (children.hasMoreElements()) {
						Object nextElement = children.nextElement();
						if (!(nextElement instanceof DefaultMutableTreeNode)) {
							continue;
						}
						Object nextUserObj = ((DefaultMutableTreeNode) nextElement).getUserObject();
						if (!(nextUserObj instanceof SQLUserObject)) {
							continue;
						}
						SQLUserObject sqlUserObject = (SQLUserObject) nextUserObj;
						List<ResultSetUserObject> resultSetUserObjects = sqlUserObject.getChildren();
						// An SQL statement with no result-set list adds nothing, and the loop
						// moves on to the next child.
						if (resultSetUserObjects == null) {
							continue;
						}
						for (ResultSetUserObject resultSetUserObject : resultSetUserObjects) {
							checkedResultSetIds.add(resultSetUserObject.getResultSetId());
						}
					}
				} else if (userObject2 instanceof SQLUserObject) {
					List<ResultSetUserObject> resultSetUserObjects = ((SQLUserObject) userObject2).getChildren();
					if (resultSetUserObjects == null) {
						continue;
					}
					for (ResultSetUserObject resultSetUserObject : resultSetUserObjects) {
						checkedResultSetIds.add(resultSetUserObject.getResultSetId());
					}
				} else if (userObject2 instanceof ResultSetUserObject) {
					checkedResultSetIds.add(((ResultSetUserObject) userObject2).getResultSetId());
				}
			}
		}
		// The new set replaces any earlier value, so unticking everything stores an empty set.
		getWizardContext().setAttribute("jdbc.result.sets.as.tds", checkedResultSetIds);
	}

    public WizardPanel next() {
        return null;
    }

	/**
	 * The tree sits under its label in the left pane and the message viewer under its label in the
	 * right pane. The split divider starts 300 pixels from the left.
	 */
	private void buildGUI() {

		JPanel eventsPanel = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL },
				{ TableLayout.PREFERRED, 5, TableLayout.FILL } }));
		eventsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		eventsPanel.add(
				new JLabel(
						GHMessages.JdbcTestDataSetsWizardPanel_SelectResultSetsLabel),
				"0,0");
		eventsPanel.add(new JScrollPane(tree), "0,2");

		JPanel viewerPanel = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL },
				{ TableLayout.PREFERRED, 4, TableLayout.FILL } }));
		viewerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		viewerPanel.add(
				new JLabel(GHMessages.JdbcTestDataSetsWizardPanel_PreviewLabel),
				"0,0");
		viewerPanel.add(messageViewer, "0,2");

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				eventsPanel, viewerPanel);
		split.setDividerLocation(300);

		setLayout(new BorderLayout());
		add(bannerProvider.getBannerFor(this).build(), BorderLayout.NORTH);
		add(split, BorderLayout.CENTER);

    }

	/**
	 * An SQL node previews its own item, and a result-set node previews its parent statement's
	 * item. Any other node, such as the root, clears the preview by passing null.
	 */
	private void addListeners() {
		this.tree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				RecordingStudioWizardItem item = null;

				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree
						.getLastSelectedPathComponent();
				Object userObject = selectedNode == null ? null : selectedNode.getUserObject();
				if (userObject instanceof SQLUserObject) {
					SQLUserObject sqlUserObject = (SQLUserObject) userObject;
					item = sqlUserObject.getRecordingStudioWizardItem();
				} else if (userObject instanceof ResultSetUserObject) {
					item = ((ResultSetUserObject) userObject).getParent()
							.getRecordingStudioWizardItem();
				}
				// If setting the event fails, the failure is logged as a warning and the tab
				// focusing below still runs.
				try {
					messageViewer.setSelection(item == null ? null : item
							.getEvent(), project);
				} catch (EventMonitorException e1) {
					Logger.getLogger(OperationAssignmentWizardPanel.class
							.getName()).log(Level.WARNING, null, e1);
				}

				if (userObject instanceof SQLUserObject) {
					messageViewer.focusJdbcOverviewTab();
				} else if (userObject instanceof ResultSetUserObject) {
					// Opens the result set's own tab in the viewer, using that result set's index.
					messageViewer
							.focusJdbcResultSetTab((((ResultSetUserObject) userObject)
									.getResultSetIndex()));
				}
			}
		});
	}

}
