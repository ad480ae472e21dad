package com.talnoro.common.hosted;

/**
 * Told of a newer version of the product than the one running.
 */
public interface ProductInformationListener {

	/**
	 * @param latestVersion the newest version published
	 * @param detailsHTML what is new in it, as HTML
	 */
	void informationDownloaded(String latestVersion, String detailsHTML);
}
