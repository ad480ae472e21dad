package com.talnoro.a3.a3utils.contentrecognition;

import com.talnoro.a3.a3utils.contentrecognition.api.IContentRecognition;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;

/**
 * Finds the content recognisers that the A3 plug-ins contribute, by their IDs.
 */
public final class ContentRecognitionManager {

	private static final ContentRecognitionManager INSTANCE = new ContentRecognitionManager();

	private ContentRecognitionManager() {
	}

	public static ContentRecognitionManager getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the recogniser with the ID
	 * @throws IllegalArgumentException when no plug-in contributes it
	 */
	public IContentRecognition getRecogniser(final String id) {
		for (final ServiceReference<IContentRecognition> reference : ServiceRegistry.getServiceReferences(IContentRecognition.class)) {
			if (reference.getUniqueIdentifier().equals(id)) {
				return reference.getService();
			}
		}
		throw new IllegalArgumentException("No content recogniser has the ID " + id);
	}
}
