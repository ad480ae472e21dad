/*
 * A Swing action that lets the user try out a node formatter on a copy of the selected message
 * field before applying it. actionPerformed clones the node and collapses the clone if it is
 * already expanded. It then builds expander properties, optionally letting the user edit them in a
 * dialog, and expands the clone unless collapse mode is set. The result is shown in a read-only
 * tree. On OK, the modification is recorded in the store and performedActions applies the same
 * formatter to the real node. Errors go through showProblems, which shows one problem in a message
 * box and several in a problems dialog.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeRenderer;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.AbstractMessageEditorAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ContentActionProblem;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.roots.SimpleMessageTreeModel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeSelectionModel;

public class PreviewAction extends AbstractMessageEditorAction {

	private static final long serialVersionUID = 1L;

	private final String m_nodeFormatterName;
	private final String m_nodeFormatterID;
	/**
	 * Not final because actionPerformed fills it in when it is null, and that value is kept for
	 * later invocations and for performedActions.
	 */
	private String m_schemaId;
	private final String m_rootId;
	private final Component m_parent;
	private final boolean m_collapse;
	private final Project m_project;
	private final MutableMessageModificationsStore m_modificationStore;

	public PreviewAction(final MessageTree tree, final MessageFieldNode selectedNode, final String nodeFormatterName, final String nodeFormatterID, final String schemaId, final String rootId, final Component parent, final boolean collapse, final Project project, final MutableMessageModificationsStore modificationStore) {
		super(nodeFormatterName, tree, selectedNode);

		this.m_nodeFormatterName = nodeFormatterName;
		this.m_nodeFormatterID = nodeFormatterID;
		this.m_schemaId = schemaId;
		this.m_rootId = rootId;
		this.m_parent = parent;
		this.m_collapse = collapse;
		this.m_project = project;
		this.m_modificationStore = modificationStore;
	}

	public String getRootId() {
		return this.m_rootId;
	}

	/**
	 * @see com.talnoro.a3.a3GUI.editor.messageeditor.actions.AbstractMessageEditorAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		// Working on a clone keeps the node in the tree untouched until the user confirms the
		// preview.
		MessageFieldNode previewNode = getNode().cloneNode();

		if (MessageFieldNodes.isExpanded(previewNode)) {
			try {
				// Any existing expansion is undone first so the new formatter starts from raw
				// content; if this fails, the action stops after reporting the error.
				FieldExpanderUtils.collapseField(previewNode, new DefaultCollapseSettings(false, true, true,true));
			} catch (final FormatterException fe) {
				final ProblemsModel problems = new ProblemsModel();
				problems.addProblem(new ContentActionProblem(
						MessageFormat.format(GHMessages.PreviewAction_ritUnabletoCollapse, this.m_nodeFormatterName, fe),
						Problem.ERROR));

				showProblems(problems);
				return;
			}

			// Once collapsed, the clone no longer carries its old formatter.
			previewNode.setNodeFormatter(null);

		}

		// The formatter ID is mapped to an expander ID, which keys every later expander lookup and
		// the expansion itself.
		String expanderID = NodeFormatterManager.getInstance().getFieldExpanderID(this.m_nodeFormatterID);
		FieldExpanderProperties properties = FieldExpanderManager.getInstance().createProperties(this.m_project.getSchemaProvider(), expanderID, previewNode);

		// The schema is derived from the expander only when none was supplied; if the expander has
		// no schema type, the value stays null.
		if (this.m_schemaId == null) {
			SchemaType schemaType = FieldExpanderManager.getInstance().getSchemaType(expanderID);
			this.m_schemaId = schemaType != null ? schemaType.text() : null;
		}

		properties.setSchemaName(this.m_schemaId);
		properties.setRoot(this.m_rootId);

		if (FieldExpanderManager.getInstance().supportsProperties(expanderID)) {
			IFieldExpanderPropertiesEditor propertiesEditor = FieldExpanderManager.getInstance().getPropertiesEditor(expanderID);

			// Some expanders say that they support properties but return
			// null when you request an editor component.
			if (propertiesEditor != null) {
				// If there is no properties component, it is an
				// expansion only type expander...nothing more to do. :)

				JComponent propertiesGUI = propertiesEditor.getComponent();
				if (propertiesGUI != null) {
					propertiesEditor.setFieldExpanderProperties(properties);

					// This dialog is modal, so the code waits for the user; Cancel leaves without
					// recording anything.
					int result = JOptionPane.showConfirmDialog(this.m_parent, propertiesGUI, propertiesEditor.getTitle(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

					if (result == JOptionPane.OK_OPTION) {
						// The editor's properties replace the ones created above, so the user's
						// edits drive the expansion.
						properties = propertiesEditor.getFieldExpanderProperties();
					} else {
						// user pressed cancel so do nothing else.
						return;
					}
				}
			}
		}

		// When m_collapse is true, the expansion is skipped and the preview shows the collapsed
		// content.
		if (!this.m_collapse) {

			final ProjectTagDataStore dataStore = new ProjectTagDataStore(this.m_project);
			String errMsg = null;
			try {
				// The data store is disposed in the finally block even if the expansion throws; a
				// non-null message means the expansion failed.
				errMsg = FieldExpanderUtils.expandField(expanderID, properties, previewNode, new ExpandSettings(true, null ,dataStore), false);
			}
			finally {
				dataStore.dispose();
			}

			if (errMsg != null) {
				final ProblemsModel problems = new ProblemsModel();
				problems.addProblem(new ContentActionProblem(
						MessageFormat.format(GHMessages.PreviewAction_ritUnabletoExapnd1, this.m_nodeFormatterName, errMsg),
						Problem.ERROR));

				showProblems(problems);
				return;
			}
		}

		final JPanel contentPanel = new JPanel();

		SimpleMessageTreeModel jspPanelTreeModel = new SimpleMessageTreeModel(previewNode);
		JTree m_jtPreview = new JTree(jspPanelTreeModel);
		m_jtPreview.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		m_jtPreview.setCellRenderer(new MessageTreeRenderer(true));
		m_jtPreview.setEditable(false);
		m_jtPreview.setLargeModel(true);

		JScrollPane m_jspPreview = new JScrollPane(m_jtPreview);
		contentPanel.add(m_jspPreview, BorderLayout.CENTER);

		// All nodes are expanded so the whole formatted structure is visible without clicking.
		GeneralGUIUtils.expandAllNodes(m_jtPreview);

		final int confirm = JOptionPane.showConfirmDialog(this.m_parent, contentPanel, GHMessages.PreviewAction_applyChanges,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

		if (confirm == JOptionPane.OK_OPTION) {
			// The modification is recorded against the original node, not the clone, and is passed
			// as a non-override.
			this.m_modificationStore.addModification(getNode(), new ExpansionProperties(this.m_nodeFormatterID, this.m_schemaId, this.m_rootId, properties, null), false);

			// The real node is then reformatted with the same properties the user just approved.
			performedActions(properties);
		}
	}

	/**
	 * Applies the formatter to the real node. Existing formatting is collapsed unless a formatter
	 * ID is given and the node has no formatter yet. With no formatter ID, the node is left
	 * unformatted. Otherwise the node is expanded with the given or default properties, and the
	 * tree is refreshed.
	 */
	public void performedActions(FieldExpanderProperties props) {
		getNode().setContentType(null);

		final NodeFormatterManager nfM = NodeFormatterManager.getInstance();
		String fieldExpanderID = null;

		// A node that is not yet formatted has nothing to collapse, so this branch is
		// intentionally empty.
		if (this.m_nodeFormatterID != null && getNode().getNodeFormatter() == null) {
		}
		else {
			// Collapse the unformatter
			try {
				// A collapse failure is ignored here, and processing continues.
				FieldExpanderUtils.collapseField(getNode(), new DefaultCollapseSettings(false, true, true, true));
			} catch (final FormatterException fe) {
				// as we do not know what the collapse consisted of we cannot
				// reliably report that it was successful
			}

			if (this.m_nodeFormatterID == null) {
				// Reset the formatter ID
				getNode().setNodeFormatter(null);

				MessageEditorActionUtils.updateMessageTree(getTree(), getNode(), true);
				return;
			}
		}

		if (this.m_nodeFormatterID != null) {
			fieldExpanderID = nfM.getFieldExpanderID(this.m_nodeFormatterID);
		}

		// A formatter with no matching expander ends the method without refreshing the tree.
		if (fieldExpanderID == null) {
			return;
		}

		// Callers passing null get default properties created without a schema provider, filled
		// with whatever schema and root this action holds.
		if (props == null) {
			props = FieldExpanderManager.getInstance().createProperties(null, fieldExpanderID);

			if (this.m_schemaId != null) {
				props.setSchemaName(this.m_schemaId);
			}

			if (this.m_rootId != null) {
				props.setRoot(this.m_rootId);
			}
		}

		// Unlike the preview, this expansion uses the tree's own node settings and tag data store.
		String errMsg = FieldExpanderUtils.expandField(fieldExpanderID, props, getNode(),
				new ExpandSettings(true, getTree().getMessageFieldNodeSettings(), getTree().getTagDataStore()), true);

		final ProblemsModel problems = new ProblemsModel();
		if ( errMsg != null) {
			problems.addProblem(new ContentActionProblem(
					MessageFormat.format(GHMessages.PreviewAction_ritUnabletoExapnd2, this.m_nodeFormatterName, errMsg),
					Problem.ERROR));
		} else {
			// Set the formatter ID
			getNode().setNodeFormatter(this.m_nodeFormatterID);
		}

		MessageEditorActionUtils.updateMessageTree(getTree(), getNode(), true);

		showProblems(problems);
	}

	protected void showProblems(final ProblemsModel problems) {
		// An empty model shows nothing; exactly one problem uses a simple error box with its
		// report, and two or more open the problems dialog.
		if (problems.getAllProblems().size() > 0) {
			if (problems.getAllProblems().size() > 1) {
				final DefaultProblemsDialog dialog = new DefaultProblemsDialog(GeneralGUIUtils.getWindowForParent(getTree()),
						GHMessages.PreviewAction_expandingContentErr1, "", problems, null);
				GeneralGUIUtils.centreOnScreen(dialog);
				dialog.setVisible(true);
			} else {
				JOptionPane.showMessageDialog(getTree(), problems.getAllProblems().get(0).getReport(),
						GHMessages.PreviewAction_expandingContentErr2, JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
