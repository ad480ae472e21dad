/*
 * Shows the first step of the import wizard, where the user chooses whether to import data from a
 * file or from an APM connection. The widgets are built only when the wizard context initialises
 * the panel. next() then asks the wizard's panel provider for the panel that matches the choice.
 * The two radio buttons share one group, so only one can be selected, and the file option starts
 * selected.
 */
package com.talnoro.ghTester.gui.perfprofile;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ImportTypeWizardPanel extends WizardPanel {
	
	private final JRadioButton toFile = new JRadioButton(GHMessages.ImportTypeWizardPanel_file);
	private final JRadioButton toAPM = new JRadioButton(GHMessages.ImportTypeWizardPanel_apm);

	private final ButtonGroup group = new ButtonGroup();
	
	@Override
	public void initialiseFromWizardContext(WizardContext context) {
		buildGUI();
	}

	public boolean hasNext() {
		return true;
	}

	@Override
	public boolean validateNext(List<String> errors) {
		return true;
	}

	@Override
	public WizardPanel next() {
		// The spreadsheet path is the default, and only an APM selection changes it, so with the
		// initial state next() yields SPREADSHEET_PANEL.
		ImportWizard.WizardPanels next = ImportWizard.WizardPanels.SPREADSHEET_PANEL;
		
		if (toAPM.isSelected()) {
			next = ImportWizard.WizardPanels.APM_CONNECTION_PANEL;
		}
		
		// The enum constant's name is passed as the panel id, which the provider turns back into a
		// constant with valueOf.
		return getWizardContext().getWizardPanelProvider().createNewPanel(next.name());
	}
	
	private void buildGUI() {
		// One column fills the width; the label and buttons sit in rows 0, 2 and 4, with 5-pixel
		// spacer rows between them.
		JPanel main = new JPanel(new TableLayout(new double[][]{{TableLayout.FILL},
				{TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED}}));
		main.setBorder(GeneralGUIUtils.emptyBorder());

		main.add(new JLabel(GHMessages.ImportTypeWizardPanel_importDataFrom), 				"0, 0");
		group.add(toFile);
		toFile.setSelected(true);
		main.add(toFile, "0, 2");
		group.add(toAPM);
		main.add(toAPM, "0, 4");
		
		setLayout(new BorderLayout());
		BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML();
		builder.title(GHMessages.ImportTypeWizardPanel_importData)
				.text(GHMessages.ImportTypeWizardPanel_selectSource);

		add(builder.build(), BorderLayout.NORTH);
		add(main, BorderLayout.CENTER);
	}
	
}
