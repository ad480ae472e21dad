/*
 * Base for editable resources that carry a list of result publisher report settings, held in one
 * field that the setter, getter, publishing check and persistence methods share.
 * restoreResourceState replaces the list with one read from the project configuration, and
 * saveResourceState writes the current list back through ResultPublisherSettings.
 */
package com.talnoro.ghTester.project.resultpublisher;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resultpublisher.centrasite.CentraSiteResultPublisherReportSettings;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractPublishableResource extends AbstractEditableResource implements PublishableResource {

	public AbstractPublishableResource(final Project project) {
		super(project);
	}

	/**
	 * the settings used by the resource during result publishing operations
	 */
	private List<ResultPublisherReportSettings> m_resultPublisherReportSettings = null;

	@Override
	public void setResultsPublisherReportSettings(final List<ResultPublisherReportSettings> resultPublisherReportSettings) {
		m_resultPublisherReportSettings = resultPublisherReportSettings;
	}

	@Override
	public List<ResultPublisherReportSettings> getResultsPublisherReportSettings() {
		return m_resultPublisherReportSettings;
	}

	/**
	 * Returns true as soon as one entry counts, and a CentraSite entry counts only when its
	 * publication field is non-blank. For example, a blank CentraSite entry followed by an email
	 * entry gives true via the email entry. That CentraSite entry alone gives false, as do an
	 * empty list and a null list.
	 */
	@Override
	public boolean isPublishingResource(){
		if (m_resultPublisherReportSettings != null) {
			// The cast assumes every entry whose definition type is CentraSite is a
			// CentraSiteResultPublisherReportSettings instance.
			for (ResultPublisherReportSettings settings : m_resultPublisherReportSettings)	{
				// Exclude if the settings are registered for CentraSite and the publication field (project selection)
				// is not set...
				if (settings.getResultPublisherDefinition().getSettings().getType() == ResultPublisherFactory.ResultPublisherType.CentraSite
						&& StringUtils.isBlank(((CentraSiteResultPublisherReportSettings)settings).getPublicationField()))	{
					continue;
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void restoreResourceState(final Config config, final ResourceDeserialisationContext resourceFactory) {
		// Overwrites any list set earlier; the deserialisation context argument is not used.
		m_resultPublisherReportSettings = ResultPublisherSettings.restoreResultPublishersReportSettings(getProject(), config);
	}

	@Override
	public void saveResourceState(final Config config) {
		// Passes the field as is, which is still null if neither the setter nor a restore has run.
		ResultPublisherSettings.saveResultPublisherReportSettingsState(config, m_resultPublisherReportSettings);
	}
}
