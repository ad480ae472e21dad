/*
 * Choice of which assertion results the WS-I analyzer report includes. Each constant pairs an
 * analyzer AssertionResultType with a localized label; getType passes the type to the report
 * generator, and fromType maps a type back to a constant.
 */
package com.talnoro.ghTester.wsi;

import com.talnoro.ghTester.nls.GHMessages;

import org.wsi.test.analyzer.config.AssertionResultType;

public enum ResultType implements HasDisplayName{
    All(AssertionResultType.ALL, GHMessages.ResultType_all), 
    NotPassed(AssertionResultType.NOT_PASSED, GHMessages.ResultType_notPassed),
    OnlyFailed(AssertionResultType.ONLY_FAILED, GHMessages.ResultType_onlyFailed), 
    NotInformational(AssertionResultType.NOT_INFO, GHMessages.ResultType_notInformational);
    private AssertionResultType type;
    private final String displayName;

    private ResultType(AssertionResultType pType, String pDisplayName) {
        this.type=pType;
        this.displayName = pDisplayName;
    }

    public AssertionResultType getType() {
        return type;
    }
    
    /**
     * Tests the predicates in a fixed order (all, failed only, not informational, not passed), so
     * the first match wins; returns null when none match.
     */
    public static ResultType fromType(AssertionResultType pType){
        if (pType.isAll()){
            return All;
        }
        if (pType.isFailedOnly()){
            return OnlyFailed;
        }
        if (pType.isNotInfo()){
            return NotInformational;
        }
        if (pType.isNotPassed()){
            return NotPassed;
        }
        return null;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }
    
}
