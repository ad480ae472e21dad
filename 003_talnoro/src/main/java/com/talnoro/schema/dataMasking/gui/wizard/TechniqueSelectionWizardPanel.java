/*
 * Wizard step that shows a banner above a technique-selection component. On Next, it stores the
 * component's selection in the wizard context under "chosen_technique" and asks the context's
 * panel provider for the "technique_config" panel. The constructor builds the layout once. Next is
 * always offered and is never blocked by validation.
 */
package com.talnoro.schema.dataMasking.gui.wizard;

import com.talnoro.fieldactions.masking.DataMaskConstants;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.util.List;

class TechniqueSelectionWizardPanel extends WizardPanel {

	static final String NAME ="technique_selection";
	private final TechniqueSelectionComponent m_component;

	TechniqueSelectionWizardPanel() {
		m_component = new TechniqueSelectionComponent();
		build();
	}

	public boolean hasNext() {
		return true;
	}

    @Override
    public boolean validateNext(List<String> list) {
        return true;
    }

	@Override
	public WizardPanel next() {
		// The choice is written first, so it is already in the shared context when the next panel
		// is created on the following line.
		getWizardContext().setAttribute("chosen_technique", m_component.getSelection());
		return getWizardContext().getWizardPanelProvider().createNewPanel("technique_config");
	}

	/**
	 * The banner sits in the north slot and the selection component fills the centre, taking the
	 * space left over.
	 */
	private void build() {
		setLayout(new BorderLayout());

		add(buildBannerPanel(), BorderLayout.NORTH);
		add(m_component, BorderLayout.CENTER);
	}

	private BannerPanel buildBannerPanel() {
		BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
		builder.title(GHMessages.TechniqueSelectionWizardPanel_techSelection);
		builder.text(GHMessages.TechniqueSelectionWizardPanel_selectWhichMaskingTech);
		builder.icon(DataMaskConstants.ICON);

		return builder.build();
	}

}
