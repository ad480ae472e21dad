package com.talnoro.scm;

import org.eclipse.core.resources.IFile;

/**
 * Represents a resolver for application items.
 *
 */
public interface IApplicationItemBackingStoreResourceResolver {

	/**
	 * Performs the actual resolution on the supplied items.
	 *
	 * @param scm The full name of the supplied SCM.
	 * @param eclipseItems The array of Eclipse items the user intends to check-in.
	 * @param newItems An array (with relative indexes to <i>eclipseItems</i>) that indicates the items in question are
	 * 					in fact new and not currently version controlled.
	 */
	void resolve(String scm, IFile[] eclipseItems, String[] newItems);

}
