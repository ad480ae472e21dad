/*
 * Carries the state that field actions share while a message is processed: tag store, enabled
 * categories, per-tag index counters, path-to-message strategy, actual header, log and two run
 * counters. Every category starts on; the category constructor or setActionFlag narrows them. The
 * copy constructor reads the tag store and flags through the interface, and the other fields only
 * when the source is this class.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.ibm.rational.rit.spi.common.util.AbstractLog;
import com.talnoro.tags.TagDataStore;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** A processing context holding its values itself. Every category is on unless one is named. */
public class DefaultFieldActionProcessingContext implements FieldActionProcessingContext {

	/** Finds the message that a path in a field action refers to. */
	public interface MessageFromPathStrategy {
		MessageFieldNode getMessageFromPath(String path, boolean headerNotBody);
	}

	private TagDataStore m_tagDataStore;
	/**
	 * Changed in place by setActionFlag and the category constructor; unlike the tag index map
	 * below, this EnumSet is not synchronized.
	 */
	private final Set<FieldActionCategory> m_flags = EnumSet.allOf(FieldActionCategory.class);
	/**
	 * Maps a tag name to its current index; a tag that is not in the map reads as -1, and one
	 * registered by setTagToBeIndexed starts at 0.
	 */
	private final Map<String, Integer> m_indexedTags = new ConcurrentHashMap<String, Integer>();
	private MessageFromPathStrategy m_messageFromPathStrategy;
	private MessageFieldNode m_actualHeader;
	private AbstractLog m_log;
	private long m_numOfIterations;
	private long m_numOfExecutions;

	public DefaultFieldActionProcessingContext() {
	}

	public DefaultFieldActionProcessingContext(final TagDataStore tagDataStore) {
		m_tagDataStore = tagDataStore;
	}

	public DefaultFieldActionProcessingContext(final MessageFromPathStrategy strategy) {
		m_messageFromPathStrategy = strategy;
	}

	/** A context where only the category's actions run. */
	public DefaultFieldActionProcessingContext(final FieldActionCategory category, final TagDataStore tagDataStore, final MessageFromPathStrategy strategy) {
		this(tagDataStore);
		m_messageFromPathStrategy = strategy;
		// A null category leaves every category on, as the no-argument constructor does.
		if (category != null) {
			m_flags.clear();
			m_flags.add(category);
		}
	}

	/** A copy of another context. */
	public DefaultFieldActionProcessingContext(final FieldActionProcessingContext other) {
		this(other.getTagDataStore());
		// Flags are copied one by one through the interface so any context implementation can be
		// copied; a flag the other has off is removed from the full set.
		for (final FieldActionCategory c : FieldActionCategory.values()) {
			setActionFlag(c, other.isActionFlag(c));
		}
		if (other instanceof DefaultFieldActionProcessingContext) {
			final DefaultFieldActionProcessingContext o = (DefaultFieldActionProcessingContext) other;
			// Entries are copied into this map, so later index changes in one context do not show
			// in the other; the strategy, header and log objects are shared.
			m_indexedTags.putAll(o.m_indexedTags);
			m_messageFromPathStrategy = o.m_messageFromPathStrategy;
			m_actualHeader = o.m_actualHeader;
			m_log = o.m_log;
			m_numOfIterations = o.m_numOfIterations;
			m_numOfExecutions = o.m_numOfExecutions;
		}
	}

	@Override
	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	@Override
	public void setTagDataStore(final TagDataStore tagDataStore) {
		m_tagDataStore = tagDataStore;
	}

	@Override
	public boolean isActionFlag(final FieldActionCategory category) {
		return m_flags.contains(category);
	}

	@Override
	public void setActionFlag(final FieldActionCategory category, final boolean enabled) {
		if (enabled) {
			m_flags.add(category);
		} else {
			m_flags.remove(category);
		}
	}

	@Override
	public void setTagToBeIndexed(final String tagName) {
		// putIfAbsent keeps an index already set, so registering a tag again does not reset it to
		// 0.
		m_indexedTags.putIfAbsent(tagName, 0);
	}

	@Override
	public void setIndexOfTag(final String tagName, final int index) {
		m_indexedTags.put(tagName, index);
	}

	@Override
	public int getIndexOfTag(final String tagName) {
		final Integer index = m_indexedTags.get(tagName);
		return index == null ? -1 : index;
	}

	public MessageFromPathStrategy getMessageFromPathStrategy() {
		return m_messageFromPathStrategy;
	}

	public void setMessageFromPathStrategy(final MessageFromPathStrategy strategy) {
		m_messageFromPathStrategy = strategy;
	}

	public MessageFieldNode getActualHeader() {
		return m_actualHeader;
	}

	public void setActualHeader(final MessageFieldNode actualHeader) {
		m_actualHeader = actualHeader;
	}

	public AbstractLog getLog() {
		return m_log;
	}

	public void setLog(final AbstractLog log) {
		m_log = log;
	}

	public long getNumOfIterations() {
		return m_numOfIterations;
	}

	public void setNumOfIterations(final long numOfIterations) {
		m_numOfIterations = numOfIterations;
	}

	public long getNumOfExecutions() {
		return m_numOfExecutions;
	}

	public void setNumOfExecutions(final long numOfExecutions) {
		m_numOfExecutions = numOfExecutions;
	}
}
