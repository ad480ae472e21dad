/*
 * Builds a wizard page that maps each configuration parameter of the phase table model to a
 * spreadsheet column, then imports the spreadsheet into the model when the wizard finishes.
 * initialiseFromWizardContext calls buildGUI, which reads the "phase.table.model" and
 * "spreadsheet.importer" attributes from the wizard context and stores one combo box per parameter
 * in lists. processFinish reads those attributes again, turns each combo's selected index into a
 * column index and hands the mappings and the append choice to the importer's populateModel.
 * Finishing before the page is built passes an empty mapping.
 */
package com.talnoro.ghTester.gui.perfprofile;

import com.talnoro.ghTester.nls.GHMessages;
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
 * Page of the Wizard used to import data into a grid of performance profile
 * data
 */

public class MapSpreadsheetColumnsWizardPanel extends WizardPanel {

	/**
	 * The ButtonGroup set up in buildGUI keeps exactly one selected; replace is the default, and
	 * only append is read at finish.
	 */
	private final JRadioButton replace = new JRadioButton(GHMessages.MapSpreadsheetColumnsWizardPanel_replaceExisting);
	private final JRadioButton append = new JRadioButton(GHMessages.MapSpreadsheetColumnsWizardPanel_appendExisting);

	/**
	 * Keyed by parameter; processFinish copies each combo's selected index out of this map.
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
		PhaseTableModel model = (PhaseTableModel) getWizardContext().getAttribute("phase.table.model");
		// The importer must already be in the context; it supplies both the column names shown
		// here and the import done in processFinish.
		SpreadsheetImporter importer = (SpreadsheetImporter) getWizardContext().getAttribute("spreadsheet.importer");
		List<DistributionConfiguration> params = model.getConfigurationParameters();

		// Parameter i takes layout row i*2 at its preferred height, and each odd row is a 5-pixel
		// gap; two parameters give PREFERRED,5,PREFERRED,5.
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
				.createTitledBorder(GHMessages.MapSpreadsheetColumnsWizardPanel_paramMappings), BorderFactory
				.createEmptyBorder(0, 5, 5, 5)));

		List<String> cols = importer.getColumnNames();
		for (int i = 0; i < params.size(); i++) {
			DistributionConfiguration param = params.get(i);
			mapping.add(new JLabel(param.toString()), "0," + (i * 2));
			JComboBox<String> list = new JComboBox<String>(cols.toArray(new String[cols.size()]));
			// Each parameter first gets the column at its own position, and any past the end get
			// the last column; with 2 columns, parameters 0, 1 and 2 get 0, 1 and 1. With no
			// columns this is -1, which leaves the combo with nothing selected.
			int si = (i >= cols.size() ? cols.size() - 1 : i);
			list.setSelectedIndex(si);
			mapping.add(list, "2," + (i * 2));
			lists.put(param, list);
		}
		main.add(mapping, "0,0");

		JPanel options = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED }, { TableLayout.PREFERRED, TableLayout.PREFERRED } }));
		options.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.MapSpreadsheetColumnsWizardPanel_options), BorderFactory.createEmptyBorder(0, 5, 5, 5)));

		replace.setSelected(true);
		ButtonGroup group = new ButtonGroup();
		group.add(replace);
		group.add(append);
		options.add(replace, "0,0");
		options.add(append, "0,1");
		main.add(options, "0,2");

		this.setLayout(new BorderLayout());

		BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML();
		builder.title(GHMessages.MapSpreadsheetColumnsWizardPanel_applyData).text(GHMessages.MapSpreadsheetColumnsWizardPanel_specifyHow);
		add(builder.build(), BorderLayout.NORTH);
		add(main, BorderLayout.CENTER);
	}

	public boolean requiresFinishProcessing() {
		return true;
	}

	@Override
	public boolean processFinish(IProgressMonitor monitor) {
		SpreadsheetImporter importer = (SpreadsheetImporter) this.getWizardContext().getAttribute("spreadsheet.importer");
		PhaseTableModel model = (PhaseTableModel) this.getWizardContext().getAttribute("phase.table.model");

		// The values are indices into the importer's column name list, or -1 for a combo with no
		// selection.
		Map<DistributionConfiguration, Integer> columnMappings = new HashMap<DistributionConfiguration, Integer>();
		Iterator<Entry<DistributionConfiguration, JComboBox<String>>> it = lists.entrySet().iterator();
		while (it.hasNext()) {
			Entry<DistributionConfiguration, JComboBox<String>> entry = it.next();
			DistributionConfiguration dc = entry.getKey();
			JComboBox<String> cb = entry.getValue();
			columnMappings.put(dc, Integer.valueOf((cb.getSelectedIndex())));
		}

		// Import errors are logged and shown in a dialog parented to this page, not rethrown; the
		// method still returns true.
		try {
			importer.populateModel(model, columnMappings, append.isSelected());
		} catch (Exception e){
			Logger.getLogger(MapSpreadsheetColumnsWizardPanel.class.getName()).log(Level.WARNING,null,e);
			GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(e).title(GHMessages.MapSpreadsheetColumnsWizardPanel_problemImporting).parent(MapSpreadsheetColumnsWizardPanel.this));
		}
		return true;
	}

}
