/*
 * Logs a grouping container that a plain timed event ends. It can report a verdict through a
 * separate verdict event that does not close it.
 */
package com.talnoro.ghTester.runtime.logging.ctrdp;

import com.hcl.onetest.results.log.Verdict;
import com.hcl.onetest.results.log.fluent.annotations.LogActivity;
import com.hcl.onetest.results.log.fluent.annotations.LogEndEvent;
import com.hcl.onetest.results.log.fluent.annotations.LogProperty;
import com.hcl.onetest.results.log.fluent.annotations.LogTime;
import com.hcl.onetest.results.log.fluent.annotations.PropertyScope;
import com.hcl.onetest.results.log.fluent.schema.base.Element;
import com.hcl.onetest.results.log.fluent.schema.test.TestSecondaryEvent;
import com.hcl.onetest.results.log.fluent.schema.test.TestVerdictEvent;

@LogActivity(extend=Element.class)
public interface ApiContainer extends ApiBaseElement 
{
  /**
   * Ends the container. This event carries only a timestamp, so failurePath is the only way a
   * verdict gets recorded.
   */
  @TestSecondaryEvent
  @LogEndEvent
  void complete(@LogTime() long time);
  
  /**
   * This method has no end-event annotation, so it records a verdict without closing the
   * container.
   */
  @TestVerdictEvent
  void failurePath(@LogProperty(scope=PropertyScope.EVENT, name="verdict") Verdict verdict);
}
