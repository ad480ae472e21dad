/*
 * Resolves and converts a tagged timeout exactly like its parent, reusing the inherited fields;
 * the only difference is the message used when resolution or parsing fails.
 */
package com.talnoro.ghTester.gui.tagawaretimeout;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;

import java.text.MessageFormat;

/** Caches a tag value and converts into milliseconds when initialised. */
class CachedTagValueTimeoutTolerance extends CachedTagValueTimeout {

	CachedTagValueTimeoutTolerance(String timeoutString, TimeUnit sourceType) {
		super(timeoutString, sourceType);
	}

	@Override
	public void initialiseValue(final TagDataStore tagDataStore) throws  IllegalStateException {
		try {
			String untaggedValue = String.valueOf(new TagDataStoreTagReplacer(tagDataStore).processTaggedString(m_timeoutString));
			m_cachedValue = TagAwareTimeoutUtils.convertTimeStringToMillis(untaggedValue,
					m_sourceType);
		} catch (Exception e) {
			// Uses the tolerance-specific message key, with the raw string and the cause's message
			// as arguments.
			throw new IllegalStateException(MessageFormat.format(GHMessages.CachedTagValueTimeoutTolerance_couldNotGetTimeout, m_timeoutString,
					e.getMessage()));
		}

	}
}
