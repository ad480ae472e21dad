/*
 * Renders each row of a synchronisation tree table as one panel: an optional checkbox in column 0
 * and a label in column 2. The inner renderer sets the label's text, icon and tooltip. The outer
 * method then uses the node's user object to decide whether a checkbox appears and whether it is
 * ticked. Item state comes from the sync model, while source and string nodes get theirs from the
 * tree's SyncTreeTableModel. The panel, checkbox and label are reused for every row, so each call
 * first removes the checkbox, then re-adds what applies and copies the label's colours.
 */
package com.talnoro.ghTester.synchronisation.ui.view;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.model.SyncModel;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.model.SyncTarget;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.OverlayIcon;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class SyncModelTreeRenderer extends JPanel implements TreeCellRenderer {

	/**
	 * Supplies the label component that fills column 2 on every row.
	 */
	private final InnerSyncModelTreeRenderer m_innerSyncModelTreeRenderer;
	/**
	 * One checkbox shared by all rows; its presence and selected state are reset on each render
	 * call.
	 */
	private final JCheckBox m_checkBox;
	private final JTreeTable m_table;
	private final SyncModel  m_syncModel;

	public SyncModelTreeRenderer(final JTreeTable table, final Project project, final SyncModel syncModel, final SyncTarget syncTarget){
		m_table = table;
		m_syncModel = syncModel;
		m_innerSyncModelTreeRenderer = new InnerSyncModelTreeRenderer(project, syncModel, syncTarget);
		m_checkBox = new JCheckBox();

		// Three columns: checkbox at preferred width, a 2-pixel gap, then the label filling the
		// rest. The single row takes the tree's row height, read once here, so a later change to
		// that height is not picked up.
		double[][] m_layoutSize = new double[][]{{ TableLayout.PREFERRED, 2, TableLayout.FILL},{m_table.getTree().getRowHeight()}};
		this.setLayout(new TableLayout(m_layoutSize));

	}




	/**
	 * Returns the same instance used for painting, so its selected state is that of the last
	 * rendered row.
	 */
	public JCheckBox getCheckBox() {
		return this.m_checkBox;
}


	@Override
	public Component getTreeCellRendererComponent( final JTree tree, final Object value, final boolean sel, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
		// Called first so the label already carries this row's selection colours before they are
		// copied below.
		final Component treeCellRendererComponent = m_innerSyncModelTreeRenderer.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus);
		// Clears the checkbox left by the previous row; rows that should not show one simply skip
		// the add below.
		this.remove(m_checkBox);

		// Row 0, the first displayed row, never gets a checkbox.
		if (row!=0){
			// Assumes every node is a DefaultMutableTreeNode; any other node type would throw
			// ClassCastException here.
			final Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
			if (!(userObject instanceof SyncModel)){
				if (userObject instanceof SyncSourceItem){
					add(m_checkBox, "0,0");
					// An item's tick shows whether the sync model will update it.
					m_checkBox.setSelected(this.m_syncModel.isPerformUpdate((SyncSourceItem)userObject));
				}else if (userObject instanceof SyncSource){
					// A source without children gets no checkbox.
					if (((DefaultMutableTreeNode) value).getChildCount() >0){
						add(m_checkBox,"0,0");
						// The tick is derived by the tree's model from the node, so that model
						// must be a SyncTreeTableModel.
						m_checkBox.setSelected(((SyncTreeTableModel) m_table.getTree().getModel()).getNonSyncModelSyncState((DefaultMutableTreeNode) value));
					}
				}else if (userObject instanceof String){
					add(m_checkBox, "0,0");
					m_checkBox.setSelected(((SyncTreeTableModel) m_table.getTree().getModel()).getNonSyncModelSyncState((DefaultMutableTreeNode) value));
				}
			}
		}

		add(treeCellRendererComponent, "2,0");

		// The checkbox and panel mirror the label's colours and opacity so a selection highlight
		// covers the whole row.
		m_checkBox.setBackground(treeCellRendererComponent.getBackground());
		m_checkBox.setForeground(treeCellRendererComponent.getForeground());
		m_checkBox.setOpaque(treeCellRendererComponent.isOpaque());

		setBackground(treeCellRendererComponent.getBackground());
		setForeground(treeCellRendererComponent.getForeground());
		setOpaque(treeCellRendererComponent.isOpaque());
		setBorder(BorderFactory.createEmptyBorder());

		return this;
	}



	/**
	 * Picks label text, icon and tooltip from the node's user object, then lets
	 * DefaultTreeCellRenderer do the painting setup.
	 */
	class InnerSyncModelTreeRenderer extends DefaultTreeCellRenderer {

		public InnerSyncModelTreeRenderer(final Project project, final SyncModel syncModel, final SyncTarget syncTarget) {
			super();
			this.m_project = project;
			this.m_syncModel = syncModel;
			this.m_syncTarget = syncTarget;
		}

		/**
		 * Fallback icon used when no factory or display-type icon is found for an item.
		 */
		private static final String UNKNOWN_ICON = "com/talnoro/ghTester/images/document.gif";

		/** The path to the error icon. */
		private static final String ERROR_ICON_PATH = "com/talnoro/ghTester/images/sourceerror.gif";

		/** The path to the warning icon. */
		private static final String WARNING_ICON_PATH = "com/talnoro/ghTester/images/sourcewarnings.gif";

		private final Project m_project;
		private final SyncModel m_syncModel;

		private final SyncTarget m_syncTarget;

		/**
		 * @return the project
		 */
		public Project getProject() {
			return this.m_project;
		}

		@Override
		public Component getTreeCellRendererComponent(final JTree tree, Object value, final boolean sel, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {

			final DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object icon = null;
			String tooltipText = null;

			// set the label text if the objects are of the expected type
			if(node.isRoot()) {
				// The root shows a fixed message and the open-folder icon, whatever its user
				// object.
				value = GHMessages.SyncModelTreeRenderer_synchronisationSources;
				icon = getDefaultOpenIcon();
			}
			else if(node.getUserObject() instanceof SyncSource) {
				final SyncSource source = (SyncSource) node.getUserObject();
				final String id = source.getID();
				// If the ID has no application item, the label falls back to the node's own text
				// and no icon is set.
				final IApplicationItem item = m_project.getApplicationModel().getItem(id);
				if(item != null) {
					value = item.getName();
				}

				final ProblemsModel objectSourceProblems = m_syncModel.getSourceMessages(source);
				// A null problems model counts as no problems.
				final boolean hasProblems = (objectSourceProblems != null) && (objectSourceProblems.getAllProblems().size() > 0);
				if(hasProblems) {
					tooltipText = GHMessages.SyncModelTreeRenderer_iritEncounteredProblemsWhilstSynchronising;
				}

				if (item != null) {
					final String iconForType = EditableResourceManagerUtils.getDefaultIconURL(item.getType());
					if(hasProblems) {
						// ERROR marks errors; anything else is shown as a warning
						if(objectSourceProblems.getProblemsOfLevel(Problem.ERROR).size() > 0) {
							// Any ERROR-level problem gives the error badge; other problems fall
							// to the warning badge below.
							icon = new OverlayIcon(
									GeneralGUIUtils.getIcon(iconForType),
									GeneralGUIUtils.getIcon(ERROR_ICON_PATH),
									2,
									3);
						} else {
							icon = new OverlayIcon(
									GeneralGUIUtils.getIcon(iconForType),
									GeneralGUIUtils.getIcon(WARNING_ICON_PATH),
									2,
									3);
						}
					} else {
						icon = GeneralGUIUtils.getIcon(iconForType);
					}
				}
			}
			else if(node.getUserObject() instanceof SyncSourceItem) {

				final SyncSourceItem syncUserObject = (SyncSourceItem) node.getUserObject();

				boolean filePath = false;

				// Label is the target's resource name when a target exists, otherwise the display
				// name.
				if( m_syncTarget.targetExists(m_syncModel, syncUserObject)){
					value =  m_syncTarget.createContext().getResourceName(m_syncModel,syncUserObject);
				}else{
					value = syncUserObject.getDisplayName();
				}

				// With no name so far, the item's name is used and treated as a slash-separated
				// path.
				if(value == null) {
					value = syncUserObject.getName();
					filePath = true;
				}

				// Keeps the untrimmed text for the tooltip. For example, "a/b/c.xsd" shows "c.xsd"
				// but its tooltip is "a/b/c.xsd".
				String path = (String) value;
				if (filePath && (path != null)) {
					final String[] split = path.split("/");
					value = split[split.length -1];
				}

				// Display type wins; the target type is used only when no display type is set.
				String syncUserObjectType = syncUserObject.getDisplayType();
				if(syncUserObjectType == null) {
					syncUserObjectType = syncUserObject.getTargetType();
				}
				final EditableResourceFactory template =  EditableResourceManager.getInstance().getFactory(syncUserObjectType);

				tooltipText = path;
				String iconPath = null;
				// No factory but a display type: try that type's default icon, then the unknown
				// icon. No factory and no display type: the unknown icon. Otherwise: the icon of
				// the factory type's "default.descriptor".
				if(template == null && syncUserObject.getDisplayType() != null) {
					iconPath = EditableResourceManagerUtils.getDefaultDisplayType(syncUserObjectType);
					if(iconPath == null) {
						iconPath = UNKNOWN_ICON;
					}
				} else if(template == null ) {
					iconPath = UNKNOWN_ICON;
				} else {
					final EditableResourceTypeDescriptor descriptor = EditableResourceManager.getInstance().getDescriptor(template.getType(), "default.descriptor");
					iconPath = descriptor.getIconURL();
				}
				icon = GeneralGUIUtils.getIcon(iconPath);
			}
			else if(node.getUserObject() instanceof String) {

				// A String user object is looked up as an application item ID, and its name is
				// shown when found.
				final IApplicationItem item = m_project.getApplicationModel().getItem((String) node.getUserObject());
				if(item != null) {
					value = item.getName();
				}
				icon = getDefaultOpenIcon();
			}

			// just call through to the default render
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			// Replaces whatever icon the superclass chose; a null icon (for example, an unknown
			// source ID) leaves the row without one.
			setIcon((Icon)icon);
			// A null tooltip clears the previous row's tooltip on this shared label.
			setToolTipText(tooltipText);
			return this;
		}

}
}
