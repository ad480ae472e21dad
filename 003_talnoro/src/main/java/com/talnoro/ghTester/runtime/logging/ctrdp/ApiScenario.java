/*
 * Scenario activity closed by one timed call. That call is declared as an event extending end, not
 * with the end-event annotation.
 */
package com.talnoro.ghTester.runtime.logging.ctrdp;

import com.hcl.onetest.results.log.fluent.annotations.LogActivity;
import com.hcl.onetest.results.log.fluent.annotations.LogEvent;
import com.hcl.onetest.results.log.fluent.annotations.LogTime;
import com.hcl.onetest.results.log.fluent.schema.base.Element;
import com.hcl.onetest.results.log.fluent.schema.test.TestSecondaryEvent;

@LogActivity(extend=Element.class)
public interface ApiScenario extends ApiBaseElement 
{
  @TestSecondaryEvent
  @LogEvent(extend="end")
  void complete(@LogTime() long time); 
}
