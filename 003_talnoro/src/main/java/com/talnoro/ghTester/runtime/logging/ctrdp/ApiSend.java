/*
 * Handle for an outgoing message logged by sendMessage, extending the library's send type and a
 * functional step. It stays open until complete records the end time and a verdict.
 */
package com.talnoro.ghTester.runtime.logging.ctrdp;

import com.hcl.onetest.results.log.Verdict;
import com.hcl.onetest.results.log.fluent.annotations.LogActivity;
import com.hcl.onetest.results.log.fluent.annotations.LogEndEvent;
import com.hcl.onetest.results.log.fluent.annotations.LogProperty;
import com.hcl.onetest.results.log.fluent.annotations.LogTime;
import com.hcl.onetest.results.log.fluent.annotations.PropertyScope;
import com.hcl.onetest.results.log.fluent.schema.functional.FunctionalStep;
import com.hcl.onetest.results.log.fluent.schema.test.Send;
import com.hcl.onetest.results.log.fluent.schema.test.TestVerdictEvent;

@LogActivity(extend=Send.class)
public interface ApiSend extends ApiBaseElement, FunctionalStep
{
  /**
   * The verdict is an event-scoped property, attached to this end event and not to the send
   * activity.
   */
  @TestVerdictEvent
  @LogEndEvent
  void complete(@LogTime() long time, @LogProperty(scope=PropertyScope.EVENT, name="verdict") Verdict verdict);
}
