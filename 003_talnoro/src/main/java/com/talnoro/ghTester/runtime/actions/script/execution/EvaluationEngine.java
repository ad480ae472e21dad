package com.talnoro.ghTester.runtime.actions.script.execution;

import java.util.Objects;

/**
 * A script engine that functions and decisions can be evaluated with: the engine's name, which is
 * what test resources store, and the name of its language, which is what users see.
 */
public final class EvaluationEngine {

	private final String m_engineName;
	private final String m_languageName;

	public EvaluationEngine(String engineName, String languageName) {
		m_engineName = engineName;
		m_languageName = languageName;
	}

	public String getEngineName() {
		return m_engineName;
	}

	public String getLanguageName() {
		return m_languageName;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EvaluationEngine)) {
			return false;
		}
		EvaluationEngine other = (EvaluationEngine) obj;
		return Objects.equals(m_engineName, other.m_engineName) && Objects.equals(m_languageName, other.m_languageName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_engineName, m_languageName);
	}

	@Override
	public String toString() {
		return m_languageName;
	}
}
