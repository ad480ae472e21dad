package com.talnoro.ghTester.run.ui.datadrive;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TagBindings;

import java.util.Map;

/**
 * Used to retrieve and restore the bindings between a specific test
 * and external data. Usually stored with some sort of DB connection.
 * 
 *
 */
public interface DataDriveModel {

	/**
	 * @return the Maps binding the resources to the tag data stores. This
	 * Map must not contain any empty TagDataStore instances.
	 */
	Map<ResourceReference, TagBindings> getAllBindings();

	/**
	 * Sets all the bindings, using the specified Map that maps resources to 
	 * TagDataStore instances.
	 * 
	 * @param bindings The map of bindings
	 */
	void setAllBindings(Map<ResourceReference, TagBindings> bindings);

	/**
	 * Stores the state of the model.
	 * 
	 * @param config The Config object to save the state into
	 */
	void saveState(Config config);

	/**
	 * Restores the state of the model and populate the bindings.
	 * 
	 * @param config Config object to restore the model state from
	 */
	void restoreState(Config config);

}
