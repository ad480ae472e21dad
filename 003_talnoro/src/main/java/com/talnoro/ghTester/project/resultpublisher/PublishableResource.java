package com.talnoro.ghTester.project.resultpublisher;

import java.util.List;

/**
 * A resource that carries result publisher report settings and can say whether running it
 * publishes results.
 */
public interface PublishableResource {

	public void setResultsPublisherReportSettings(List<ResultPublisherReportSettings> resultPublisherReportSettings);

	public List<ResultPublisherReportSettings> getResultsPublisherReportSettings();

	/**
	 * checks whether the given resource would publish its results
	 *
	 * @return true if the given resource would publish its results
	 */
	public boolean isPublishingResource();

}
