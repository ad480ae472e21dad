package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.tags.TagDataStore;

import java.util.Collection;

/**
 * What the save wizard needs from its host: creating, registering and saving resources, plus the
 * shared stores and schema access.
 */
public interface WizardServices {

	/**
	 * Create the resource but don't save it so it appears in the file system.
	 * Do what it takes to register the resource in GH Tester.
	 */
	<T extends EditableResource> T create(Class<T> resourceClass);

	/**
	 * Performs any actions necessary to make the resource known to the GH Tester
	 * tree.
	 */
	public void add(EditableResource resource);

	/**
	 * Save resource to file, performing any necessary notifications the wizard
	 * needs to function.
	 */
	public void save(EditableResource resource);

	public MessageModificationsStore getMessageModificationsStore();

	public SchemaProvider getSchemaProvider();

	public TagDataStore getTagDataStore();

	public <T extends EditableResource> Collection<T> getAll(Class<T> ofClass);

}
