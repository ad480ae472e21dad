/*
 * Defines the logged shape shared by the action step interfaces in this package. Each is an
 * activity built on the base element schema and a functional step, and one timed end event
 * carrying a verdict closes it.
 */
package com.talnoro.ghTester.runtime.logging.ctrdp;

import com.hcl.onetest.results.log.Verdict;
import com.hcl.onetest.results.log.fluent.annotations.LogActivity;
import com.hcl.onetest.results.log.fluent.annotations.LogEndEvent;
import com.hcl.onetest.results.log.fluent.annotations.LogProperty;
import com.hcl.onetest.results.log.fluent.annotations.LogTime;
import com.hcl.onetest.results.log.fluent.annotations.PropertyScope;
import com.hcl.onetest.results.log.fluent.schema.base.Element;
import com.hcl.onetest.results.log.fluent.schema.functional.FunctionalStep;
import com.hcl.onetest.results.log.fluent.schema.test.TestVerdictEvent;

@LogActivity(extend=Element.class)
public interface ApiAbstractAction extends ApiBaseElement, FunctionalStep 
{
  /**
   * Call this once to close the action. The verdict is an event-scoped property, so it is attached
   * to this end event and not to the action activity.
   */
  @TestVerdictEvent
  @LogEndEvent
  void complete(@LogTime() long time, @LogProperty(scope=PropertyScope.EVENT, name="verdict") Verdict verdict);
}
