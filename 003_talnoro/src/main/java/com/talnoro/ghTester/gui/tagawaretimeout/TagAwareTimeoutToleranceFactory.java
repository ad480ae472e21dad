/*
 * Variant factory whose tagged timeouts report failures with the tolerance message; untagged
 * strings and fixed values are handled as in the parent.
 */
package com.talnoro.ghTester.gui.tagawaretimeout;

import com.talnoro.tags.TagUtils;

public class TagAwareTimeoutToleranceFactory extends TagAwareTimeoutFactory {


	@Override
    public TagAwareTimeout createVariableTimeout(String timeoutString, TimeUnit timeUnit) {

		if (TagUtils.containsTags(timeoutString)) {
			return new TagAwareTimeout(new CachedTagValueTimeoutTolerance(timeoutString, timeUnit));
		} else {
			return new TagAwareTimeout(new PlainLongTimeout(TagAwareTimeoutUtils.convertTimeStringToMillis(timeoutString, timeUnit)));
		}
	}
}
