/*
 * Maps a wizard panel id to a new panel instance for the Recording Studio save wizard. The id must
 * be the exact name of a `RecordingStudioWizard.WizardPanels` constant, and each case builds its
 * panel around the single banner provider this object holds. Each panel is tagged with a
 * guide-accessible container name before it is returned. The data mapping and test data set
 * mapping panels share the name "mapping".
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

class RecordingStudioWizardPanelProvider implements WizardPanelProvider {

	/**
	 * Created once in the constructor and handed to every panel this provider creates, so all
	 * panels of one wizard share the same banner provider.
	 */
	BannerBuilderProvider bannerProvider;

	RecordingStudioWizardPanelProvider () {
		bannerProvider = new BannerBuilderProvider();
	}

	@Override
	public WizardPanel createNewPanel(String wizardPanelId) {

		// `Enum.valueOf` needs an exact, case-sensitive constant name. An unknown id throws
		// `IllegalArgumentException` here, and a null id throws `NullPointerException`, both
		// before the switch is reached.
		RecordingStudioWizard.WizardPanels panels = RecordingStudioWizard.WizardPanels.valueOf(wizardPanelId);

		switch (panels) {
		case RESOURCE_TYPE_PANEL:
			WizardPanel typePanel = new ResourceTypeWizardPanel(
					bannerProvider);
			GuideAccessibles.setGuideAccessibleContainerName(typePanel, "resourcetype");
			return typePanel;
		case OPERATION_ASSIGNMENT_PANEL:
			WizardPanel opPanel = new OperationAssignmentWizardPanel(bannerProvider);
			GuideAccessibles.setGuideAccessibleContainerName(opPanel, "operationassignment");
			return opPanel;
		case PARENT_ASSIGNMENT_PANEL:
			WizardPanel parentAssignPanel = new ParentAssignmentWizardPanel(bannerProvider);
			GuideAccessibles.setGuideAccessibleContainerName(parentAssignPanel, "parentassignment");
			return parentAssignPanel;
		case GROUPING_ASSIGNMENT_PANEL:
			WizardPanel groupAssignPanel = new GroupAssignmentWizardPanel(bannerProvider);
			GuideAccessibles.setGuideAccessibleContainerName(groupAssignPanel, "groupassignment");
			return groupAssignPanel;
		case DATA_STORAGE_PANEL:
			WizardPanel dataStoragePanel = new DataStorageWizardPanel (bannerProvider);
			GuideAccessibles.setGuideAccessibleContainerName(dataStoragePanel, "datastorage");
			return dataStoragePanel;
		case DATA_MODEL_MAPPING_PANEL:
			WizardPanel dataModelMappingPanel = (WizardPanel)new DataModelMappingPanel(bannerProvider);
			// Gets the same container name as the test data set mapping panel below, so a guide
			// addressing "mapping" can reach either panel.
			GuideAccessibles.setGuideAccessibleContainerName(dataModelMappingPanel, "mapping");
			return dataModelMappingPanel;
		case TDS_MAPPING_PANEL:
			WizardPanel tdsMappingPanel = (WizardPanel)new TestDataSetMappingWizardPanel(bannerProvider);
			GuideAccessibles.setGuideAccessibleContainerName(tdsMappingPanel, "mapping");
			return tdsMappingPanel;
		case HEADER_TRANSFORM_PANEL:
			WizardPanel includedHeadersPanel = (WizardPanel)new HeaderTransformWizardPanel(bannerProvider);
			GuideAccessibles.setGuideAccessibleContainerName(includedHeadersPanel, "header");
			return includedHeadersPanel;
		case JDBC_TDS_PANEL:
			WizardPanel jdbcTdsPanel = new JdbcTestDataSetsWizardPanel(bannerProvider);
			GuideAccessibles.setGuideAccessibleContainerName(jdbcTdsPanel, "jdbctestdata");
			return jdbcTdsPanel;
		case SUMMARY_PANEL:
			WizardPanel summaryPanel = (WizardPanel) new RecordingStudioSummaryPanel(bannerProvider);
			GuideAccessibles.setGuideAccessibleContainerName(summaryPanel, "summary");
			return summaryPanel;
		}
		// Reached only when the id names a constant that none of the cases above handle.
		throw new IllegalArgumentException("Unknown Recording Studio Wizard panel " + wizardPanelId);
	}

}
