/*
 * Iteration activity, a composite functional step whose child steps nest inside it. A timed end
 * event that carries no verdict closes it.
 */
package com.talnoro.ghTester.runtime.logging.ctrdp;

import com.hcl.onetest.results.log.fluent.annotations.LogActivity;
import com.hcl.onetest.results.log.fluent.annotations.LogEndEvent;
import com.hcl.onetest.results.log.fluent.annotations.LogTime;
import com.hcl.onetest.results.log.fluent.schema.base.Element;
import com.hcl.onetest.results.log.fluent.schema.functional.FunctionalCompositeStep;
import com.hcl.onetest.results.log.fluent.schema.test.TestSecondaryEvent;

@LogActivity(extend=Element.class)
public interface ApiIteration extends ApiBaseElement, FunctionalCompositeStep
{
  @TestSecondaryEvent
  @LogEndEvent
  void complete(@LogTime() long time);
}
