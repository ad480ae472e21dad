/*
 * Base for result publisher definitions that keeps a description and a settings object, and
 * exposes the settings name as the definition's identity. The toString output, matching and
 * cloning all go through those settings.
 */
package com.talnoro.ghTester.project.resultpublisher;

import com.talnoro.utils.StringUtils;

public abstract class AbstractResultPublisherDefinition implements ResultPublisherDefinition {

	private final ResultPublisherSettings m_settings;

	private final String m_description;

	public AbstractResultPublisherDefinition(final String description) {
		m_description = description;
		// createSettings runs inside this constructor, before subclass field initialisers, so an
		// implementation must not read its own class's instance fields.
		m_settings = createSettings();
	}


	abstract protected ResultPublisherSettings createSettings();

	@Override
	public String getDescription() {
		return m_description;
	}

	@Override
	public ResultPublisherSettings getSettings() {
		return m_settings;
	}

	@Override
	public ResultPublisherDefinition deepClone() {
		// Builds a fresh definition of the same type through the factory, then copies the settings
		// into it, so the clone shares no settings object with this one.
		ResultPublisherDefinition publisher = ResultPublisherFactory.createResultPublisher(getSettings().getType());
		getSettings().copyTo(publisher.getSettings());
		return publisher;
	}

	@Override
	public String toString() {
		return getSettings().getName();
	}

	@Override
	public boolean definitionMatches(ResultPublisherDefinition defn) {
		if (defn == null) {
			return false;
		}
		// Definitions match on settings name alone, whatever their type or description.
		return StringUtils.equals(getSettings().getName(), defn.getSettings().getName());
	}
}
