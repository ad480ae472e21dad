/*
 * Contract for one kind of change-management integration. Its id is the key written when
 * integrations are saved and used to find the provider again on load. It also supplies a display
 * name and creates new integrations, reads and writes their Config, and builds the presenter and
 * Swing views that edit them.
 */
package com.talnoro.ghTester.changemanagement;

import com.talnoro.config.Config;
import com.talnoro.ghTester.changemanagement.swing.AbstractIntegrationSpecificCreationView;
import com.talnoro.ghTester.changemanagement.swing.CMIntegrationDetailsView;

import javax.swing.JDialog;

public interface CMIntegrationProvider {

    String getId();

    String getName();

    CMIntegration createNewIntegration();

    CMIntegration loadIntegrationFrom(Config config);

    void saveIntegrationTo(CMIntegration integration, Config config);

    CMIntegrationDetailsPresenter createPresenterForIntegrationDetails(CMIntegration integration);

    CMIntegrationDetailsView createSwingDetailsView(CMIntegrationDetailsPresenter presenter);

    AbstractIntegrationSpecificCreationView createSwingCreationView(final JDialog parentDialog, final CMIntegration integration, final String messagePrefix, final String messageSuffix);

}
