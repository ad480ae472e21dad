/*
 * Wizard page that maps each configuration parameter of a phase table model to one column of an
 * imported spreadsheet, then fills the model from the spreadsheet when the wizard finishes. Both
 * the model and the importer are read from the wizard context under "phase.table.model" and
 * "spreadsheet.importer", so both must be set before initialiseFromWizardContext builds the GUI.
 * Each parameter gets a label and a combo box of column names, stored in lists. processFinish
 * reads each combo box's selected index and passes that mapping, plus whether append was chosen,
 * to the importer.
 */
package com.talnoro.ghTester.gui.perfprofile;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.perfprofile.DistributionConfiguration;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.DetailExceptionAndErrorViewer;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

public class MapColumnsWizardPanel extends WizardPanel {

	private final JRadioButton replace = new JRadioButton(GHMessages.MapColumnsWizardPanel_replaceExisting);
    private final JRadioButton append = new JRadioButton(GHMessages.MapColumnsWizardPanel_appendExisting);
	
	/**
	 * One combo box per parameter, filled by buildGUI and read back in processFinish.
	 */
	private final Map<DistributionConfiguration, JComboBox<String>> lists = new HashMap<DistributionConfiguration, JComboBox<String>>();
	
    public void initialiseFromWizardContext(final WizardContext ctx) {
    	buildGUI();
    }

    @Override
    public void display() {super.display();}

	/**
	 * Finishing is always allowed from this page, and validateFinish never blocks it.
	 */
	public boolean canFinish() {return true;}

	@Override
	public boolean validateFinish(final List<String> list) {return true;}

	private void buildGUI() {
		
		final PhaseTableModel model = (PhaseTableModel) getWizardContext().getAttribute("phase.table.model");
		final SpreadsheetImporter importer = (SpreadsheetImporter) getWizardContext().getAttribute("spreadsheet.importer");
		
		final List<DistributionConfiguration> params = model.getConfigurationParameters();
		
		// one preferred-height row per parameter, each followed by a 5px gap
		final double[] rows = new double[params.size() * 2];
		// Even rows hold the parameters and odd rows are 5px gaps, so parameter i sits in row i*2.
		// For example, 3 parameters give {PREF, 5, PREF, 5, PREF, 5}.
		for (int i = 0; i < rows.length; i++) {
			if (i % 2 == 0) {
				rows[i] = TableLayout.PREFERRED;
			} else {
				rows[i] = 5;
			}
		}
		
		// One fill-width column holding the mapping table in row 0, a 5px gap, and the options in
		// row 2.
		final JPanel main = new JPanel(new TableLayout(new double[][] {
				{TableLayout.FILL},
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
		main.setBorder(GeneralGUIUtils.emptyBorder());
		
		final JPanel mapping = new JPanel(new TableLayout(new double[][] {
                {TableLayout.PREFERRED, 10, TableLayout.PREFERRED},
                rows}));
		mapping.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.MapColumnsWizardPanel_paramMappings), BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		
        final List<String> cols = importer.getColumnNames();
        for (int i = 0; i < params.size(); i++) {
        	final DistributionConfiguration param = params.get(i);
			// Column 0 holds the label and column 2 the combo box, with column 1 as the 10px gap
			// between them.
			mapping.add(new JLabel(param.toString()), "0," + i*2);
			final JComboBox<String> list = new JComboBox<String>(cols.toArray(new String[cols.size()]));
			// Parameter i defaults to column i, clamped to the last column when there are fewer
			// columns. With 2 columns, parameter 3 selects index 1. With no columns si is -1,
			// which setSelectedIndex treats as no selection.
			final int si = i >= cols.size() ? cols.size() - 1 : i;
			list.setSelectedIndex(si);
			mapping.add(list, "2," + i*2);
			lists.put(param, list);
		}
        
        main.add(mapping, "0,0");
        
        final JPanel options = new JPanel(new TableLayout(new double[][] {
        		{TableLayout.PREFERRED},
        		{ TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        options.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.MapColumnsWizardPanel_options), BorderFactory.createEmptyBorder(0, 5, 5, 5)));

        // Replace is the default, and the ButtonGroup makes the two choices exclusive, so
        // processFinish only needs to check append.
        replace.setSelected(true);
        final ButtonGroup group = new ButtonGroup();
        group.add(replace);
        group.add(append);
        
        options.add(replace, "0,0");
        options.add(append, "0,1");
        
        main.add(options, "0,2");
        
		setLayout(new BorderLayout());
		final BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML();
		builder.title(GHMessages.MapColumnsWizardPanel_applyData).text(GHMessages.MapColumnsWizardPanel_specifyHow);
		
		add(builder.build(), BorderLayout.NORTH);
		add(main, BorderLayout.CENTER);
	}

    public boolean requiresFinishProcessing() {
    	return true;
    }

	@Override
	public boolean processFinish(final IProgressMonitor monitor) {
		final SpreadsheetImporter importer = (SpreadsheetImporter) getWizardContext().getAttribute("spreadsheet.importer");
		final PhaseTableModel model = (PhaseTableModel) getWizardContext().getAttribute("phase.table.model");
		
		final Map<DistributionConfiguration, Integer> columnMappings = new HashMap<DistributionConfiguration, Integer>();
		
		for (Map.Entry<DistributionConfiguration, JComboBox<String>> entry : lists.entrySet()) {
			final DistributionConfiguration dc = entry.getKey();
			final JComboBox<String> cb = entry.getValue();
			// getSelectedIndex gives the position in the importer's column list, or -1 when
			// nothing is selected.
			columnMappings.put(dc, cb.getSelectedIndex());
		}
		
		// A failed import is logged and shown in a dialog instead of being thrown, and
		// processFinish returns true whether or not the import succeeded.
		try {
			importer.populateModel(model, columnMappings, append.isSelected());
		} catch (Exception e) {
			Logger.getLogger(MapColumnsWizardPanel.class.getName()).log(Level.WARNING, null, e);
			DetailExceptionAndErrorViewer.showDialog(new DetailExceptionAndErrorViewer.Builder(e).title(GHMessages.MapColumnsWizardPanel_problemImporting).parent(this));
		}
		return true;
	}


}
