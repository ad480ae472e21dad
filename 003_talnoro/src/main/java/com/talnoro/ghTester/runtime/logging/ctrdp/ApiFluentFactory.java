/*
 * Declares the factory that writes the results log. A method either creates one logged activity
 * under a parent and returns a typed handle, or, in getSharedElement's case, looks up a shared
 * element. A caller first creates or fetches a parent such as a test, suite, stub, container,
 * scenario or iteration. It then passes that handle to the step methods and later closes each
 * handle through its complete method, as ApiSend and ApiContainer show. Each argument is stored
 * under the property name in its annotation, and a @LogTime argument, where a method has one,
 * gives the event time.
 */
package com.talnoro.ghTester.runtime.logging.ctrdp;

import com.hcl.onetest.results.log.fluent.annotations.LogContentType;
import com.hcl.onetest.results.log.fluent.annotations.LogDispatch;
import com.hcl.onetest.results.log.fluent.annotations.LogProperty;
import com.hcl.onetest.results.log.fluent.annotations.LogPropertyType;
import com.hcl.onetest.results.log.fluent.annotations.LogSchema;
import com.hcl.onetest.results.log.fluent.annotations.LogTime;
import com.hcl.onetest.results.log.fluent.annotations.PropertyRequired;
import com.hcl.onetest.results.log.fluent.schema.functional.FunctionalTestSchema;
import com.hcl.onetest.results.log.fluent.schema.functional.traits.FunctionalStepLabel;
import com.hcl.onetest.results.log.fluent.schema.functional.traits.FunctionalStepProperty;
import com.hcl.onetest.results.log.fluent.schema.test.TestSchema;

import org.eclipse.jgit.annotations.Nullable;

/**
 * Names the schema's namespace, version and revision. It builds on the test and functional test
 * schemas, whose types the activity interfaces extend.
 */
@LogSchema(namespace="com.hcl.onetest.api", version=1, revision=12, dependencies = { TestSchema.class, FunctionalTestSchema.class } )
public interface ApiFluentFactory {
  // Opens a minimal element under any handle typed as ApiBaseElement, at the given time.
  ApiSimpleElement createSimpleElement(ApiBaseElement parent, @LogTime() long time);

  // The dispatch annotation makes this a lookup of a shared element keyed by subTest, not the
  // creation of a new activity. The result can then act as a parent like any other element.
  @LogDispatch(LogDispatch.DispatchOperation.GET_SHARED)
  ApiBaseElement getSharedElement(String subTest);
  
  // Starts a test run. None of assetId, name or environment is marked optional, so each is
  // expected to be present.
  ApiTest runTest(ApiBaseElement parent,
      @LogProperty(name="assetId") String assetId,
      @LogProperty(name="name") String name,
      @LogProperty(name="environment") String environment,
      @LogTime() long time);
  
  // This runner alone needs an ApiEnvironmentTaskContainer parent, so call createEnvironmentTask
  // first. Name and environment are also shown on the functional step.
  ApiEnvironmentTask runEnvironmentTask(ApiEnvironmentTaskContainer parent,
      @LogProperty(name="name") @FunctionalStepProperty String name,
      @LogProperty(name="environment") @FunctionalStepProperty String environment,
      @LogTime() long time);
  
  // Starts a suite with the same values as runTest but with no environment.
  ApiSuite runSuite(ApiBaseElement parent,
      @LogProperty(name="assetId") String assetId,
      @LogProperty(name="name") String name,
      @LogTime() long time);
  
  // Starts a stub with the same four values as runTest, returning an ApiStub handle.
  ApiStub runStub(ApiBaseElement parent,
      @LogProperty(name="assetId") String assetId,
      @LogProperty(name="name") String name, 
      @LogProperty(name="environment") String environment,    
      @LogTime() long time);

  // Creates the parent that runEnvironmentTask needs. Unlike the run methods, it takes no time
  // argument.
  ApiEnvironmentTaskContainer createEnvironmentTask(ApiBaseElement parent);

  // All four values are nullable and not required, so any of them may be null. Type becomes the
  // functional step label and the other three become step properties.
  ApiContainer createContainer(ApiBaseElement parent,
      @Nullable @LogProperty(name="executionPath", required=PropertyRequired.FALSE) @FunctionalStepProperty String executionPath,
      @Nullable @LogProperty(name="type", required=PropertyRequired.FALSE) @FunctionalStepLabel String type,
      @Nullable @LogProperty(name="resource", required=PropertyRequired.FALSE) @FunctionalStepProperty String resource,
      @Nullable @LogProperty(name="iterationStatus", required=PropertyRequired.FALSE) @FunctionalStepProperty String iterationStatus);

  // Opens a scenario from its parent alone. ApiScenario.complete later records its end time.
  ApiScenario createScenario(ApiBaseElement parent);

