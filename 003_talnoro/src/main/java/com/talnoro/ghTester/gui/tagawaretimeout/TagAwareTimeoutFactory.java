/*
 * Chooses a timeout implementation by whether the string contains tags.
 */
package com.talnoro.ghTester.gui.tagawaretimeout;

import com.talnoro.tags.TagUtils;

public class TagAwareTimeoutFactory {


	public TagAwareTimeout createVariableTimeout(String timeoutString, TimeUnit timeUnit) {

		if (TagUtils.containsTags(timeoutString)) {
			return new TagAwareTimeout(new CachedTagValueTimeout(timeoutString, timeUnit));
		} else {
			// Untagged strings are converted now, so a bad number throws at creation instead of
			// during initialiseValue.
			return new TagAwareTimeout(new PlainLongTimeout(TagAwareTimeoutUtils.convertTimeStringToMillis(timeoutString, timeUnit)));
		}
	}

	public TagAwareTimeout createFixedTimeout(Long fixedValue) {

		return new TagAwareTimeout(new PlainLongTimeout(fixedValue));
	}
}
