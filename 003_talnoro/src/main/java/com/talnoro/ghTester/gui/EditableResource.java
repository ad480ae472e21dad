package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.changemanagement.CMIntegrationConfigData;
import com.talnoro.ghTester.documentation.Documentation;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.logging.LoggingConfiguration;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.model.SyncSerialisedDetails;
import com.talnoro.tags.user.UserTagDataStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Set;

public interface EditableResource extends EditableResourceFactory, Serializable
{
	/**
	 * Returns the application model ID for the resource; all objects on which this method
	 * is called should have a valid ID.
	 *
	 * @see #setID(String)
	 */
	String getID();

	/**
	 * Get the application item that corresponds to this resource.
	 */
	default IApplicationItem getItem()  {
		// Resolved on each call from the owning project's application model using the current ID,
		// so it follows any later setID.
		return getProject().getApplicationModel().getItem( getID() );
	}

	/**
	 * Sets the application model ID for this EditableResource
	 * @see #getID()
	 */
	void setID(String id);

	/**
	 * Return a set of IDs referenced directly by the associated resource.
	 * <p>
	 * Note that there is no guarantee that the referenced IDs will all be
	 * available in the application model.
	 *
	 * @return
	 * 		a set of IDs referenced directly by the associated resource.
	 */
	Set<String> getDirectReferences();

	/**
	 * Clones this EditableResource. The clone will have
	 * an ID that corresponds to the ID of the associated resource in the
	 * application model, and the resource (clone) will reference
	 * the same resource in the application model.
	 */
	EditableResource clone();

	/**
	 * Gets the UI component that represents the resource, which could be a dialog,
	 * panel or window.
	 *
     * @return
     *		the viewer of the resource
	 */
	ResourceViewer getResourceViewer();

	/**
	 * Gets one particular resource viewer based on the passed displayId.
	 *
     * @param displayId
     *		The resource viewer display ID.
	 * @return
	 *		The resource viewer, or null if there is no viewer available with
     *		the passed ID.
	 */
	ResourceViewer getResourceViewer(String displayId);

	/**
	 * @return
	 * 		true if this resource has a resource viewer; false if there
	 * 		are no viewers
	 */
	boolean hasResourceViewer();

	/**
	 * Listeners receive an EditableResourceEvent whose source is this resource.
	 */
	void addEditableResourceListener(EditableResourceListener l);

	void removeEditableResourceListener(EditableResourceListener l);

	Project getProject();

	/**
	 * Writes the resource to a stream; deserialise is the matching read.
	 */
	void serialise(OutputStream os) throws IOException;
	/**
	 * The context is handed to the implementation for use while reading the stream.
	 */
	void deserialise(InputStream is, ResourceDeserialisationContext deserialisationContext) throws IOException;

	/**
	 * Persists state into a Config; restoreState is the matching read and receives a resolver.
	 */
	void saveState(Config config);
	void restoreState( Config config, ResourceDeserialisationContext resolver );

	/**
	 * Called when the associated resource will not be used again, for example
	 * if the ID has changed or it got deleted. This can used to tidy up resources. 
	 */
	void dispose();

	/**
	 * @param forTestDataRepository 
	 * 		get the tags of a resource for the lite DB. More tag
	 * 		types will be displayed in GHTester than on the lite DB
	 * @return
	 * 		the list of tags to display in GHTester for this editable
	 * 		resource.
	 */
	String[] getTags(boolean forTestDataRepository);

	/**
	 * @return
	 * 		the documentation for the editable resource
	 */
	Documentation getDocumentation();

	/**
	 * Paired with getDocumentation.
	 */
	void setDocumentation(Documentation info);

	/**
	 * The serialised and source sync details are held separately, each with its own getter and
	 * setter.
	 */
	SyncSerialisedDetails getSerialisedSyncDetails();

	void setSerialisedSyncDetails(SyncSerialisedDetails details);

	String getSyncSourceDetails();

	void setSyncSourceDetails(String details);

	/**
	 * Creation and update metadata are held as separate timestamp and user pairs; timestamps are
	 * longs.
	 */
	long getCreatedTimestamp();
	void setCreatedTimestamp( long createdTimestamp );

	String getCreatedUser();
	void setCreatedUser( String createdUser );

	long getUpdatedTimestamp();
	void setUpdatedTimestamp( long updatedTimestamp );

	String getUpdatedUser();
	void setUpdatedUser( String updatedUser );

	/**
	 * Store for the user tags of this resource.
	 */
	public UserTagDataStore getTagDataStore();

	/**
     * Return the specific logging configuration for this item
     */
    LoggingConfiguration getLoggingConfiguration();

	/** The resource's own choice of change management integration (none: it inherits). */
	CMIntegrationConfigData getChangeManagementIntegrationConfigurationData();

	void setChangeManagementIntegrationConfigurationData(CMIntegrationConfigData changeManagementIntegrationConfigurationData);
}
