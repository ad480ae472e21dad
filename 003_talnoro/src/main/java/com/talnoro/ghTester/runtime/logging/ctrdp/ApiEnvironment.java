/*
 * Declares environment log elements as a kind of container, adding nothing further.
 */
package com.talnoro.ghTester.runtime.logging.ctrdp;

import com.hcl.onetest.results.log.fluent.annotations.LogElement;

@LogElement
public interface ApiEnvironment extends ApiContainer{

}
