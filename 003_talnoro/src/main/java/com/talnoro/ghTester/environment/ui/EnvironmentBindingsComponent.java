package com.talnoro.ghTester.environment.ui;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.cluster.runtime.ClusterUtils;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.regression.EnvironmentTagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.utils.genericGUI.table.TableSorter;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Constructs an instance of JComponent to allow the user to define bindings
 * between physical items and logical items for a specific environment.
 */
class EnvironmentBindingsComponent {
	///////////////////////////////////////////////////////////////////////////
	// Initialising instance fields
	///////////////////////////////////////////////////////////////////////////

	private final Project project;
	private final JComponent component;

	///////////////////////////////////////////////////////////////////////////
	// Extended instance fields
	///////////////////////////////////////////////////////////////////////////

	private final TagDataStoreTagReplacer replacer;

	///////////////////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a new instance of this class, building the user interface.
	 */
	EnvironmentBindingsComponent(
			Project project,
			BindingsTableModel bindingsModel,
			BindingsTableCellRenderers.PhysicalItemCellRenderer appItemListRenderer,
			Environment environment) {

		this.project = project;
		// The single replacer is shared by the physical-name column comparator and the cell
		// editor's list sort. Column 2 and the drop-down therefore order physical items by the
		// same rendered text.
		replacer = new TagDataStoreTagReplacer(new NullValueAsTagRefTagDataStore(new EnvironmentTagDataStore(environment)));
		// Must run after the replacer is assigned, because build passes this.replacer to the cell
		// editor and setComparators reads it.
		this.component = build(project, bindingsModel, appItemListRenderer, environment);
	}

	///////////////////////////////////////////////////////////////////////////
	// Main Logic
	///////////////////////////////////////////////////////////////////////////

	JComponent getComponent() {
		return this.component;
	}

	/**
	 * Constructs the UI using the specified model and the required cell
	 * renderers and editor to be used in the bindings table.
	 *
	 * @param bindingsModel
	 *            the model that contains the logical items and to hold the
	 *            physical bindings, never <code>null</code>;
	 * @param appItemListRenderer
	 *            the combo box cell renderer to use for the table's third
	 *            column, never <code>null</code>;
	 * @param environment
	 *            the environment that contains the bindings data as configured
	 *            by the user, never <code>null</code>.
	 */
	private JComponent build(
			Project project,
			BindingsTableModel bindingsModel,
			BindingsTableCellRenderers.PhysicalItemCellRenderer appItemListRenderer,
			Environment environment) {

		final TableSorter sorter = new TableSorter(bindingsModel);

		//set default sort order (ie before the user clicks anywhere)
		sorter.setSortingStatus(1, TableSorter.ASCENDING);

		// Comparators are registered before the table is created, so the first sort already uses
		// them.
		setComparators(sorter);

		final JTable bindingsTable = new JTable(sorter);
		// Linking the header lets clicks on column headers change the sort.
		sorter.setTableHeader(bindingsTable.getTableHeader());

		// Column 0 holds only the logical item's type icon, so its width is capped at 75 pixels.
		bindingsTable.getColumnModel().getColumn(0).setMaxWidth(75);
		bindingsTable.getColumnModel().getColumn(0).setCellRenderer(
				new BindingsTableCellRenderers.LogicalItemIconCellRenderer(project));

		bindingsTable.getColumnModel().getColumn(1).setCellRenderer(
				new BindingsTableCellRenderers.LogicalItemCellRenderer());

		bindingsTable.getColumnModel().getColumn(2).setCellRenderer(
				appItemListRenderer);

		// The editor reuses the renderer's combo box. The model the editor installs on it while
		// editing is therefore also the renderer's model.
		bindingsTable.getColumnModel().getColumn(2).setCellEditor(
				new ComboBoxCellEditor(
						project,
						appItemListRenderer.getComboBox(),
						environment,
						this.replacer));

		return bindingsTable;
	}

	/**
	 * Set up the comparators to ensure that sorting configured data is more
	 * intuitive.
	 */
	private void setComparators(final TableSorter sorter) {
		sorter.setColumnComparator(
				LogicalItemTypeComparator.class,
				new LogicalItemTypeComparator(this.project));

		sorter.setColumnComparator(
				LogicalItemNameComparator.class,
				new LogicalItemNameComparator());

		sorter.setColumnComparator(
				PhysicalItemNameComparator.class,
				new PhysicalItemNameComparator(this.project, this.replacer));
	}

