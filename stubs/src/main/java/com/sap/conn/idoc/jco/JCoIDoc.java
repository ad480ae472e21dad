/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc.jco;

import java.util.List;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocParseException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocXMLProcessor;
import com.sap.conn.idoc.rt.DefaultIDocDocumentList;
import com.sap.conn.idoc.rt.DefaultIDocFactory;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.rt.StandaloneServerFactory;
import com.sap.conn.jco.standin.StandInDestination;
import com.sap.conn.jco.standin.StandInIDocRepository;
import com.sap.conn.jco.standin.StandInServer;
import com.sap.conn.jco.standin.StandInSystem;

/**
 * The JCo IDoc entry points: repositories, the factory, servers and sending. IDocs sent to a
 * destination reach its stand-in SAP system, which keeps them and passes a copy (through
 * IDoc-XML) to the IDoc servers at its gateway: the one whose program ID the destination names
 * (jco.client.tpname), else every started one.
 */
public final class JCoIDoc {
	private static final IDocFactory FACTORY = new DefaultIDocFactory();

	private JCoIDoc() {
	}

	public static IDocFactory getIDocFactory() {
		return FACTORY;
	}

	public static IDocRepository getIDocRepository(JCoDestination destination) throws JCoException {
		if (!(destination instanceof StandInDestination)) {
			throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "Not a destination of this JCo: " + destination);
		}
		return new StandInIDocRepository(((StandInDestination) destination).getSystem());
	}

	public static JCoIDocServer getServer(String serverName) throws JCoException {
		return StandaloneServerFactory.get().getServer(serverName);
	}

	public static void send(IDocDocument document, char version, JCoDestination destination, String tid) throws JCoException {
		DefaultIDocDocumentList list = new DefaultIDocDocumentList(document.getRepository(), document.getIDocType(), document.getIDocTypeExtension(),
				document.getSystemRelease(), document.getApplicationRelease());
		list.add(document);
		send(list, version, destination, tid);
	}

	/** Sends IDocs; version '0' and '2' are IDoc record versions 2 and 3, both accepted here. */
	public static void send(IDocDocumentList list, char version, JCoDestination destination, String tid) throws JCoException {
		if (!(destination instanceof StandInDestination)) {
			throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "Not a destination of this JCo: " + destination);
		}
		if (list.size() == 0) {
			return;
		}
		StandInDestination dest = (StandInDestination) destination;
		StandInSystem system = dest.getSystem();
		IDocXMLProcessor xml = FACTORY.getIDocXMLProcessor();
		String sent = xml.render(list, IDocXMLProcessor.RENDER_DEFAULT);
		for (IDocDocument d : list.toArray()) {
			system.received(d);
		}
		String program = dest.getTargetProgramID();
		List<StandInServer> servers = system.servers(program);
		if (program != null && servers.isEmpty()) {
			throw new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "program " + program + " is not registered at " + system.getHost());
		}
		for (StandInServer server : servers) {
			try {
				server.deliver(xml.parse(list.get(0).getRepository(), sent), tid);
			} catch (IDocParseException e) {
				throw new JCoException(JCoException.JCO_ERROR_SYSTEM_FAILURE, e.getMessage());
			}
		}
	}
}
