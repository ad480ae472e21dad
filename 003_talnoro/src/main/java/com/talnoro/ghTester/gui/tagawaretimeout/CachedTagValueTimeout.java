/*
 * Holds a tagged timeout string and resolves it to milliseconds only when initialiseValue is
 * called with a tag store; getTimeout returns null until then.
 */
package com.talnoro.ghTester.gui.tagawaretimeout;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;

import java.text.MessageFormat;

/** Caches a tag value and converts into milliseconds when initialised. */
class CachedTagValueTimeout implements TimeoutObject {

	final String m_timeoutString;
	Long m_cachedValue;
	final TimeUnit m_sourceType;

	CachedTagValueTimeout(String timeoutString, TimeUnit sourceType) {

		m_timeoutString = timeoutString;
		m_sourceType = sourceType;
	}

	@Override
	public void initialiseValue(final TagDataStore tagDataStore) throws  IllegalStateException {
		try {
			// Tags are replaced first, then the result is parsed in the given unit, e.g. a tag
			// resolving to "2.5" with SECONDS gives 2500.
			String untaggedValue = String.valueOf(new TagDataStoreTagReplacer(tagDataStore).processTaggedString(m_timeoutString));
			m_cachedValue = TagAwareTimeoutUtils.convertTimeStringToMillis(untaggedValue,
					m_sourceType);
		} catch (Exception e) {
			throw new IllegalStateException(MessageFormat.format(GHMessages.CachedTagValueTimeout_couldNotGetTimeout, m_timeoutString,
					e.getMessage()));
		}

	}

	@Override
	public Long getTimeout() {

		return m_cachedValue;
	}
}
