/*
 * Root activity type; every factory method takes its parent as this type.
 */
package com.talnoro.ghTester.runtime.logging.ctrdp;

import com.hcl.onetest.results.log.fluent.annotations.LogActivity;

@LogActivity
public interface ApiBaseElement {}
