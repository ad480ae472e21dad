/*
 * Groups environment tasks: runEnvironmentTask needs this type as its parent. One timed end event
 * closes the container and carries no verdict.
 */
package com.talnoro.ghTester.runtime.logging.ctrdp;

import com.hcl.onetest.results.log.fluent.annotations.LogActivity;
import com.hcl.onetest.results.log.fluent.annotations.LogEndEvent;
import com.hcl.onetest.results.log.fluent.annotations.LogTime;
import com.hcl.onetest.results.log.fluent.schema.base.Element;
import com.hcl.onetest.results.log.fluent.schema.test.TestSecondaryEvent;

@LogActivity(extend=Element.class)
public interface ApiEnvironmentTaskContainer extends ApiBaseElement 
{
  @TestSecondaryEvent
  @LogEndEvent
  void complete(@LogTime() long time);
}
