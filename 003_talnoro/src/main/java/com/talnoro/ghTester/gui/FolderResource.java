/*
 * Grouping resource with no settings of its own. Saving writes nothing and restoring reads
 * nothing. create returns a fresh instance for a project, and getType and getVersion report the
 * fixed type key "grouping_resource" and version "1.1".
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

public class FolderResource extends AbstractEditableResource {

	/**
	 * Returned by getType as the key that identifies this resource kind.
	 */
	public final static String TEMPLATE_TYPE = "grouping_resource";

	public final static String NEW_ACTION_LABEL = GHMessages.FolderResource_CreateTooltip;
	public final static String RENAME_ACTION_LABEL = GHMessages.FolderResource_RenameTooltip;

	public final static String NEW_NAME_HINT = GHMessages.FolderResource_NewNameHint;

	public final static String CHANGE_NAME_HINT = GHMessages.FolderResource_ChangeNameHint;

	public FolderResource(Project project) {
		super(project);
	}

	/**
	 * Writes nothing, because a folder holds no state beyond what the superclass keeps.
	 */
	@Override
	public void saveResourceState(Config config) {
	}

	/**
	 * Intentionally empty, mirroring saveResourceState.
	 */
	@Override
	public void restoreResourceState(Config config, ResourceDeserialisationContext context) {
	}

	/**
	 * Create a new instance of this <code>FolderResource</code>
	 */
	@Override
	public EditableResource create(Project project) {
		return new FolderResource(project);
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

	/**
	 * Get the version of this resource type.
	 */
	@Override
	public String getVersion() {
		return "1.1";
	}

}
