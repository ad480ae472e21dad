package com.talnoro.ghTester.project.resultpublisher;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.resultpublisher.centrasite.CentraSiteResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.email.EmailResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.file.FileResultPublisherDefinition;

public class ResultPublisherFactory {

	/**
	 * DELETED has a null display name and no definition, so creating a publisher from it gives
	 * null.
	 */
	public enum ResultPublisherType {
		EMAIL(GHMessages.ResultPublisherFactory_email), CentraSite(GHMessages.ResultPublisherFactory_centrasite), FILE(GHMessages.ResultPublisherFactory_file), DELETED(
				null);

		private final String m_displayName;

		private ResultPublisherType(final String displayName) {
			m_displayName = displayName;
		}

		public String getDisplayName() {
			return m_displayName;
		}
	}

	/**
	 * @return instances of all registered result publishers (not settings)
	 */
	public static ResultPublisherDefinition[] getResultPublishers() {
		// Creates fresh instances on each call, in the order CentraSite, EMAIL, FILE; DELETED is
		// left out.
		return new ResultPublisherDefinition[] { createResultPublisher(ResultPublisherType.CentraSite), createResultPublisher(ResultPublisherType.EMAIL),
				createResultPublisher(ResultPublisherType.FILE) };
	}

	/**
	 * creates an instance of a registered result publisher
	 *
	 * @param publisherType
	 *            the type of the result publisher to create
	 * @return the result publisher definition of the specified type, or null if there is none
	 */
	public static ResultPublisherDefinition createResultPublisher(final ResultPublisherType publisherType) {
		// A null type throws NullPointerException here.
		switch (publisherType) {
		case EMAIL:
			return new EmailResultPublisherDefinition(EmailResultPublisherDefinition.DESCRIPTION);
		case CentraSite:
			return new CentraSiteResultPublisherDefinition(CentraSiteResultPublisherDefinition.DESCRIPTION);
		case FILE:
			return new FileResultPublisherDefinition(FileResultPublisherDefinition.DESCRIPTION);
		}
		// Reached for DELETED.
		return null;
	}

	/**
	 * creates an instance of a registered result publisher
	 *
	 * @param publisherType
	 *            the name of the type of the result publisher to create
	 * @return the result publisher definition of the specified type, or null if there is none
	 */
	public static ResultPublisherDefinition createResultPublisher(final String publisherType) {
		try {
			// Matches constant names exactly and is case sensitive, e.g. "EMAIL" or "CentraSite",
			// not display names. Unknown names give null, but a null name throws.
			ResultPublisherType type = ResultPublisherType.valueOf(publisherType);
			return createResultPublisher(type);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
