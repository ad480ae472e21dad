/*
 * Sends one MATMAS05 IDoc through the destination of a registered SAPRFCTransport whose config
 * names Z_IDOC_MONITOR. It then queries IDocs of that type in both directions, within a window
 * around the send time, and checks that at least one is found. SapStandIn is configured with
 * settings that declare the monitor function and the IDoc type, and the destination context is
 * created, before the transport is built.
 */
package com.talnoro.ghTester.monitoring;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.standin.SapStandIn;
import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.sap.JCo.DestinationProviderContext;
import com.talnoro.sap.component.RecordingStudioConfiguration;
import com.talnoro.sap.utils.SAPUtils;

/** IDocs found by their update date and time, through the SAP stand-in's IDoc monitor function. */
class NestleIDocQueryTest {

	/**
	 * A fresh directory for the test, holding the settings file.
	 */
	@TempDir
	File dir;

	@Test
	void aWindowOverMidnightFindsTheIDocsWithinIt() throws Exception {
		File settings = new File(dir, "sap.xml");
		Files.writeString(settings.toPath(), "<sap-standin><system host='*'><idoc-monitor function='Z_IDOC_MONITOR'/>"
				+ "<idoc type='MATMAS05' message='MATMAS'><segment name='E1MARAM' definition='E2MARAM005' min='1' max='1'>"
				+ "<field name='MATNR' type='CHAR' length='18'/></segment></idoc></system></sap-standin>");
		SapStandIn.configure(settings);
		DestinationProviderContext.createContext(null);
		Config config = new SimpleXMLConfig();
		for (String[] setting : new String[][] { { "Host", "localhost" }, { "SysNo", "00" }, { "Username", "user" }, { "Password", "secret" },
				{ "ClientNo", "100" }, { "gwHost", "" }, { "gwService", "" }, { "idoc_monitor_function", "Z_IDOC_MONITOR" } }) {
			config.set(setting[0], setting[1]);
		}
		SAPRFCTransport transport = new SAPRFCTransport(config);
		SAPUtils.registerTransport(transport);

		Date sent = new Date();
		// The IDoc goes out through the same destination that the transport's connection ID names,
		// which is the transport the query is given.
		JCoDestination destination = JCoDestinationManager.getDestination(transport.getConnectionID());
		IDocDocument material = JCoIDoc.getIDocFactory().createIDocDocument(JCoIDoc.getIDocRepository(destination), "MATMAS05");
		material.getRootSegment().addChild("E1MARAM").setValue("MATNR", "4711");
		JCoIDoc.send(material, '0', destination, null);

		// from a minute after this time two days ago to a day ahead: the start's time of day is later than the end's
		Date start = new Date(sent.getTime() - TimeUnit.DAYS.toMillis(2) + TimeUnit.MINUTES.toMillis(1));
		// If sent is 10:00, the window starts at 10:01 two days earlier and ends at 10:00 the next
		// day. The start's time of day is later than the end's, and the send time lies inside the
		// window.
		List<IDocQuery.IDocQueryResult> found = new NestleIDocQuery().invokeQuery(transport, List.of("MATMAS05"),
				RecordingStudioConfiguration.Direction.BOTH, start, new Date(sent.getTime() + TimeUnit.DAYS.toMillis(1)));
		// Checks only that something is found, not which IDoc or how many.
		assertFalse(found.isEmpty());
	}
}
