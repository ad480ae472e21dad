package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.gui.resourceviewer.testeditor.GetTransportNames;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TransportTemplateRegistry;

/**
 * Combines the transport name look-up with the transport template registry.
 */
public interface TechnicalViewDataLookup extends GetTransportNames, TransportTemplateRegistry {
	// no additional methods currently required
}
