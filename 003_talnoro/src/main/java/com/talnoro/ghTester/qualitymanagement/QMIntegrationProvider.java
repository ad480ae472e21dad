package com.talnoro.ghTester.qualitymanagement;

import com.talnoro.config.Config;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.qualitymanagement.swing.AbstractIntegrationSpecificExportView;
import com.talnoro.ghTester.qualitymanagement.swing.QMIntegrationDetailsView;

import java.util.Set;

import javax.swing.JDialog;

/**
 * An entity that is capable of facilitating the management of instances of
 * {@link QMIntegration} of a particular kind.
 * <p>
 * Instances are contributed by other plug-ins using the
 * com.talnoro.ghTester.qualityManagementIntegrationProvider extension point and
 * are available from {@link QMModel#getAvailableIntegrationProviders()}.
 */
public interface QMIntegrationProvider {

	/**
	 * Returns the identifier of this provider.
	 * <p>
	 * This identifier is used to identify an instance of this class in a
	 * project file containing integrations provided by this class.
	 * 
	 * @return
	 * 			An identifier that identifies this
	 * 			{@code QMIntegrationProvider}.
	 */
	public String getId();
	
	/**
	 * Returns a collection of alternate IDs for this integration provider,
	 * which are also accepted when loading integrations.
	 */
	public Set<String> getAlternateIds();
	
	/**
	 * Display name. QMModel.save writes getId(), not this name, into project files.
	 */
	public String getName();
	
	/**
	 * Creates an instance of the {@link QMIntegration} sub-class associated
	 * with this provider.
	 * 
	 * @return
	 * 			A newly created instance.
	 */
	public QMIntegration createNewIntegration();
	
	/**
	 * Returns an instance of this {@code QMIntegrationProvider}'s
	 * {@link QMIntegration} sub-class loaded using the given {@link Config}
	 * value.
	 * 
	 * @param testManagementIntegrationConfig
	 * 			The entity that has been passed to
	 * 			{@link QMIntegrationProvider#saveIntegrationTo(QMIntegration, Config)}
	 * 			for the state of the integration that is now being loaded.
	 * 
	 * @return
	 * 			An integration created and initialised using
	 * 			{@code testManagementIntegrationConfig}.
	 */
	public QMIntegration loadIntegrationFrom(Config testManagementIntegrationConfig);
	/**
	 * QMModel.save sets the providerKey attribute on this config before calling, and
	 * loadIntegrationFrom later receives the same element. Overwriting that attribute would break
	 * the provider lookup on load.
	 */
	public void saveIntegrationTo(QMIntegration qmIntegration, Config testManagementIntegrationConfig);
	
	/**
	 * Creates a {@link QMIntegrationDetailsPresenter} capable of facilitating
	 * the presentation of the information about the given
	 * {@link QMIntegration} instance.
	 * 
	 * @param qmIntegration
	 * 			The instance of a {@link QMIntegration} sub-class that the
	 * 			user may wish to edit.
	 */
	public QMIntegrationDetailsPresenter createPresenterForIntegrationDetails(QMIntegration qmIntegration);
	
	/**
	 * Creates a {@link QMIntegrationDetailsView} intended for use with the
	 * given {@code integrationDetailsPresenter}.
	 * 
	 * @param integrationDetailsPresenter
	 * 			The presenter for the integration that the returned view
	 * 			displays.
	 */
	public QMIntegrationDetailsView createSwingDetailsView(QMIntegrationDetailsPresenter integrationDetailsPresenter);
	
	/**
	 * Builds the export view shown in the given dialog for the listed tests, using the given
	 * integration and project.
	 */
	public AbstractIntegrationSpecificExportView createSwingCreationView(final JDialog dialog,
		final QMIntegration qmIntegration, final Project project,
		final String[] testIds);
}
