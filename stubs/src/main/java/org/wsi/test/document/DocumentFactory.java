/*
 * Stand-in for the WS-I test tools' DocumentFactory (org.wsi, shipped only as the WS-I download,
 * not served by any registry): makes analyzer configurations.
 */
package org.wsi.test.document;

import org.wsi.test.analyzer.config.AnalyzerConfig;
import org.wsi.test.analyzer.config.AssertionResultsOption;
import org.wsi.test.analyzer.config.WSDLReference;
import org.wsi.test.common.AddStyleSheet;

public class DocumentFactory {

	protected DocumentFactory() {
	}

	public static DocumentFactory newInstance() {
		return new DocumentFactory();
	}

	public AnalyzerConfig newAnalyzerConfig() {
		return new Config();
	}

	private static final class Config implements AnalyzerConfig {
		private boolean verbose;
		private AssertionResultsOption resultsOption;
		private String reportLocation;
		private boolean replaceReport;
		private AddStyleSheet styleSheet;
		private String testAssertionsDocumentLocation;
		private String correlationType;
		private WSDLReference wsdlReference;

		@Override
		public void setVerboseOption(boolean verbose) {
			this.verbose = verbose;
		}

		@Override
		public boolean getVerboseOption() {
			return verbose;
		}

		@Override
		public void setAssertionResultsOption(AssertionResultsOption option) {
			resultsOption = option;
		}

		@Override
		public AssertionResultsOption getAssertionResultsOption() {
			return resultsOption;
		}

		@Override
		public void setReportLocation(String location) {
			reportLocation = location;
		}

		@Override
		public String getReportLocation() {
			return reportLocation;
		}

		@Override
		public void setReplaceReport(boolean replace) {
			replaceReport = replace;
		}

		@Override
		public boolean getReplaceReport() {
			return replaceReport;
		}

		@Override
		public void setAddStyleSheet(AddStyleSheet styleSheet) {
			this.styleSheet = styleSheet;
		}

		@Override
		public AddStyleSheet getAddStyleSheet() {
			return styleSheet;
		}

		@Override
		public void setTestAssertionsDocumentLocation(String location) {
			testAssertionsDocumentLocation = location;
		}

		@Override
		public String getTestAssertionsDocumentLocation() {
			return testAssertionsDocumentLocation;
		}

		@Override
		public void setCorrelationType(String type) {
			correlationType = type;
		}

		@Override
		public String getCorrelationType() {
			return correlationType;
		}

		@Override
		public void setWSDLReference(WSDLReference reference) {
			wsdlReference = reference;
		}

		@Override
		public WSDLReference getWSDLReference() {
			return wsdlReference;
		}
	}
}
