/*
 * Builds a wizard page that maps each configuration parameter of the phase table model to a column
 * of APM CSV data, then imports that data into the model when the wizard finishes.
 * initialiseFromWizardContext calls buildGUI, which reads the "phase.table.model" and
 * "apm.csv.data" attributes from the wizard context and fills lists with one combo box per
 * parameter. processFinish later turns each combo's selected index into a column index and passes
 * the mappings, the append choice and the CSV data to a new APMImporter. The page must therefore
 * be built before it is finished, or the mapping is empty.
 */
package com.talnoro.ghTester.gui.perfprofile;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.perfprofile.APMExtractor;
import com.talnoro.ghTester.resources.perfprofile.DistributionConfiguration;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Page of the Wizard used to import APM report data into a grid of performance
 * profile data
 */

public class MapAPMColumnsWizardPanel extends WizardPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * The ButtonGroup set up in buildGUI keeps exactly one of these selected, with replace as the
	 * default; only append is read when importing.
	 */
	private final JRadioButton replace = new JRadioButton(GHMessages.MapAPMColumnsWizardPanel_replaceExisting);
	private final JRadioButton append = new JRadioButton(GHMessages.MapAPMColumnsWizardPanel_appendExisting);

	/**
	 * One combo box per configuration parameter, filled by buildGUI and read by processFinish.
	 */
	private final Map<DistributionConfiguration, JComboBox<String>> lists = new HashMap<DistributionConfiguration, JComboBox<String>>();

	@Override
	public void initialiseFromWizardContext(WizardContext context) {
		buildGUI();
	}

	@Override
	public void display() {
		super.display();
	}

	public boolean canFinish() {
		return true;
	}

	@Override
	public boolean validateFinish(List<String> messages) {
		return true;
	}

	/**
	 * Builds one column-selection combo box per configuration parameter, plus
	 * the replace/append options.
	 */
	private void buildGUI() {
		// Both attributes must already be in the wizard context; a missing model fails with a
		// NullPointerException at getConfigurationParameters.
		PhaseTableModel model = (PhaseTableModel) getWizardContext().getAttribute("phase.table.model");
		APMExtractor.CSVData csvData = (APMExtractor.CSVData) getWizardContext().getAttribute("apm.csv.data");
		List<DistributionConfiguration> params = model.getConfigurationParameters();
		// Two layout rows per parameter: even rows hold the label and combo for parameter i at row
		// i*2, odd rows are 5-pixel gaps; for 3 parameters this gives
		// PREFERRED,5,PREFERRED,5,PREFERRED,5.
		double[] rows = new double[params.size() * 2];
		for (int i = 0; i < rows.length; i++) {
			if (i % 2 == 0) {
				rows[i] = TableLayout.PREFERRED;
			} else {
				rows[i] = 5;
			}
		}

		JPanel main = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));
		main.setBorder(GeneralGUIUtils.emptyBorder());

		JPanel mapping = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 10, TableLayout.PREFERRED }, rows }));
		mapping.setBorder(new CompoundBorder(BorderFactory
				.createTitledBorder(GHMessages.MapAPMColumnsWizardPanel_paramMappings), BorderFactory
				.createEmptyBorder(0, 5, 5, 5)));

		List<String> cols = csvData.header;
		// The none label is added to the header list held by the CSV data itself, so it is the
		// last option of every combo box.
		cols.add(GHMessages.MapAPMColumnsWizardPanel_none);
		for (int i = 0; i < params.size(); i++) {
			DistributionConfiguration param = params.get(i);
			mapping.add(new JLabel(param.toString()), "0," + (i * 2));
			JComboBox<String> list = new JComboBox<String>(cols.toArray(new String[cols.size()]));
			// Default for parameters with no name rule is the column at the same position, or the
			// last entry (the none label) once i passes the list; with 3 headers plus none (4
			// entries), parameter 1 gets index 1 and parameter 5 gets index 3.
			int si = (i >= cols.size() ? cols.size() - 1 : i);
			// Duration, min and comment are chosen by name, ignoring case; with no match the combo
			// keeps the first entry it selects when built, and with several matches the last one
			// found wins.
			if (param.equals(DistributionConfiguration.DURATION)) {
				for (String col : cols) {
					if (col.equalsIgnoreCase("TIMESTAMP")) {
						list.setSelectedIndex(cols.indexOf(col));
					}
				}
			} else if (param.equals(DistributionConfiguration.MIN)) {
				for (String col : cols) {
					if (col.equalsIgnoreCase("TIME")) {
						list.setSelectedIndex(cols.indexOf(col));
					}
				}
			} else if (param.equals(DistributionConfiguration.COMMENT)) {
				for (String col : cols) {
					if (col.equalsIgnoreCase("<None>")) {
						list.setSelectedIndex(cols.indexOf(col));
					}
				}
			} else {
				list.setSelectedIndex(si);
			}
			mapping.add(list, "2," + (i * 2));
			lists.put(param, list);
		}
		main.add(mapping, "0,0");

		JPanel options = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED }, { TableLayout.PREFERRED, TableLayout.PREFERRED } }));
		options.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.MapAPMColumnsWizardPanel_options), BorderFactory.createEmptyBorder(0, 5, 5, 5)));

		replace.setSelected(true);
		ButtonGroup group = new ButtonGroup();
		group.add(replace);
		group.add(append);
		options.add(replace, "0,0");
		options.add(append, "0,1");
		main.add(options, "0,2");

		this.setLayout(new BorderLayout());

		BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML();
		builder.title(GHMessages.MapAPMColumnsWizardPanel_applyData).text(GHMessages.MapAPMColumnsWizardPanel_specifyHow);
		add(builder.build(), BorderLayout.NORTH);
		add(main, BorderLayout.CENTER);
	}

	public boolean requiresFinishProcessing() {
		return true;
	}

	@Override
	public boolean processFinish(IProgressMonitor monitor) {
		APMExtractor.CSVData csvData = (APMExtractor.CSVData) this.getWizardContext().getAttribute("apm.csv.data");
		PhaseTableModel model = (PhaseTableModel) this.getWizardContext().getAttribute("phase.table.model");
		APMImporter apmImporter = new APMImporter();

		// Each stored value is a combo index, which is also the position in the header list,
		// including the none entry at the end.
		Map<DistributionConfiguration, Integer> columnMappings = new HashMap<DistributionConfiguration, Integer>();
		Iterator<Entry<DistributionConfiguration, JComboBox<String>>> it = lists.entrySet().iterator();
		while (it.hasNext()) {
			Entry<DistributionConfiguration, JComboBox<String>> entry = it.next();
			DistributionConfiguration dc = entry.getKey();
			JComboBox<String> cb = entry.getValue();
			columnMappings.put(dc, Integer.valueOf((cb.getSelectedIndex())));
		}

		// Failures are logged and shown in a dialog parented to this page, not rethrown, so the
		// method returns true whether or not the import worked.
		try {
			apmImporter.populateModel(model, columnMappings, append.isSelected(), csvData);
		} catch (Exception e){
			Logger.getLogger(MapSpreadsheetColumnsWizardPanel.class.getName()).log(Level.WARNING,null,e);
			GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(e).title(GHMessages.MapAPMColumnsWizardPanel_problemImporting).parent(MapAPMColumnsWizardPanel.this));
		}
		return true;
	}

}
