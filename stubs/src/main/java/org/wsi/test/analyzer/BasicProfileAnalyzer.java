/*
 * Stand-in for the WS-I test tools' BasicProfileAnalyzer (org.wsi, shipped only as the WS-I
 * download, not served by any registry). It does not run the profile's test assertions: it reads
 * the WSDL (with wsdl4j) and checks that the configured port is in the named service, reads the
 * assertion ids of the test assertion document, and writes an XML report in which the port check
 * is "passed" or "failed" and every profile assertion is "notTested".
 */
package org.wsi.test.analyzer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.wsi.WSIException;
import org.wsi.test.analyzer.config.AnalyzerConfig;
import org.wsi.test.analyzer.config.AssertionResultType;
import org.wsi.test.analyzer.config.WSDLElement;

/**
 * validateConformance writes one report per configuration, and its summary is failed only when the
 * configured port is missing from its parent service, since every assertion id from the test
 * assertion document gets notTested. The configuration's correlation type and service location,
 * and the option to show descriptions, failure details, failure messages or message entries, are
 * never read here. So unlike the WS-I analyzer, this stub does not correlate or analyse a message
 * log.
 */
public class BasicProfileAnalyzer {
	/** The id of the one check this stand-in makes. */
	public static final String PORT_CHECK = "portInService";

	private final List<AnalyzerConfig> configs;

	public BasicProfileAnalyzer(List<AnalyzerConfig> configs) {
		this.configs = new ArrayList<>(configs);
	}

	/** Writes one report for each configuration. */
	public void validateConformance() throws WSIException {
		for (AnalyzerConfig config : configs) {
			File report = new File(config.getReportLocation());
			if (report.exists() && report.length() > 0 && !config.getReplaceReport()) {
				throw new WSIException("Report already exists: " + report);
			}
			WSDLElement element = config.getWSDLReference().getWSDLElement();
			Map<String, String> results = new LinkedHashMap<>();
			results.put(PORT_CHECK, portInService(config.getWSDLReference().getWSDLLocation(), element) ? "passed" : "failed");
			for (String id : assertionIds(config.getTestAssertionsDocumentLocation())) {
				results.put(id, "notTested");
			}
			write(config, element, results, report);
		}
	}

	private static boolean portInService(String wsdlLocation, WSDLElement element) throws WSIException {
		try {
			WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
			reader.setFeature("javax.wsdl.verbose", false);
			Definition definition = reader.readWSDL(wsdlLocation);
			Service service = definition.getService(new QName(element.getNamespace(), element.getParentElementName()));
			return service != null && service.getPort(element.getName()) != null;
		} catch (WSDLException e) {
			throw new WSIException("Cannot read WSDL " + wsdlLocation, e);
		}
	}

	private static List<String> assertionIds(String location) throws WSIException {
		List<String> ids = new ArrayList<>();
		if (location == null || location.isEmpty()) {
			return ids;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			NodeList nodes = factory.newDocumentBuilder().parse(location).getElementsByTagNameNS("*", "testAssertion");
			for (int i = 0; i < nodes.getLength(); i++) {
				ids.add(((Element) nodes.item(i)).getAttribute("id"));
			}
			return ids;
		} catch (Exception e) {
			throw new WSIException("Cannot read test assertion document " + location, e);
		}
	}

	private static void write(AnalyzerConfig config, WSDLElement element, Map<String, String> results, File file) throws WSIException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			if (config.getAddStyleSheet() != null) {
				doc.appendChild(doc.createProcessingInstruction("xml-stylesheet",
						"type=\"" + config.getAddStyleSheet().getType() + "\" href=\"" + config.getAddStyleSheet().getHref() + "\""));
			}
			Element report = doc.createElement("report");
			report.setAttribute("timestamp", new Date().toString());
			doc.appendChild(report);
			Element entry = doc.createElement("entry");
			entry.setAttribute("type", element.getType());
			entry.setAttribute("referenceID", element.getParentElementName() + "/" + element.getName());
			entry.setAttribute("namespace", element.getNamespace());
			entry.setAttribute("wsdl", config.getWSDLReference().getWSDLLocation());
			report.appendChild(entry);
			AssertionResultType filter = config.getAssertionResultsOption() == null ? AssertionResultType.ALL
					: config.getAssertionResultsOption().getAssertionResultType();
			String summary = "passed";
			for (Map.Entry<String, String> result : results.entrySet()) {
				if ("failed".equals(result.getValue())) {
					summary = "failed";
				}
				if (filter.lists(result.getValue())) {
					Element assertion = doc.createElement("assertionResult");
					assertion.setAttribute("id", result.getKey());
					assertion.setAttribute("result", result.getValue());
					entry.appendChild(assertion);
				}
			}
			Element sum = doc.createElement("summary");
			sum.setAttribute("result", summary);
			report.appendChild(sum);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, config.getVerboseOption() ? "yes" : "no");
			t.transform(new DOMSource(doc), new StreamResult(file));
		} catch (Exception e) {
			throw new WSIException("Cannot write report " + file, e);
		}
	}
}
