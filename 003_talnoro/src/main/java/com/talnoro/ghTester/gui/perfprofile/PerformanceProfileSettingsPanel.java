/*
 * Provides the settings tab of a performance profile editor: a base time picker, time unit and
 * delay distribution combos, and a toolbar over a table of phases. The constructor loads the
 * current values from the resource and builds a PhaseTableModel for the table. Changes to a combo
 * go straight to that model, and base time changes mark the editor dirty. The resource itself is
 * only updated when applyChanges copies the picker, both combos and the model's phases back into
 * it.
 */
package com.talnoro.ghTester.gui.perfprofile;

import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewers;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.perfprofile.DelayDistributions;
import com.talnoro.ghTester.resources.perfprofile.PerformanceProfileResource;
import com.talnoro.ghTester.resources.perfprofile.TimeUnits;
import com.talnoro.utils.datetime.UiDateTimeFormatterSettings;
import com.jidesoft.action.CommandBar;
import com.michaelbaranov.microba.calendar.DatePicker;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class PerformanceProfileSettingsPanel implements PageProvider {

	public static final String FIELD_CHANGED = "fieldChanged";
	private final PerformanceProfileResource resource;
	private final JScrollPane component;
	private final DatePicker baseTimeModel;
	private final DefaultComboBoxModel<TimeUnits> timeUnitsModel;
	private final DefaultComboBoxModel<DelayDistributions> distributionModel;
	/**
	 * Backs the phase table; unit and distribution changes are pushed into it as soon as they are
	 * selected, not only when saving.
	 */
	private final PhaseTableModel phaseModel;

	public PerformanceProfileSettingsPanel(final PerformanceProfileResourceEditor editor) {

		this.resource = editor.getResource();

		JPanel panel = new JPanel();
		// Row 0 holds three label and field pairs, each field 5 pixels after its label and each
		// pair 15 pixels apart; rows 2 and 3 span all 12 columns for the toolbar and the table,
		// and the table row takes any spare height.
		panel.setLayout(new TableLayout(new double[][] {
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 15, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 15, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL } }));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JLabel basetimeLabel = new JLabel(GHMessages.PerformanceProfileSettingsPanel_baseTimeLabel);
		baseTimeModel = new DatePicker(resource.getBaseTime());
		baseTimeModel.setShowTodayButton(true);
		baseTimeModel.setShowNoneButton(false);
		// Keeps the time of day of the base time when a new date is picked, rather than resetting
		// it.
		baseTimeModel.setKeepTime(true);
		baseTimeModel.setStripTime(false);
		baseTimeModel.setDateFormat(UiDateTimeFormatterSettings.getInstance().getJSEDateTimeFormat(2));
		panel.add(basetimeLabel, "0,0");
		panel.add(baseTimeModel, "2,0");

		TimeUnits timeUnit = resource.getTimeUnits();
		JLabel timeUnitsLabel = new JLabel(GHMessages.PerformanceProfileSettingsPanel_timeUnitsLabel);
		timeUnitsModel = new DefaultComboBoxModel<TimeUnits>(TimeUnits.values());
		timeUnitsModel.setSelectedItem(timeUnit);
		final JComboBox<TimeUnits> timeUnits = new JComboBox<TimeUnits>(timeUnitsModel);

		panel.add(timeUnitsLabel, "4,0");
		panel.add(timeUnits, "6,0");

		DelayDistributions dist = resource.getDelayDistribution();
		JLabel distributionLabel = new JLabel(GHMessages.PerformanceProfileSettingsPanel_responseDelayDistributionLabel);
		distributionModel = new DefaultComboBoxModel<DelayDistributions>(DelayDistributions.values());
		distributionModel.setSelectedItem(dist);
		final JComboBox<DelayDistributions> distributions = new JComboBox<DelayDistributions>(distributionModel);
		
		// Starts with the tooltip of the stored distribution; the listener below changes it on
		// each new selection.
		distributions.setToolTipText(dist.getToolTip());
			
		panel.add(distributionLabel, "8,0");
		panel.add(distributions, "10,0");
		
		CommandBar toolbar = new CommandBar();
	    toolbar.setFloatable(false);
	    panel.add( toolbar , "0,2,11,2" );

	    // Must be assigned before createTable, which builds the table from this field.
	    this.phaseModel = new PhaseTableModel(editor );

	    JTable table = createTable();
	    final JScrollPane pane = new JScrollPane(table);
	    pane.setColumnHeaderView(table.getTableHeader());
	    pane.setMinimumSize(new Dimension(100, 100));
	    panel.add( pane, "0,3,11,3" );

	    // Runs once both the toolbar and the table exist, since it is handed both.
	    phaseModel.addActions( toolbar, table );

		AbstractResourceViewers.registerResourceChanger(editor, timeUnitsModel);
		AbstractResourceViewers.registerResourceChanger(editor, distributionModel);
		AbstractResourceViewers.registerResourceChanger(editor, table);

		baseTimeModel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editor.fireDirty();
			}
		});

		timeUnits.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// A combo fires DESELECTED for the old item as well as SELECTED for the new one;
				// acting only on SELECTED pushes just the new value, once.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					TimeUnits timeUnit = (TimeUnits) timeUnits.getSelectedItem();
					phaseModel.setTimeUnit(timeUnit);
				}
			}

		});

		distributions.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					DelayDistributions dist = (DelayDistributions) distributions.getSelectedItem();
					distributions.setToolTipText(dist.getToolTip());
					phaseModel.setDelayDistribution(dist);
				}
			}

		});

		component = new JScrollPane(panel);

	}

	@Override
	public String getName() {
		return GHMessages.PerformanceProfileSettingsPanel_TabLabel;
	}

	@Override
	public JComponent getComponent() {
		return component;
	}

	@Override
	public void applyChanges() {
			// The unit is read once and used both for the resource and for getPhases, so the
			// stored phases go with the stored unit.
			TimeUnits timeUnit = (TimeUnits) timeUnitsModel.getSelectedItem();
			resource.setTimeUnits(timeUnit);
			resource.setDelayDistribution((DelayDistributions) distributionModel.getSelectedItem());
			resource.setPhases(phaseModel.getPhases(timeUnit));
			resource.setBaseTime(baseTimeModel.getDate());
	}

	private JTable createTable() {
		final JTable table = new JTable(phaseModel);
		table.getTableHeader().setReorderingAllowed( false );
		// preferred height fits all rows, but is capped at the preferred width
		Dimension dim = table.getPreferredScrollableViewportSize();
		// With 20-pixel rows and 10 rows the height is 200; with 30 rows it would be 600 but is
		// capped at the viewport's preferred width. It is measured once, from the rows present
		// when the table is created.
		dim.height = Math.min(table.getRowHeight() * table.getRowCount(), dim.width);
		table.setPreferredScrollableViewportSize(dim);
		table.setCellSelectionEnabled(true);
		return table;
	}

}