	///////////////////////////////////////////////////////////////////////////
	// Inner Classes
	///////////////////////////////////////////////////////////////////////////

	/**
	 * A Comparator that compares logical items by the item's type.
	 */
	static class LogicalItemTypeComparator implements Comparator<IApplicationItem> {

		private final Project project;

		LogicalItemTypeComparator(Project project) {
			this.project = project;
		}

		@Override
		public int compare(IApplicationItem itemOne, IApplicationItem itemTwo) {
			// Orders rows by the logical type reported for each item within this project, not by
			// the item itself.
			return LogicalComponentUtils.getLogicalItemType(itemOne, this.project).
					compareTo(LogicalComponentUtils.getLogicalItemType(itemTwo, this.project));
		}
	}

	/**
	 * A Comparator that compares logical items by item's name.
	 */
	static class LogicalItemNameComparator implements Comparator<IApplicationItem> {

		@Override
		public int compare(IApplicationItem itemOne, IApplicationItem itemTwo) {
			return LocaleSensitiveStringComparator.compare(itemOne.getName(), itemTwo.getName());
		}
	}

	/**
	 * A Comparator that compares physical items by item's name.
	 */
	static class PhysicalItemNameComparator implements Comparator<IApplicationItem> {

		private final Project project;
		private final TagDataStoreTagReplacer replacer;

		PhysicalItemNameComparator(Project project, TagDataStoreTagReplacer replacer) {
			this.project = project;
			this.replacer = replacer;
		}

		@Override
		public int compare(IApplicationItem itemOne, IApplicationItem itemTwo) {
			// Compares the same rendered text column 2 displays, with tags resolved by the
			// replacer. The sort order matches what the user sees.
			return LocaleSensitiveStringComparator.compare(BindingsTableCellRenderers.getPhysicalRenderName(itemOne, this.project, this.replacer),
					BindingsTableCellRenderers.getPhysicalRenderName(itemTwo, this.project, this.replacer));
		}
	}

	/**
	 * Editor used on the application items column.
	 *
	 */
	static class ComboBoxCellEditor extends DefaultCellEditor {
		final Project m_project;
		private final JComboBox m_jcb;
		final TagDataStoreTagReplacer m_replacer;

		public ComboBoxCellEditor(Project project, JComboBox valueComboBox, Environment environment, TagDataStoreTagReplacer replacer) {
			super(valueComboBox);

			m_project = project;
			m_jcb = valueComboBox;
			m_replacer = replacer;

		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

			final List<IApplicationItem> items = new ArrayList<IApplicationItem>();

			// The model here is the sorter, so the view row index picks the logical item shown in
			// that row.
			IApplicationItem logicalItem = (IApplicationItem) table.getModel().getValueAt(row, 1);

			// Only physical items of the types this logical item can bind to are offered, plus
			// clusters of those types.
			Set<String> physicalItemTypes = LogicalComponentUtils.getPhysicalBindingTypes(logicalItem, m_project);

			Collection<IApplicationItem> itemsOfType = m_project.getApplicationModel().getItemsOfType(physicalItemTypes);
			for (IApplicationItem applicationItem : itemsOfType) {
				items.add(applicationItem);
			}

			// this only adds those of the same type
			Collection<IApplicationItem> clusters = ClusterUtils.getClusters(m_project.getApplicationModel(), physicalItemTypes);
			for (IApplicationItem item : clusters) {
				items.add(item);
			}
			// Sort items by their rendered physical names
			Collections.sort(items, new Comparator<IApplicationItem>() {

				// The list is ordered by rendered name, as the sorted column is, so both show the
				// same order.
				@Override
				public int compare(IApplicationItem item1, IApplicationItem item2) {
					String s1 = BindingsTableCellRenderers.getPhysicalRenderName(item1, m_project, m_replacer);
					String s2 = BindingsTableCellRenderers.getPhysicalRenderName(item2, m_project, m_replacer);
					return LocaleSensitiveStringComparator.compare(s1, s2);
				}
			});

			// A fresh model is built each time editing starts, so the choices always follow the
			// row's logical item. The call that follows then selects the current value.
			m_jcb.setModel(new DefaultComboBoxModel<IApplicationItem>(items.toArray(new IApplicationItem[items.size()])));

			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}
	}
}