  // Stores iteration as a numeric property, unlike the string-valued counts that summary takes.
  // Steps of that pass take the returned handle as their parent.
  ApiIteration createIteration(ApiBaseElement parent,
          @LogProperty(name="iteration") @FunctionalStepProperty long iteration);
  
  // Logs an outgoing message. The header is typed as JSON, the body accepts any content type, and
  // bodyContentType gives the body's actual type through @LogContentType. Only iterationStatus and
  // technicalDescription are non-nullable. Close it with ApiSend.complete and a verdict.
  ApiSend sendMessage(ApiBaseElement parent,
      @LogProperty(name="iterationStatus") @FunctionalStepProperty String iterationStatus,
      @LogTime() long time,
      @Nullable @LogProperty(name="businessDescription") @FunctionalStepProperty String businessDescription,
      @LogProperty(name="technicalDescription") @FunctionalStepProperty String technicalDescription,
      @Nullable @LogProperty(name="transport") @FunctionalStepProperty String transport,
      @Nullable @LogProperty(name="header", type=LogPropertyType.JSON) @FunctionalStepProperty String header,
      @Nullable @LogProperty(name="body", contentType="*/*") @FunctionalStepProperty String body,
      @Nullable @LogContentType(property = "body") String bodyContentType,
      @Nullable @LogProperty(name="error") @FunctionalStepProperty String error);
  
  // Mirrors sendMessage for an incoming message, without the transport value. The same rules hold
  // for header, body and bodyContentType, and ApiReceive.complete closes it.
  ApiReceive receiveMessage(ApiBaseElement parent,
      @LogProperty(name="iterationStatus") @FunctionalStepProperty String iterationStatus,
      @LogTime() long time,
      @Nullable @LogProperty(name="businessDescription") @FunctionalStepProperty String businessDescription,
      @LogProperty(name="technicalDescription") @FunctionalStepProperty String technicalDescription,
      @Nullable @LogProperty(name="header", type=LogPropertyType.JSON) @FunctionalStepProperty String header,
      @Nullable @LogProperty(name="body", contentType="*/*") @FunctionalStepProperty String body,
      @Nullable @LogContentType(property = "body") String bodyContentType,
      @Nullable @LogProperty(name="error") @FunctionalStepProperty String error); 
  
  // Arguments are stored under their annotation names. The argument after parent becomes the type
  // label, and the next becomes the iterationStatus property. The last four become task, details,
  // error and additionalAttributes.
  ApiAction executeAction(ApiBaseElement parent,
      @LogProperty(name="type") @FunctionalStepLabel String iterationStatus,
      @LogProperty(name="iterationStatus") @FunctionalStepProperty String type,
      @LogTime() long time,
      @Nullable @LogProperty(name="businessDescription") @FunctionalStepProperty String businessDescription,
      @LogProperty(name="technicalDescription") @FunctionalStepProperty String technicalDescription,
      @Nullable @LogProperty(name="task") @FunctionalStepProperty String error,
      @LogProperty(name="details") @FunctionalStepProperty String details,
      @Nullable @LogProperty(name="error") @FunctionalStepProperty String console,
      @Nullable @LogProperty(name="additionalAttributes") @FunctionalStepProperty String console_category);
  
  // Of the last three, error is nullable and the two after it are required. The first of those two
  // is stored as console and the last as console_category.
  ApiLogAction executeLogAction(ApiBaseElement parent,
      @LogProperty(name="iterationStatus") @FunctionalStepProperty String iterationStatus,
      @LogTime() long time,
      @Nullable @LogProperty(name="businessDescription") @FunctionalStepProperty String businessDescription,
      @LogProperty(name="technicalDescription") @FunctionalStepProperty String technicalDescription,
      @Nullable @LogProperty(name="error") @FunctionalStepProperty String error,
      @LogProperty(name="console") @FunctionalStepProperty String console_category,
      @LogProperty(name="console_category") @FunctionalStepProperty String details);

  // Takes the same values in the same order as executeLogAction; only the returned handle type
  // differs.
  ApiPassAction executePassAction(ApiBaseElement parent,
      @LogProperty(name="iterationStatus") @FunctionalStepProperty String iterationStatus,
      @LogTime() long time,
      @Nullable @LogProperty(name="businessDescription") @FunctionalStepProperty String businessDescription,
      @LogProperty(name="technicalDescription") @FunctionalStepProperty String technicalDescription,
      @Nullable @LogProperty(name="error") @FunctionalStepProperty String error,
      @LogProperty(name="console") @FunctionalStepProperty String console_category,
      @LogProperty(name="console_category") @FunctionalStepProperty String details);

