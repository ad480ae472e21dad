/*
 * Builds a preferences panel that shows the default pass-through setup for each transport type in
 * a sortable two-column table. A background worker gathers one properties object per transport
 * type that has a pass-through factory, preferring stored properties over defaults. The worker
 * adds these rows to the shared event list, which the sorted view and the table then display. Both
 * columns hold the whole properties object, and the renderer and comparator choose what to show or
 * sort by from the column index. A double-click edits a row through a dialog, and applyChanges
 * writes every row back to workspace preferences.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.gui.WritableTableFormat;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.passthrough.PassThroughEditorPanel;
import com.talnoro.passthrough.BehaviourProperties;
import com.talnoro.passthrough.PassThroughFactory;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public final class DefaultPassThorughPreferencesPanel extends JPanel {


	/**
	 * Each column's value is the row object itself. No cell is editable, so setColumnValue just
	 * returns the row unchanged.
	 */
	private static class PassThroughTableFormat implements AdvancedTableFormat<PassThroughProperties>, WritableTableFormat<PassThroughProperties> {

		@Override
		public Class<?> getColumnClass(int column) {
			switch (column) {
			case 0:
			case 1:
				return PassThroughProperties.class;
			default:
				// Only columns 0 and 1 exist, so any other index is rejected here.
				throw new IllegalArgumentException(MessageFormat.format(GHMessages.DefaultPassThorughPreferencesPanel_invalidColumnIndex1, Integer.valueOf(column)));
			}
		}


		@Override
		public Comparator<?> getColumnComparator(int column) {
			return new PassThroughComparator(column);
		}


		@Override
		public int getColumnCount() {
			return 2;
		}


		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0:			return GHMessages.DefaultPassThorughPreferencesPanel_transportType;
			case 1:			return GHMessages.DefaultPassThorughPreferencesPanel_dafaultConfiguration;
			default:		throw new IllegalArgumentException(MessageFormat.format(GHMessages.DefaultPassThorughPreferencesPanel_invalidColumnIndex2, Integer.valueOf(column)));
			}
		}


		@Override
		public PassThroughProperties getColumnValue(PassThroughProperties properties, int columnIndex) {
			if (columnIndex >= getColumnCount()) {
				throw new IllegalArgumentException(MessageFormat.format(GHMessages.DefaultPassThorughPreferencesPanel_invalidColumnIndex2, Integer.valueOf(columnIndex)));
			}
			return properties;
		}


		@Override
		public boolean isEditable(PassThroughProperties properties, int column) {
			return false;
		}


		@Override
		public PassThroughProperties setColumnValue(PassThroughProperties properties, Object value, int column) {
			return properties;
		}

	}

	/**
	 * Column 1 orders rows by the behaviour's text; any other index orders them by the name of the
	 * row's transport template.
	 */
	private static class PassThroughComparator implements Comparator<PassThroughProperties> {

		private final int columnIndex;

		public PassThroughComparator(int column) {
			this.columnIndex=column;
		}

		@Override
		public int compare(PassThroughProperties object1, PassThroughProperties object2) {
			if ( columnIndex==1 ) {
				return LocaleSensitiveStringComparator.compare( object1.getBehaviour().toString(), object2.getBehaviour().toString() );
			}

			TransportTemplate template1 = getTransportTemplate(object1.getTemplateType());
			TransportTemplate template2 = getTransportTemplate(object2.getTemplateType());

			// Rows with no template sort after those that have one, and two rows without templates
			// compare equal. For example, a null template on the left against a real one gives +1.
			if (template1 == null) {
				return template2 == null ? 0 : +1;
			} else if (template2 == null) {
				return -1;
			} else {
				return LocaleSensitiveStringComparator.compare( template1.getName(), template2.getName());
			}
		}
	}

	/**
	 * Backing list for the table. It starts empty and is filled once when the background load
	 * completes, and the sorted view built in createTable wraps it.
	 */
	private final EventList<PassThroughProperties> properties=new BasicEventList<PassThroughProperties>();

	public DefaultPassThorughPreferencesPanel(final TagDataStore cds) {
		// The rows are gathered off the event thread, and done() adds them on it. build runs
		// straight away, so the table is shown empty at first and fills in later.
		new SwingWorker<List<PassThroughProperties>, Object>() {

			@Override
			protected List<PassThroughProperties> doInBackground() throws Exception {
				List<PassThroughProperties> result = new ArrayList<PassThroughProperties>();
				EditableResourceManager erm = EditableResourceManager.getInstance();
				Set<String> transportTypes = erm.getResourceTypesAssignableFrom(TransportDefinition.class);
				for (String type: transportTypes) {
					PassThroughFactory factory = PassThroughFactory.getFactory(type);
					// Transport types with no pass-through factory get no row.
					if (factory != null) {
						PassThroughProperties tableProps = factory.createDefaultProperties(type);
						PassThroughProperties existingProps = PassThroughProperties.getPropertiesFor(tableProps.getTemplateType());
						// Stored properties replace the defaults only when their behaviour is one
						// the factory's defaults support. If the stored behaviour is not
						// supported, the default properties are kept.
						if (existingProps != null && tableProps.getSupportedBehaviours().contains(existingProps.getBehaviour())) {
							tableProps = existingProps;
						}
						result.add(tableProps);
					}
				}
				return result;
			}

			@Override
			protected void done() {
				try {
					List<PassThroughProperties> list = get();
					properties.addAll(list);
				} catch (InterruptedException ie) {
					// done() runs only after the work has finished, so get() is not expected to be
					// interrupted here.
					throw new AssertionError(ie);
				} catch (ExecutionException e) {
					// If loading fails, the failure is logged and the table stays empty.
					Logger.getLogger(DefaultPassThorughPreferencesPanel.this.getClass().getName()).log(Level.WARNING, null, e);
				}
			}
		}.execute();

		build(cds);
	}


	/**
	 * Each row is saved into a fresh XML config and stored as a string under
	 * "pass.through.config." plus the row's template type. For example, type T goes to
	 * "pass.through.config.T".
	 */
	public void applyChanges() {
		WorkspacePreferences preferences=WorkspacePreferences.getInstance();
		for (PassThroughProperties ptp : properties) {
			SimpleXMLConfig config = new SimpleXMLConfig();
			ptp.save(config);
			preferences.setPreference("pass.through.config."+ptp.getTemplateType(), config.saveToStringBuffer().toString()); //$NON-NLS-1$
		}
	}

	private void build(final TagDataStore tds) {
		double labelWidth = TableLayout.PREFERRED;

		double tableWidth = TableLayout.FILL;

		// Single-cell layout with one column that fills the width and one row at preferred height,
		// which holds the scroll pane at "0,0".
		double[][] comboLayout={{tableWidth}, {labelWidth }};
		setLayout(new TableLayout(comboLayout));

		JTable table = createTable(tds);
		add(new JScrollPane( table ), "0,0");
	}

	private JTable createTable(final TagDataStore tds) {
		// Rows start out ordered by template name, using the column 0 comparator, until a header
		// click picks another column.
		final SortedList<PassThroughProperties> sorted = new SortedList<PassThroughProperties>(properties, new PassThroughComparator(0));

		TableFormat<PassThroughProperties> tf = new PassThroughTableFormat();
		TableModel tm = new EventTableModel<PassThroughProperties>(sorted, tf);
		final JTable table = new JTable(tm);
		table.setDefaultRenderer(PassThroughProperties.class, new PassThroughPropertiesRenderer());

		table.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				if(GeneralGUIUtils.isDoubleClick(e)){
					// The table model is built on the sorted list, so the view row index is also
					// the index into sorted.
					final int row=table.rowAtPoint(e.getPoint());
					PassThroughEditorPanel ep=new PassThroughEditorPanel(sorted.get(row), tds);
					if(GHGenericDialog.showAsOKCancelDialog( SwingUtilities.getWindowAncestor(DefaultPassThorughPreferencesPanel.this), ep, GHMessages.DefaultPassThorughPreferencesPanel_passThrough, null)){
						// The row is replaced with the editor's result only when the dialog is
						// confirmed with OK.
						sorted.set(row, ep.apply());
					}
				}
			}});

		// Header clicks sort by one column at a time, using the comparator from
		// getColumnComparator.
		TableComparatorChooser.install(table, sorted, AbstractTableComparatorChooser.SINGLE_COLUMN);
		return table;
	}



	/**
	 * Looks up the resource factory for the template type as a TransportDefinition. It returns
	 * null when there is no factory.
	 */
	private static TransportTemplate getTransportTemplate(String templateType) {
		TransportDefinition td = (TransportDefinition) EditableResourceManager.getInstance().getFactory(templateType);
		if (td != null) {
			return td.getTransportTemplate();
		}
		return null;
	}

	private static final class PassThroughPropertiesRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The super call applies the selection and focus styling, and the text and icon are
			// then overwritten for the column.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			String text = null;
			Icon icon = null;
			switch (column) {
			case 0:
				String templateType = ((PassThroughProperties) value).getTemplateType();
				TransportTemplate template= getTransportTemplate(templateType);
				// A row whose template cannot be found gets a blank cell with no icon.
				if (template != null) {
					text = template.getLogicalName();
					icon = GeneralGUIUtils.getIcon( template.getIconURL()); 
				} 			
				break;
			case 1:
				text = generateText((PassThroughProperties)value);
				break;
			}
			setText( text);
			setIcon( icon);
			return this;
		}

		/**
		 * Gives the behaviour text, plus " - " and the display text when that is not blank. For
		 * example, behaviour B with display text D gives "B - D", and with blank text just "B".
		 */
		private String generateText(PassThroughProperties props) {
           StringBuilder sb = new StringBuilder();
           sb.append(props.getBehaviour().toString());

           BehaviourProperties behaviourProps = props.getBehaviourProperties();
		   if (!StringUtils.isBlankOrNull(behaviourProps.getDisplayText())) {
              sb.append(" - ");
              sb.append(behaviourProps.getDisplayText());
           }
           return sb.toString();
		}
	}
}
