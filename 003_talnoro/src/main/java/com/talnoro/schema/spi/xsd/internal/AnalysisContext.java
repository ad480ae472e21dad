package com.talnoro.schema.spi.xsd.internal;

import com.talnoro.problems.ProblemsModel;

/** What an analysis of a schema source is asked for, and where its problems go. */
public class AnalysisContext {

	private final ProblemsModel m_results;
	private final boolean m_schemaValidity;
	private final boolean m_schemaSupport;

	/**
	 * @param schemaValidity whether the document is checked against the schema language
	 * @param schemaSupport whether the parts of the document that the program does not support are reported
	 */
	public AnalysisContext(final ProblemsModel results, final boolean schemaValidity, final boolean schemaSupport) {
		m_results = results;
		m_schemaValidity = schemaValidity;
		m_schemaSupport = schemaSupport;
	}

	public ProblemsModel getResults() {
		return m_results;
	}

	public boolean isSchemaValidity() {
		return m_schemaValidity;
	}

	public boolean isSchemaSupport() {
		return m_schemaSupport;
	}
}