  // Takes the same values as executeLogAction; the handle's complete method then records the
  // verdict.
  ApiFailAction executeFailAction(ApiBaseElement parent,
      @LogProperty(name="iterationStatus") @FunctionalStepProperty String iterationStatus,
      @LogTime() long time,
      @Nullable @LogProperty(name="businessDescription") @FunctionalStepProperty String businessDescription,
      @LogProperty(name="technicalDescription") @FunctionalStepProperty String technicalDescription,
      @Nullable @LogProperty(name="error") @FunctionalStepProperty String error,
      @LogProperty(name="console") @FunctionalStepProperty String console_category,
      @LogProperty(name="console_category") @FunctionalStepProperty String details);

  // Takes a required loggingMessage and an optional error in place of the console pair.
  ApiCommentAction executeCommentAction(ApiBaseElement parent,
      @LogProperty(name="iterationStatus") @FunctionalStepProperty String iterationStatus,
      @LogTime() long time,
      @Nullable @LogProperty(name="businessDescription") @FunctionalStepProperty String businessDescription,
      @LogProperty(name="technicalDescription") @FunctionalStepProperty String technicalDescription,
      @LogProperty(name="loggingMessage") @FunctionalStepProperty String loggingMessage,
      @Nullable @LogProperty(name="error") @FunctionalStepProperty String error);

  // Adds the required functionText and result before the optional error and the console pair.
  ApiFunctionAction executeFunctionAction(ApiBaseElement parent,
      @LogProperty(name="iterationStatus") @FunctionalStepProperty String iterationStatus,
      @LogTime() long time,
      @Nullable @LogProperty(name="businessDescription") @FunctionalStepProperty String businessDescription,
      @LogProperty(name="technicalDescription") @FunctionalStepProperty String technicalDescription,
      @LogProperty(name="functionText") @FunctionalStepProperty String functionText,
      @LogProperty(name="result") @FunctionalStepProperty String result,
      @Nullable @LogProperty(name="error") @FunctionalStepProperty String error,
      @LogProperty(name="console") @FunctionalStepProperty String console_category,
      @LogProperty(name="console_category") @FunctionalStepProperty String details);
  
  // Records evalResult as a required string, followed by the optional error and the console pair.
  ApiDecisionAction executeDecisionAction(ApiBaseElement parent,
      @LogProperty(name="iterationStatus") @FunctionalStepProperty String iterationStatus,
      @LogTime() long time,
      @Nullable @LogProperty(name="businessDescription") @FunctionalStepProperty String businessDescription,
      @LogProperty(name="technicalDescription") @FunctionalStepProperty String technicalDescription,
      @LogProperty(name="evalResult") @FunctionalStepProperty String evalResult,
      @Nullable @LogProperty(name="error") @FunctionalStepProperty String error,
      @LogProperty(name="console") @FunctionalStepProperty String console_category,
      @LogProperty(name="console_category") @FunctionalStepProperty String details);

  // Stdout and stderr may be null, while exitCode is required and passed as a string.
  ApiCommandAction executeCommandAction(ApiBaseElement parent,
      @LogProperty(name="iterationStatus") @FunctionalStepProperty String iterationStatus,
      @LogTime() long time,
      @Nullable @LogProperty(name="businessDescription") @FunctionalStepProperty String businessDescription,
      @LogProperty(name="technicalDescription") @FunctionalStepProperty String technicalDescription,
      @Nullable @LogProperty(name="stdout") @FunctionalStepProperty String stdout,
      @Nullable @LogProperty(name="stderr") @FunctionalStepProperty String stderr,
      @LogProperty(name="exitCode") @FunctionalStepProperty String exitCode);

  // Takes the same value list and order as executeLogAction.
  ApiValidateAction executeValidateAction(ApiBaseElement parent,
      @LogProperty(name="iterationStatus") @FunctionalStepProperty String iterationStatus,
      @LogTime() long time,
      @Nullable @LogProperty(name="businessDescription") @FunctionalStepProperty String businessDescription,
      @LogProperty(name="technicalDescription") @FunctionalStepProperty String technicalDescription,
      @Nullable @LogProperty(name="error") @FunctionalStepProperty String error,
      @LogProperty(name="console") @FunctionalStepProperty String console_category,
      @LogProperty(name="console_category") @FunctionalStepProperty String details);

  // Matches executeDecisionAction, except that the console pair is also marked @Nullable.
  ApiAssertTrueAction executeAssertTrueAction(ApiBaseElement parent,
      @LogProperty(name="iterationStatus") @FunctionalStepProperty String iterationStatus,
      @LogTime() long time,
      @Nullable @LogProperty(name="businessDescription") @FunctionalStepProperty String businessDescription,
      @LogProperty(name="technicalDescription") @FunctionalStepProperty String technicalDescription,
      @LogProperty(name="evalResult") @FunctionalStepProperty String evalResult,
      @Nullable @LogProperty(name="error") @FunctionalStepProperty String error, 
      @Nullable @LogProperty(name="console") @FunctionalStepProperty String console_category,
      @Nullable @LogProperty(name="console_category") @FunctionalStepProperty String details);

