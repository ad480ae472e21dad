package com.talnoro.eclipse.permission;

/** Joins a permission (by its id) to the perspective it controls. */
public interface PerspectiveTranslator {

	/** @return the id of the permission */
	String getId();

	String getPerspectiveId();
}
