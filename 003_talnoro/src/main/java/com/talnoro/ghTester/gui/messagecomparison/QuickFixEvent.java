/*
 * Carries one quick-fix repair as a QuickFixEventSource made by one of two createFieldEvent
 * factories. Both private constructors wrap their arguments in an inner QuickFixSourceImpl and
 * pass the message part twice, so getRepairedTreeSection and getMessagePart return the same Part.
 * One factory takes a post-action Runnable and no updated action results; the other takes the
 * results map and no Runnable. In each case the getter for the missing value returns null.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.Part;

public class QuickFixEvent {

	private final QuickFixEventSource m_source;
	
	private QuickFixEvent(String path, MessageFieldNode source, RepairCommandEventType eventType, String description,
			Part messagePart, Runnable postActionRunnable) {
		// Updated action results are null for events made this way.
		m_source = new QuickFixSourceImpl(source, path, null, messagePart, eventType, description, messagePart, postActionRunnable);
	}
	
	private QuickFixEvent(String path, MessageFieldNode source, ActionResultMultiValueMap updatedActionResults, RepairCommandEventType eventType,
			String description, Part messagePart) {
		// Post-action Runnable is null for events made this way.
		m_source = new QuickFixSourceImpl(source, path, updatedActionResults, messagePart, eventType, description, messagePart, null);
	}

	/**
	 * Factory for repairs that carry a follow-up Runnable instead of updated action results.
	 */
	public static QuickFixEvent createFieldEvent(String path, MessageFieldNode source, RepairCommandEventType eventType,
			String message, Part messagePart, Runnable postActionRunnable) {
		return new QuickFixEvent(path, source, eventType, message, messagePart, postActionRunnable);
	}

	/**
	 * Factory for repairs that carry updated action results instead of a Runnable.
	 */
	public static QuickFixEvent createFieldEvent(String path, MessageFieldNode source, ActionResultMultiValueMap updatedActionResults,
			RepairCommandEventType eventType, String message, Part messagePart) {
		return new QuickFixEvent(path, source, updatedActionResults, eventType, message, messagePart);
	}

	public QuickFixEventSource getSource() {
		return m_source;
	}
	
	/**
	 * An inner, non-static class, so each instance also keeps a reference to its enclosing
	 * QuickFixEvent. All of its fields are final and fixed by the constructor.
	 */
	private class QuickFixSourceImpl implements QuickFixEventSource {
		
		private final MessageFieldNode m_affectedNode;
		private final String m_affectedFieldPath;
		private final Part m_affectedSectionID;
		private final RepairCommandEventType m_repiarType;
		private final String m_repairDescription;
		private final ActionResultMultiValueMap m_updatedActionResults;
		private final Part m_messagePart;
		private final Runnable m_postActionRunnable;
		
		public QuickFixSourceImpl(MessageFieldNode affectedNode, String affectedFieldPath, ActionResultMultiValueMap updatedActionResults, Part affectedSectionID,
				RepairCommandEventType repiarType, String repairDescription, Part messagePart, Runnable postActionRunnable) {
			m_affectedNode = affectedNode;
			m_affectedFieldPath = affectedFieldPath;
			m_updatedActionResults = updatedActionResults;
			m_affectedSectionID = affectedSectionID;
			m_repiarType = repiarType;
			m_repairDescription = repairDescription;
			m_messagePart = messagePart;
			m_postActionRunnable = postActionRunnable;
		}

		@Override
		public MessageFieldNode getRepairedNode() {
			return m_affectedNode;
		}
		
		@Override
		public Part getRepairedTreeSection() {
			return m_affectedSectionID;
		}
		
		@Override
		public String getDescription() {
			return m_repairDescription;
		}
		
		@Override
		public String getFieldPath() {
			return m_affectedFieldPath;
		}
		
		@Override
		public RepairCommandEventType getType() {
			return m_repiarType;
		}

		@Override
		public ActionResultMultiValueMap getUpdatedActionResultMap() {
			return m_updatedActionResults;
		}
		
		@Override
		public Part getMessagePart() {
			return m_messagePart;
		}
		
		@Override
		public Runnable getPostActionRunnable() {
			return m_postActionRunnable;
		}
	}
}