  // Both descriptions and error are nullable and not required; the type label, iterationStatus and
  // details are required.
  ApiUserAction executeUserAction(ApiBaseElement parent,
      @LogProperty(name="type") @FunctionalStepLabel String iterationStatus,
      @LogProperty(name="iterationStatus") @FunctionalStepProperty String type,
      @LogTime() long time,
      @Nullable @LogProperty(name="businessDescription", required=PropertyRequired.FALSE) @FunctionalStepProperty String businessDescription,
      @Nullable @LogProperty(name="technicalDescription", required=PropertyRequired.FALSE) @FunctionalStepProperty String technicalDescription,
      @LogProperty(name="details") @FunctionalStepProperty String details,
      @Nullable @LogProperty(name="error", required=PropertyRequired.FALSE) @FunctionalStepProperty String error);
  
  // Stores the same eight properties as executeAction, but marks the descriptions, task, error and
  // additionalAttributes as not required.
  ApiAction disabledAction(ApiBaseElement parent,
          @LogProperty(name="type") @FunctionalStepLabel String iterationStatus,
          @LogProperty(name="iterationStatus") @FunctionalStepProperty String type,
          @LogTime() long time,
          @Nullable @LogProperty(name="businessDescription", required=PropertyRequired.FALSE) @FunctionalStepProperty String businessDescription,
          @Nullable @LogProperty(name="technicalDescription", required=PropertyRequired.FALSE) @FunctionalStepProperty String technicalDescription,
          @Nullable @LogProperty(name="task", required=PropertyRequired.FALSE) @FunctionalStepProperty String backingAsset,
          @LogProperty(name="details") @FunctionalStepProperty String details,
          @Nullable @LogProperty(name="error", required=PropertyRequired.FALSE) @FunctionalStepProperty String error,
          @Nullable @LogProperty(name="additionalAttributes", required=PropertyRequired.FALSE) @FunctionalStepProperty String additionalAttributes);
  
  // Declares the same properties, requirements and handle type as executeUserAction.
  ApiUserAction disabledUserAction(ApiBaseElement parent,
          @LogProperty(name="type") @FunctionalStepLabel String iterationStatus,
          @LogProperty(name="iterationStatus") @FunctionalStepProperty String type,
          @LogTime() long time,
          @Nullable @LogProperty(name="businessDescription", required=PropertyRequired.FALSE) @FunctionalStepProperty String businessDescription,
          @Nullable @LogProperty(name="technicalDescription", required=PropertyRequired.FALSE) @FunctionalStepProperty String technicalDescription,
          @LogProperty(name="details") @FunctionalStepProperty String details,
          @Nullable @LogProperty(name="error", required=PropertyRequired.FALSE) @FunctionalStepProperty String error);

  // Takes the distribution type and the three delay values as strings, with no @LogTime argument.
  // Only error is optional.
  ApiWait wait(ApiBaseElement parent,
          @LogProperty(name="distributionType") @FunctionalStepProperty String distributionType,
          @LogProperty(name="minDelay") @FunctionalStepProperty String minDelay,
          @LogProperty(name="maxDelay") @FunctionalStepProperty String maxDelay,
          @LogProperty(name="delay") @FunctionalStepProperty String delay,
          @Nullable @LogProperty(name="error", required=PropertyRequired.FALSE) @FunctionalStepProperty String error);

  // Every count and flag is passed as a string. For example, a run of 5 iterations with 2 failures
  // passes "5" and "2" for iterationCount and failedCount. None of the ten values is nullable.
  ApiSummary summary(ApiBaseElement parent,
      @LogProperty(name="overallStatus") @FunctionalStepProperty String overallStatus,
      @LogProperty(name="iterationCount") @FunctionalStepProperty String iterationCount,
      @LogProperty(name="failedCount") @FunctionalStepProperty String failedCount,  
      @LogProperty(name="failedIterations") @FunctionalStepProperty String failedIterations,
      @LogProperty(name="executionCancelled") @FunctionalStepProperty String executionCancelled, 
      @LogProperty(name="maxTimeExceeded") @FunctionalStepProperty String maxTimeExceeded,
      @LogProperty(name="infoMessages") @FunctionalStepProperty String infoMessages,
      @LogProperty(name="warningMessages") @FunctionalStepProperty String warningMessages,
      @LogProperty(name="errorMessages") @FunctionalStepProperty String errorMessages,
      @LogProperty(name="console") @FunctionalStepProperty String console);
}
