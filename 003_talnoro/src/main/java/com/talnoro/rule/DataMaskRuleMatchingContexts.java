package com.talnoro.rule;

/** The context of the rules that mask the data of recorded messages. */
public enum DataMaskRuleMatchingContexts implements RuleMatchingContext {
	DATA_MASKING
}
