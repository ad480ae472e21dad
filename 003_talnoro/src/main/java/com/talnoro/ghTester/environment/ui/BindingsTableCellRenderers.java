package com.talnoro.ghTester.environment.ui;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.environment.model.HierarchicalEnvironment;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.regression.EnvironmentTagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * The cell renderers of an environment's bindings table: the logical item's type icon and name,
 * and the physical item bound to it, named with the environment's tags resolved.
 */
final class BindingsTableCellRenderers {

	private BindingsTableCellRenderers() {
	}

	/**
	 * The physical item's name with the tags in it resolved by the replacer (a tag that can't be
	 * resolved stays as written); "" for no item.
	 */
	static String getPhysicalRenderName(IApplicationItem item, Project project, TagDataStoreTagReplacer replacer) {
		if (item == null) {
			return ""; //$NON-NLS-1$
		}
		String name = item.getName();
		try {
			return TagDataStoreTagReplacer.substituteTags(replacer.getTagDataStore(), name, false);
		} catch (TagNotFoundException e) {
			return name;
		}
	}

	/** The icon of the logical item's type. */
	static class LogicalItemIconCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		LogicalItemIconCellRenderer(Project project) {
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
			String iconURL = value instanceof IApplicationItem ? EditableResourceManagerUtils.getDefaultIconURL(((IApplicationItem) value).getType()) : null;
			setIcon(iconURL == null ? null : GeneralGUIUtils.getIcon(iconURL));
			setHorizontalAlignment(CENTER);
			return this;
		}
	}

	/** The logical item's name. */
	static class LogicalItemCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Object text = value instanceof IApplicationItem ? ((IApplicationItem) value).getName() : value;
			return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
		}
	}

	/**
	 * Shows the bound physical item in a combo box (the one that the cell editor then uses), named
	 * with the environment's tags resolved.
	 */
	static class PhysicalItemCellRenderer implements TableCellRenderer {

		private final JComboBox<IApplicationItem> comboBox = new JComboBox<IApplicationItem>();

		PhysicalItemCellRenderer(final Project project, HierarchicalEnvironment environment) {
			final TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(new NullValueAsTagRefTagDataStore(new EnvironmentTagDataStore(environment)));
			comboBox.setRenderer(new DefaultListCellRenderer() {
				private static final long serialVersionUID = 1L;

				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					String text = value instanceof IApplicationItem ? getPhysicalRenderName((IApplicationItem) value, project, replacer) : ""; //$NON-NLS-1$
					super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
					String iconURL = value instanceof IApplicationItem ? EditableResourceManagerUtils.getDefaultIconURL(((IApplicationItem) value).getType()) : null;
					setIcon(iconURL == null ? null : GeneralGUIUtils.getIcon(iconURL));
					return this;
				}
			});
		}

		JComboBox<IApplicationItem> getComboBox() {
			return comboBox;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			comboBox.getModel().setSelectedItem(value);
			return comboBox;
		}
	}
}
