/*
 * Checks that asking the stub publish wizard's panel provider for a panel by an enum constant's
 * name yields a ThirdPartyLibsPanel.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Test;

class StubPublishWizardPanelProviderTest {

	@Test
	void theThirdPartyLibrariesPanelIsMadeByItsName() {
		assertInstanceOf(ThirdPartyLibsPanel.class,
				new StubPublishWizardPanelProvider().createNewPanel(StubPublishWizardPanelProvider.WizardPanels.THIRD_PARTY_LIBRARIES_PANEL.name()));
	}
}
