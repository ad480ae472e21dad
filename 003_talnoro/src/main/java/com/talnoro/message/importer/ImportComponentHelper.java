package com.talnoro.message.importer;

/**
 * Links the header and body of a message to the resources they were imported from, and opens
 * those resources.
 */
public interface ImportComponentHelper {

	void unLinkBody();

	void unLinkHeader();

	void reLinkBody();

	void reLinkHeader();

	void openLinkedHeaderResource();

	void openLinkedBodyResource();
}
