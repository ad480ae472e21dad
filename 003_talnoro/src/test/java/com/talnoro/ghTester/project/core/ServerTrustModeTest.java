package com.talnoro.ghTester.project.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.config.SimpleXMLConfig;

import org.junit.jupiter.api.Test;

class ServerTrustModeTest {

	@Test
	void storedServerSettingsWithoutATrustModeUseTheInbuiltCA() {
		final SimpleXMLConfig config = new SimpleXMLConfig();
		config.addChild(config.createNew("techPreview"));
		config.addChild(config.createNew("automationServer"));

		assertEquals(ProjectServerSslSettings.TrustMode.INBUILT_CA, TechPreviewSettings.fromConfig(config).getSslSettings().getTrustMode());
		assertEquals(ProjectServerSslSettings.TrustMode.INBUILT_CA, AutomationServerSettings.fromConfig(config).getSslSettings().getTrustMode());
	}
}
