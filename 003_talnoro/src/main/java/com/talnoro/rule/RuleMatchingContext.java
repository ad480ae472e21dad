package com.talnoro.rule;

import java.util.Collections;
import java.util.Set;

/** A use of the rule cache that a rule applies to: validation, field types, data masking... */
public interface RuleMatchingContext {

	/** @return the name under which rules of this context are saved */
	String name();

	/** @return a set of this context alone */
	default Set<RuleMatchingContext> asSet() {
		return Collections.singleton(this);
	}
}
