/*
 * Chooses a banner title and text for a wizard panel based on its runtime type. Panels that
 * implement the text-provider factory supply their own title and text from the wizard context. The
 * listed panel classes get fixed messages, and any other panel gets a message naming its class,
 * with this class's name as the title. Every builder starts with HTML support enabled.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.BannerTextProviderFactory.BannerTextProvider;
import com.talnoro.utils.genericGUI.BannerPanel.BannerBuilder;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.text.MessageFormat;

class BannerBuilderProvider {

	public BannerBuilder getBannerFor(WizardPanel panel) {
		BannerBuilder builder = new BannerBuilder().supportHTML();
		// The factory test comes first, so a panel that implements the factory and also extends
		// one of the classes below gets its own text.
		if (panel instanceof BannerTextProviderFactory) {
			BannerTextProvider textProvider = ((BannerTextProviderFactory) panel).create();
			// The provider that the panel creates computes both the title and the text from the
			// panel's wizard context.
			return builder.title(textProvider.getBannerTitle(panel.getWizardContext())).text(textProvider.getBannerText(panel.getWizardContext())).supportHTML();
		} else if (panel instanceof ResourceTypeWizardPanel) {
			return builder.title(GHMessages.BannerBuilderProvider_resourceType).text(GHMessages.BannerBuilderProvider_pleaseSelectTypeOfRecources);
		} else if (panel instanceof OperationAssignmentWizardPanel) {
			return getOperationAssignmentBanner(panel.getWizardContext(), builder);
		} else if (panel instanceof ParentAssignmentWizardPanel) {
			return getParentAssignmentBanner(panel.getWizardContext(), builder);
		} else if (panel instanceof GroupAssignmentWizardPanel) {
			return getGroupAssignmentBanner(panel.getWizardContext(), builder);
		} else if (panel instanceof DataStorageWizardPanel) {
			return getDataStorageBanner(panel.getWizardContext(), builder);
		} else if (panel instanceof HeaderTransformWizardPanel) {
			return builder.title(GHMessages.BannerBuilderProvider_0).text(GHMessages.BannerBuilderProvider_1);
		} else if (panel instanceof JdbcTestDataSetsWizardPanel) {
			return getJdbcTestDataSetsBanner(panel.getWizardContext(), builder);
		} else if (panel instanceof RecordingStudioSummaryPanel) {
			return builder.title(GHMessages.BannerBuilderProvider_summary).text(GHMessages.BannerBuilderProvider_pleaseReviewSummary);
		} else {
			// Fallback for unhandled panel types: the message is formatted with the panel's class
			// name, so the banner shows which panel has no case here.
			return builder.text(MessageFormat.format(GHMessages.BannerBuilderProvider_unknownPanel, panel.getClass().getName())).title(BannerBuilderProvider.class.getName());
		}
	}

	/**
	 * Like the other helpers below, this takes the context but uses only fixed messages, so the
	 * banner does not change with wizard state.
	 */
	private BannerBuilder getParentAssignmentBanner(WizardContext ctx, BannerBuilder builder) {
		return builder.title(GHMessages.BannerBuilderProvider_parentAssign).text(GHMessages.BannerBuilderProvider_pleaseChooseAParent);
	}

	private BannerBuilder getOperationAssignmentBanner(WizardContext ctx, BannerBuilder builder) {
		return builder.title(GHMessages.BannerBuilderProvider_operationAssignment)
				.text(GHMessages.BannerBuilderProvider_defaultOpName);
	}

	private BannerBuilder getGroupAssignmentBanner(WizardContext ctx, BannerBuilder builder) {

		return builder.title(GHMessages.BannerBuilderProvider_transactionAssign)
				.text(GHMessages.BannerBuilderProvider_putEvent);
	}

	private BannerBuilder getDataStorageBanner(WizardContext ctx, BannerBuilder builder) {

		return builder.title(GHMessages.BannerBuilderProvider_dataStorage)
				.text(GHMessages.BannerBuilderProvider_recordedEventContain);
	}

	private BannerBuilder getJdbcTestDataSetsBanner(WizardContext context, BannerBuilder builder) {
		return builder.title(GHMessages.BannerBuilderProvider_jdbcTestDataSetsPanelTitle).text(GHMessages.BannerBuilderProvider_jdbcTestDataSetsPanelDescription);
	}
}
