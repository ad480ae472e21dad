package com.talnoro.ghTester.qualitymanagement;

/**
 * A specialised presenter for use with presenting information about a
 * {@link QMIntegration}.
 * <p>
 * Instances are created by
 * {@link QMIntegrationProvider#createPresenterForIntegrationDetails(QMIntegration)}.
 */
public interface QMIntegrationDetailsPresenter {
}
