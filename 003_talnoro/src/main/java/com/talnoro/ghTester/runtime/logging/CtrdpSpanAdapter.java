/*
 * Turns one engine span (a test, stub, suite, action, message, summary and so on) into an element
 * of the results log, built through ApiFluentFactory. Values passed to setAttribute are written
 * onto the span's TextNode and also collected in a pending map. createElement runs once: in the
 * constructor for group nodes, otherwise at end. It chooses a factory call by LogType and action
 * type and removes from the map each value it passes. end then completes the element with a stored
 * summary, a verdict taken from the iteration status, or a plain completion, and finally notifies
 * the CtrdpTracerAdapter.
 */
package com.talnoro.ghTester.runtime.logging;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.logging.ctrdp.ApiBaseElement;
import com.talnoro.ghTester.runtime.logging.ctrdp.ApiContainer;
import com.talnoro.ghTester.runtime.logging.ctrdp.ApiEnvironmentTaskContainer;
import com.talnoro.ghTester.runtime.logging.ctrdp.ApiFluentFactory;
import com.talnoro.ghTester.runtime.logging.ctrdp.ApiTestableElement;
import com.talnoro.ghTester.runtime.logging.ctrdp.tam.TamIdFetcher;
import com.talnoro.ghTester.utils.SecretValuesMasker;
import com.talnoro.utils.StringUtils;
import com.hcl.onetest.results.log.Verdict;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import nu.xom.Attribute;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CtrdpSpanAdapter extends CommonSpanAdapter {

    /**
     * Receives warnings when the TAM asset id lookup fails and when the details XML cannot be
     * parsed; neither failure is rethrown.
     */
    private static final Logger LOGGER = Logger.getLogger(CtrdpSpanAdapter.class.getName());

    // Fragment XML attributes to pick up
    private static final String ATTR_BUSINESS_DESCRIPTION = "businessDescription";
    private static final String ATTR_CONSOLE = "console";
    private static final String ATTR_CONSOLE_CATEGORY = "console_category";
    private static final String ATTR_DELAY = "delay";
    private static final String ATTR_DETAILS = "details";
    private static final String ATTR_DISTRIBUTION_TYPE = "distributionType";
    private static final String ATTR_ENVIRONMENT = "environment";
    private static final String ATTR_ERROR = "error";
    private static final String ATTR_ERROR_MESSAGES = "errorMessages";
    private static final String ATTR_EXECUCTION_CANCELLED = "executionCancelled";
    /**
     * Only the Container branch of createElement reads this key.
     */
    private static final String ATTR_EXECUCTION_PATH = "executionPath"; // for container
    private static final String ATTR_FAILED_COUNT = "failedCount";
    private static final String ATTR_FAILED_ITERATIONS = "failedIterations";
    private static final String ATTR_INFO_MESSAGES = "infoMessages";
    private static final String ATTR_ITERATION_COUNT = "iterationCount";
    private static final String ATTR_ITERATION_STATUS = "iterationStatus";
    private static final String ATTR_MAX_DELAY = "maxDelay";
    private static final String ATTR_MAX_TIME_EXCEEDED = "maxTimeExceeded";
    private static final String ATTR_MIN_DELAY = "minDelay";
    private static final String ATTR_OVERALL_STATUS = "overallStatus";
    private static final String ATTR_TASK = "task";
    private static final String ATTR_TECHNICAL_DESCRIPTION = "technicalDescription";
    private static final String ATTR_TYPE = "type";
    private static final String ATTR_WARNING_MESSAGES = "warningMessages";

    // content types
    private static final String JSON_CONTENT_TYPE = "application/json";
    /**
     * PLAIN is the fallback content type for scalar bodies and for untyped body fields;
     * OCTET_STREAM and XML are chosen from body field type codes in
     * DetailsHandler.addMessageField.
     */
    private static final String PLAIN_CONTENT_TYPE = "text/plain";
    private static final String OCTET_STREAM_CONTENT_TYPE = "application/octet-stream";
    private static final String XML_CONTENT_TYPE = "text/xml";

    /**
     * evalResult is read by the Decision and AssertTrue branches, and exitCode by the RunCommand
     * branch; both arrive through setAttribute, not through the details XML.
     */
    private static final String ATTR_EVAL_RESULT = "evalResult";
    private static final String ATTR_EXIT_CODE = "exitCode";

    /**
     * Every report element this adapter produces comes from this factory, apart from the
     * NoOpElement placeholders.
     */
    private final ApiFluentFactory factory;
    /**
     * Stays null until createElement runs. It also stays null when skipReportEntryForSpan is set
     * and the log type is not Summary. Child adapters read this field directly as their parent
     * element.
     */
    private ApiBaseElement apiElement = null;
    /**
     * Holds values waiting to be reported. createElement removes each value as it hands it to the
     * factory, so whatever is left over when getAdditionalAttributes runs is serialised as extra
     * XML.
     */
    private final Map<String, String> attributes = new HashMap<>();

    /**
     * Filled in by a child Summary span, and only when this adapter's element is an
     * ApiTestableElement; end reports it in place of a plain completion.
     */
    private Summary summary;
    /**
     * Only set for the log types accepted by useIterationStatus; it is passed to complete(long,
     * Verdict) in end.
     */
    private Verdict iterationStatusVerdict;
    /**
     * Guards element creation and completion in end, so they happen at most once per adapter.
     */
    private boolean ended;
    private final CtrdpTracerAdapter traceAdapter;
    private final LogType logType;
    /**
     * True when the latest iteration status equals the SKIPPED string. It selects the disabled
     * factory variants and stops end from completing the element.
     */
    private boolean skipped;
    /**
     * Written by getBodyAsString and read by getContentType. In the Receive and Send argument
     * lists the body argument comes before the content-type argument, and Java evaluates arguments
     * left to right, so the flag always describes the body that was just converted.
     */
    private boolean scalarBody;

    /**
     * A child inherits this id from its parent element's RFT_ITERATION_ID attribute, and a
     * top-level span takes rootActivityId. createElement uses it to look up a shared parent
     * element.
     */
    private final String runRootActIdRFT;

    private static final String RFT_ITERATION_ID = "RFT_ITERATION_ID";

    /**
     * Builds the adapter for an action span. The type attribute comes from the descriptor's log
     * type, and the Action branch of createElement later consumes it as the action type.
     */
    CtrdpSpanAdapter(LogType logType, SpanAdapter parent, ApiFluentFactory factory, Node<?> node,
            TestTask testTask, ActionDefinitionDescriptor descriptor, CtrdpTracerAdapter traceAdapter,
            String rootActivityId, String nodeType) {

        super(node, testTask, descriptor, parent, nodeType);

        this.logType = logType;
        this.factory = factory;
        this.traceAdapter = traceAdapter;
        // A non-null parent must already have an element, because its attribute is read here; the
        // result is null when that attribute is absent.
        runRootActIdRFT = parent != null ? parent.getElement().getAttributeValue(RFT_ITERATION_ID) : rootActivityId;

        setAttribute(ATTR_TYPE, descriptor.getLogType());

        // Runs before any other attribute is set, so the environment name is already in the map
        // when the Test, Stub or environment-task factory call consumes it.
        addEnvironmentAttribute();
        checkAndSetAdditionalFlags(logType, nodeType);

        // A group node builds its report element at once, so that children constructed later find
        // a non-null apiElement to attach to. Other spans wait for end, so attributes set while
        // they run are included.
        if (isGroupNode) {
            createElement();
        }
    }

    /**
     * Builds the adapter for a resource-based span such as a test, stub or suite; the span name
     * doubles as its type attribute.
     */
    CtrdpSpanAdapter(LogType logType, SpanAdapter parent, ApiFluentFactory factory, Node<?> node,
            IApplicationItem resource, String name, long startTime, CtrdpTracerAdapter traceAdapter,
            String rootActivityId, String nodeType) {

        super(node, resource, name, startTime, parent, nodeType);

        this.logType = logType;
        this.factory = factory;
        this.traceAdapter = traceAdapter;
        runRootActIdRFT = parent != null ? parent.getElement().getAttributeValue(RFT_ITERATION_ID) : rootActivityId;

        setAttribute(ATTR_TYPE, name);

        addEnvironmentAttribute();
        checkAndSetAdditionalFlags(logType, nodeType);

        if (isGroupNode) {
            createElement();
        }
    }


    /**
     * Writes the attribute onto the TextNode and also records it for createElement. The order
     * matters here: the skipped flag set below decides which factory variant createElement picks.
     */
    @Override
    public SpanAdapter setAttribute(String name, String value) {
        getElement().addAttribute(name, value);

        // Store the status so we can update the verdict.
        // We may need to end a node using the completion
        // status to have the correct verdict
        if (ATTR_ITERATION_STATUS.equals(name) && value != null && useIterationStatus()) {
            iterationStatusVerdict = getVerdictFromIterationStatus(value);
            skipped = Status.asString(Status.SKIPPED).equals(value);
        }


        // Once a child Summary has attached a summary to this adapter, a console value replaces
        // summary.console and does not go into the map. Console and technical-description values
        // that do go into the map pass through SecretValuesMasker first.
        if (ATTR_CONSOLE.equals(name) && value != null && summary != null) {
            summary.console = value;
        } else {
            if (ATTR_CONSOLE.equals(name) || ATTR_TECHNICAL_DESCRIPTION.equals(name)) {
                attributes.put(name, SecretValuesMasker.getInstance().apply(value));
            } else {
                attributes.put(name, value);
            }
        }
        return this;
    }

    /**
     * Creates the element if that has not happened yet, then closes it in the report. Creation and
     * completion happen only on the first call, but fireSpanEnded runs on every call.
     */
    @Override
    public void end(long endTime) {

        if (!ended) {
            // The end timestamp is read after super.end has run. When it is zero or negative, the
            // endTime argument is used instead.
            super.end(endTime);

            // Create the element if it has not been created yet
            createElement();

            long endTimestamp = getEndTimestamp();
            if (endTimestamp <= 0L) {
                endTimestamp = endTime;
            }

            // The summary record has to be handled as a test result rather
            // than a normal log message so if we have one that's what we
            // record, otherwise we just complete the element as normal
            // Disabled actions are also treated as NoOps for convenience, since we
            // explicitely set the final verdict.
            if (apiElement instanceof ApiTestableElement && summary != null) {
                ((ApiTestableElement) apiElement).summary(endTimestamp, summary.verdict, summary.overallStatus,
                        summary.iterationCount, summary.failedCount, summary.failedIterations,
                        summary.executionCancelled,
                        summary.maxTimeExceeded, summary.infoMessages, summary.warningMessages, summary.errorMessages,
                        summary.console);
            } else {
                // Disabled spans, and placeholders such as a failure path or a summary handed to
                // the parent, get no completion call.
                if (skipped || apiElement instanceof NoOpElement) {
                    // do Nothing
                } else {
                    if (iterationStatusVerdict != null) {
                        try {
                            // complete is looked up by reflection on the element's runtime class.
                            // An element class with no matching method is left uncompleted, and
                            // any exception, including one thrown inside complete, is swallowed.
                            Method m = apiElement.getClass().getMethod("complete", Long.TYPE, Verdict.class);
                            m.invoke(apiElement, endTimestamp, iterationStatusVerdict);
                        } catch (Exception e) {
                            // Ignored
                        }
                    } else {
                        try {
                            // Used when no iteration-status verdict was recorded; the same lookup
                            // and swallowing rules apply.
                            Method m = apiElement.getClass().getMethod("complete", Long.TYPE);
                            m.invoke(apiElement, endTimestamp);
                        } catch (Exception e) {
                            // Ignored
                        }
                    }
                }
            }
        }

        // Set outside the guard, so a repeated end leaves the flag true and only notifies the
        // tracer again.
        ended = true;
        fireSpanEnded();
    }

    @Override
    public String toString() {
        // Combines the element name, the log type and the resource; this is used only in
        // diagnostics.
        return String.format("name=%s, type=%s, resource=%s",
                getElement().getName(),
                logType,
                resource);
    }

    /**
     * Only Test and Stub spans get an environment name, and only when the tracer adapter, its test
     * context and the context's environment are all non-null.
     */
    private void addEnvironmentAttribute() {
        if ((logType == LogType.Test || logType == LogType.Stub) && traceAdapter != null) {
            TestContext context = traceAdapter.getTestContext();
            if (context != null) {
                Environment env = context.getEnvironment();
                if (env != null) {
                    setAttribute(ATTR_ENVIRONMENT, EnvironmentUtils.getReadableName(env));
                }
            }
        }
    }

    /**
     * Synchronized together with the null check, so the element is created once even if the
     * constructor path and end could overlap.
     */
    private synchronized void createElement() {
        if (apiElement == null) {

            TextNode node = getElement();

            // Pick up the business and technical descriptions, saving
            // them as attributes if they are set
            Attribute technical = node.getAttribute("technical");
            if (technical != null) {
                String technicalVal = technical.getValue();
                if (!technicalVal.isEmpty()) {
                    setAttribute(ATTR_TECHNICAL_DESCRIPTION, technicalVal);
                }
                node.removeAttribute(technical);
            }
            Attribute business = node.getAttribute("business");
            if (business != null) {
                String businessVal = business.getValue();
                if (!businessVal.isEmpty()) {
                    setAttribute(ATTR_BUSINESS_DESCRIPTION, businessVal);
                }
                node.removeAttribute(business);
            }

            // Consider the remaining text to be the details field
            setAttribute(ATTR_DETAILS, getText());

            // Resolves the parent element in this order. First the parent adapter's element, which
            // assumes the parent is also a CtrdpSpanAdapter. Failing that, the shared element for
            // this run id.
            ApiBaseElement parentElement = parentSpanAdapter != null ? ((CtrdpSpanAdapter) parentSpanAdapter).apiElement
                    : null;

            if (parentElement == null) {
                parentElement = !StringUtils.isEmptyOrNull(runRootActIdRFT) ? factory.getSharedElement(runRootActIdRFT)
                        : null;
            }

            //Per span set by shared element when the current element does not belong to current run
            if (parentSpanAdapter != null && !StringUtils.isEmptyOrNull(runRootActIdRFT)
                    && !StringUtils.isEmptyOrNull(((CtrdpSpanAdapter) parentSpanAdapter).runRootActIdRFT)
                    && !runRootActIdRFT.equals(((CtrdpSpanAdapter) parentSpanAdapter).runRootActIdRFT)) {
                parentElement = factory.getSharedElement(runRootActIdRFT);
            }

            // Summary spans are always built, even when the span is marked to skip its report
            // entry, because building one is also how a summary reaches its parent.
            if (!skipReportEntryForSpan || logType == LogType.Summary) {
                apiElement = createElement(parentElement);
            }
        }

    }

    /**
     * Tells the tracer which engine node has finished; the tracer may be null and is then skipped.
     */
    private void fireSpanEnded() {
        if (traceAdapter != null) {
            traceAdapter.spanEnded(node);
        }
    }

    /**
     * Removing the value means each key is consumed once; a second lookup of the same key in one
     * branch gets the default.
     */
    private String removeAttributeOrDefault(String name, String defaultVal) {
        String val = attributes.remove(name);
        return val != null ? val : defaultVal;
    }

    /**
     * Turns the leftover map entries into a single XML element named "attributes" with one XML
     * attribute per entry. With no entries left it returns "", which the generic action call turns
     * into null.
     */
    private String getAdditionalAttributes() {
        if (attributes.isEmpty()) {
            return "";
        }
        TextNode node = new TextNode("attributes");
        attributes.entrySet().stream()
                .forEach(e -> {
                    node.addAttribute(e.getKey(), e.getValue());
                });
        return node.toXML();
    }

    /**
     * Chooses the factory call by logType and gives the new element the resolved parent. Each
     * branch removes the keys it reports from the map.
     */
    private ApiBaseElement createElement(ApiBaseElement parent) {

        switch (logType) {
        // For actions, checks run in this order: disabled, Run Test group, known action names
        // (ignoring case), then the generic executeAction.
        case Action:

            String actionType = removeAttributeOrDefault(ATTR_TYPE, "");

            // getAdditionalAttributes is the last argument, and arguments are evaluated left to
            // right, so the leftover XML excludes every key removed earlier in this call.
            if (skipped) {
                return factory.disabledAction(
                        parent,
                        actionType,                                                                         // 1
                        removeAttributeOrDefault(ATTR_ITERATION_STATUS, ""),                                // 2
                        getStartTimestamp(),                                                                // 3
                        attributes.remove(ATTR_BUSINESS_DESCRIPTION),                                       // 4
                        attributes.remove(ATTR_TECHNICAL_DESCRIPTION),                                      // 5
                        removeAttributeOrDefault(ATTR_TASK, null),                                          // 6
                        removeAttributeOrDefault(ATTR_DETAILS, ""),                                         // 7
                        removeAttributeOrDefault(ATTR_ERROR, ""),                                           // 8
                        getAdditionalAttributes());                                                         // 9
            }

            // A group node whose display type is "Run Test" is reported as a test run, keyed by
            // the TAM asset id.
            if (isGroupNode && "Run Test".equals(displayType)) {
                return factory.runTest(
                        parent,                                                                       // 1
                        getTamAssetId(),                                                              // 2
                        removeAttributeOrDefault(ATTR_TECHNICAL_DESCRIPTION, ""),                     // 3
                        removeAttributeOrDefault(ATTR_ENVIRONMENT, ""),                               // 4
                        getStartTimestamp());                                                         // 5
            }

            if ("Log".equalsIgnoreCase(actionType)) {
                return factory.executeLogAction(parent,                                            // parent
                        removeAttributeOrDefault(ATTR_ITERATION_STATUS, ""),                       // 1
                        getStartTimestamp(),                                                       // 2
                        removeAttributeOrDefault(ATTR_BUSINESS_DESCRIPTION, null),                 // 3
                        removeAttributeOrDefault(ATTR_TECHNICAL_DESCRIPTION, ""),                  // 4
                        removeAttributeOrDefault(ATTR_ERROR, null),                                // 5
                        removeAttributeOrDefault(ATTR_CONSOLE, ""),                                // 6
                        removeAttributeOrDefault(ATTR_CONSOLE_CATEGORY, ""));                      // 7
            }

            // Validate, Log, Pass and Fail take the same argument shape. Missing business
            // descriptions and errors become null, while missing console values become "".
            if ("Validate".equalsIgnoreCase(actionType)) {
                return factory.executeValidateAction(parent,                                       // parent
                        removeAttributeOrDefault(ATTR_ITERATION_STATUS, ""),                       // 1
                        getStartTimestamp(),                                                       // 2
                        removeAttributeOrDefault(ATTR_BUSINESS_DESCRIPTION, null),                 // 3
                        removeAttributeOrDefault(ATTR_TECHNICAL_DESCRIPTION, ""),                  // 4
                        removeAttributeOrDefault(ATTR_ERROR, null),                                // 5
                        removeAttributeOrDefault(ATTR_CONSOLE, ""),                                // 6
                        removeAttributeOrDefault(ATTR_CONSOLE_CATEGORY, ""));                      // 7
            }

            if ("Function".equalsIgnoreCase(actionType)) {
                // functionText and result are the text contents of elements with those qualified
                // names in the details XML; either one is null if no such element appears.
                DetailsHandler detailsHandler = parseDetailsXML(removeAttributeOrDefault(ATTR_DETAILS, ""));
                return factory.executeFunctionAction(parent,                                                   // parent
                        removeAttributeOrDefault(ATTR_ITERATION_STATUS, ""),                                   // 1
                        getStartTimestamp(),                                                                   // 2
                        removeAttributeOrDefault(ATTR_BUSINESS_DESCRIPTION, null),                             // 3
                        removeAttributeOrDefault(ATTR_TECHNICAL_DESCRIPTION, ""),                              // 4
                        detailsHandler.getAttributes().remove("functionText"),                        // 5
                        detailsHandler.getAttributes().remove("result"),                              // 6
                        removeAttributeOrDefault(ATTR_ERROR, null),                                            // 7
                        removeAttributeOrDefault(ATTR_CONSOLE, ""),                                            // 8
                        removeAttributeOrDefault(ATTR_CONSOLE_CATEGORY, ""));                                  // 9
            }

            if ("Decision".equalsIgnoreCase(actionType)) {
                return factory.executeDecisionAction(parent,
                        removeAttributeOrDefault(ATTR_ITERATION_STATUS, ""),                                   // 1
                        getStartTimestamp(),                                                                   // 2
                        removeAttributeOrDefault(ATTR_BUSINESS_DESCRIPTION, null),                             // 3
                        removeAttributeOrDefault(ATTR_TECHNICAL_DESCRIPTION, ""),                              // 4
                        attributes.get(ATTR_EVAL_RESULT),                                                      // 5
                        removeAttributeOrDefault(ATTR_ERROR, null),                                            // 6
                        removeAttributeOrDefault(ATTR_CONSOLE, ""),                                            // 7
                        removeAttributeOrDefault(ATTR_CONSOLE_CATEGORY, ""));                                  // 8
            }

            if ("RunCommand".equalsIgnoreCase(actionType)) {
                // stdout and stderr come from element text in the details XML; an absent or blank
                // value is passed as null. The exit code comes from the span attributes.
                DetailsHandler detailsHandler = parseDetailsXML(removeAttributeOrDefault(ATTR_DETAILS, ""));

                String stdout = detailsHandler.getAttributes().remove("stdout");
                String stderr = detailsHandler.getAttributes().remove("stderr");

                return factory.executeCommandAction(parent,
                        removeAttributeOrDefault(ATTR_ITERATION_STATUS, ""),                                   // 1
                        getStartTimestamp(),                                                                   // 2
                        removeAttributeOrDefault(ATTR_BUSINESS_DESCRIPTION, null),                             // 3
                        removeAttributeOrDefault(ATTR_TECHNICAL_DESCRIPTION, null),                              // 4
                        StringUtils.isBlankOrNull(stdout) ? null : stdout,                              // 5
                        StringUtils.isBlankOrNull(stderr) ? null : stderr,                              // 6
                        removeAttributeOrDefault(ATTR_EXIT_CODE, ""));                                  // 7
            }

            if ("Comment".equalsIgnoreCase(actionType)) {
                // The logged message is the text of the loggingMessage element in the details XML,
                // or null when that element is absent.
                DetailsHandler detailsHandler = parseDetailsXML(removeAttributeOrDefault(ATTR_DETAILS, ""));

                return factory.executeCommentAction(parent,
                        removeAttributeOrDefault(ATTR_ITERATION_STATUS, ""),                                  // 1
                        getStartTimestamp(),                                                                  // 2
                        removeAttributeOrDefault(ATTR_BUSINESS_DESCRIPTION, null),                            // 3
                        removeAttributeOrDefault(ATTR_TECHNICAL_DESCRIPTION, ""),                             // 4
                        detailsHandler.getAttributes().remove("loggingMessage"),                     // 5
                        removeAttributeOrDefault(ATTR_ERROR, null));                                          // 6
            }

            if ("Pass".equalsIgnoreCase(actionType)) {
                return factory.executePassAction(parent,                                         // parent
                        removeAttributeOrDefault(ATTR_ITERATION_STATUS, ""),                     // 1
                        getStartTimestamp(),                                                     // 2
                        removeAttributeOrDefault(ATTR_BUSINESS_DESCRIPTION, null),               // 3
                        removeAttributeOrDefault(ATTR_TECHNICAL_DESCRIPTION, ""),                // 4
                        removeAttributeOrDefault(ATTR_ERROR, null),                              // 5
                        removeAttributeOrDefault(ATTR_CONSOLE, ""),                              // 6
                        removeAttributeOrDefault(ATTR_CONSOLE_CATEGORY, ""));                    // 7
            }

            if ("Fail".equalsIgnoreCase(actionType)) {
                return factory.executeFailAction(parent,                                         // parent
                        removeAttributeOrDefault(ATTR_ITERATION_STATUS, ""),                     // 1
                        getStartTimestamp(),                                                     // 2
                        removeAttributeOrDefault(ATTR_BUSINESS_DESCRIPTION, null),               // 3
                        removeAttributeOrDefault(ATTR_TECHNICAL_DESCRIPTION, ""),                // 4
                        removeAttributeOrDefault(ATTR_ERROR, null),                              // 5
                        removeAttributeOrDefault(ATTR_CONSOLE, ""),                              // 6
                        removeAttributeOrDefault(ATTR_CONSOLE_CATEGORY, ""));                    // 7
            }

            // Unlike the Log, Pass and Fail calls, a missing console or console category is passed
            // here as null rather than "".
            if ("AssertTrue".equalsIgnoreCase(actionType)) {
                return factory.executeAssertTrueAction(parent,                                                   // parent
                        removeAttributeOrDefault(ATTR_ITERATION_STATUS, ""),                                     // 1
                        getStartTimestamp(),                                                                     // 2
                        removeAttributeOrDefault(ATTR_BUSINESS_DESCRIPTION, null),                               // 3
                        removeAttributeOrDefault(ATTR_TECHNICAL_DESCRIPTION, ""),                                // 4
                        attributes.get(ATTR_EVAL_RESULT),                                                        // 5
                        removeAttributeOrDefault(ATTR_ERROR, null),                                              // 6
                        removeAttributeOrDefault(ATTR_CONSOLE, null),                                            // 7
                        removeAttributeOrDefault(ATTR_CONSOLE_CATEGORY, null));                                  // 8
            }

            String additionalAttributes = getAdditionalAttributes();
            return factory.executeAction(
                    parent,                                                                // parent
                    actionType,                                                            // 1
                    removeAttributeOrDefault(ATTR_ITERATION_STATUS, ""),                   // 2
                    getStartTimestamp(),                                                   // 3
                    removeAttributeOrDefault(ATTR_BUSINESS_DESCRIPTION, null),             // 4
                    removeAttributeOrDefault(ATTR_TECHNICAL_DESCRIPTION, ""),              // 5
                    removeAttributeOrDefault(ATTR_TASK, null),                             // 6
                    removeAttributeOrDefault(ATTR_DETAILS, ""),                            // 7
                    removeAttributeOrDefault(ATTR_ERROR, null),                            // 8
                    StringUtils.isBlankOrNull(additionalAttributes) ? null : additionalAttributes);                                  // 9
        case Container:

            String type = removeAttributeOrDefault(ATTR_TYPE, null);
            // A failure path is not given an element of its own. The enclosing container gets the
            // verdict of its iteration status (ERROR when the status is absent), and the
            // NoOpElement returned here makes end skip completion.
            if ("failurePath".equals(type) && parent instanceof ApiContainer) {
                ((ApiContainer) parent)
                        .failurePath(getVerdictFromIterationStatus(removeAttributeOrDefault(ATTR_ITERATION_STATUS,
                                null)));
                return new NoOpElement(); // Failure path is just items in parent
            }

            return factory.createContainer(parent,                                          // parent
                    removeAttributeOrDefault(ATTR_EXECUCTION_PATH, ""),                     // 1
                    type,                                                        // 2
                    getResourceName(),                                                       // 3
                    removeAttributeOrDefault(ATTR_ITERATION_STATUS, null));                 // 4
        // An environment task element has no attributes of its own and uses only the parent.
        case EnvironmentTask:
            return factory.createEnvironmentTask(parent);                       // parent
        case Iteration:
            // The iteration number is parsed from technicalDescription. Example: "3" gives 3,
            // while "abc" or null throws NumberFormatException and the number stays 0.
            long iteration = 0L;
            try {
                iteration = Long.valueOf(technicalDescription);
            } catch (NumberFormatException e) {
                // Ignore
            }
            return factory.createIteration(parent,                                          // parent
                    iteration);                                                             // 1
        case Receive:

            // The header and body are rebuilt as JSON from the details XML. Each one is null when
            // the XML gave it no fields.
            DetailsHandler detailsHandler = parseDetailsXML(removeAttributeOrDefault(ATTR_DETAILS, ""));
            JsonNode detailsHeader = detailsHandler.getHeader();
            JsonNode detailsBody = detailsHandler.getBody();

            String contentTypeFromHandler = detailsHandler.getContentType();

            return factory.receiveMessage(parent,                                            // parent
                    removeAttributeOrDefault(ATTR_ITERATION_STATUS, ""),                     // 1
                    getStartTimestamp(),                                                     // 2
                    removeAttributeOrDefault(ATTR_BUSINESS_DESCRIPTION, null),               // 3
                    removeAttributeOrDefault(ATTR_TECHNICAL_DESCRIPTION, ""),                // 4
                    detailsHeader != null ? detailsHeader.toString() : null,                 // 5
                    detailsBody != null ? getBodyAsString(detailsBody) : null,               // 6
                    getContentType(detailsBody, contentTypeFromHandler),                     // 7
                    removeAttributeOrDefault(ATTR_ERROR, null));                             // 8

        case Scenario:

            return factory.createScenario(parent);                              // parent

        case Send:

            // Reuses the locals declared in the Receive case; a Send also reports the transport
            // taken from the sendRequest element.
            detailsHandler = parseDetailsXML(removeAttributeOrDefault(ATTR_DETAILS, ""));
            detailsHeader = detailsHandler.getHeader();
            detailsBody = detailsHandler.getBody();
            contentTypeFromHandler = detailsHandler.getContentType();

            return factory.sendMessage(parent,                                               // parent
                    removeAttributeOrDefault(ATTR_ITERATION_STATUS, ""),                     // 1
                    getStartTimestamp(),                                                     // 2
                    removeAttributeOrDefault(ATTR_BUSINESS_DESCRIPTION, null),               // 3
                    removeAttributeOrDefault(ATTR_TECHNICAL_DESCRIPTION, ""),                // 4
                    detailsHandler.getTransport(),                                           // 5
                    detailsHeader != null ? detailsHeader.toString() : null,                 // 6
                    detailsBody != null ? getBodyAsString(detailsBody) : null,               // 7
                    getContentType(detailsBody, contentTypeFromHandler),                     // 8
                    removeAttributeOrDefault(ATTR_ERROR, null));

        case Stub:

            // A stub with no resource is reported with an empty asset id and an empty name, but it
            // still carries the environment and start time.
            if (resource != null) {
                return factory.runStub(
                        parent,                                                                      // parent
                        getTamAssetId(),                                                             // 1
                        getResourceName(),                                                           // 2
                        removeAttributeOrDefault(ATTR_ENVIRONMENT, ""),                              // 3
                        getStartTimestamp());                                                        // 4
            }

            return factory.runStub(
                    parent,                                                                       // parent
                    "",                                                                           // 1
                    "",                                                                           // 2
                    removeAttributeOrDefault(ATTR_ENVIRONMENT, ""),                               // 3
                    getStartTimestamp());                                                         // 4

        case Suite:

            // A suite is reported with its TAM asset id and resource name; it takes no environment
            // attribute.
            return factory.runSuite(
                    parent,                                                                     // parent
                    getTamAssetId(),                                                            // 1
                    getResourceName(),                                                          // 2
                    getStartTimestamp());                                                       // 3
        case Summary:

            // For a summary, we want to save the information if we have an element that
            // we can report a test result on, if not, we report as a log
            if (parent instanceof ApiTestableElement) {
                ((CtrdpSpanAdapter) parentSpanAdapter).summary = new Summary(
                        removeAttributeOrDefault(ATTR_OVERALL_STATUS, ""),                     // 1
                        removeAttributeOrDefault(ATTR_ITERATION_COUNT, ""),                    // 2
                        removeAttributeOrDefault(ATTR_FAILED_COUNT, ""),                       // 3
                        removeAttributeOrDefault(ATTR_FAILED_ITERATIONS, ""),                  // 4
                        removeAttributeOrDefault(ATTR_EXECUCTION_CANCELLED, ""),               // 5
                        removeAttributeOrDefault(ATTR_MAX_TIME_EXCEEDED, ""),                  // 6
                        removeAttributeOrDefault(ATTR_INFO_MESSAGES, ""),                      // 7
                        removeAttributeOrDefault(ATTR_WARNING_MESSAGES, ""),                   // 8
                        removeAttributeOrDefault(ATTR_ERROR_MESSAGES, ""),                     // 9
                        removeAttributeOrDefault(ATTR_CONSOLE, ""));                           // 10
                return new NoOpElement(); // No element is created for this case
            }

            // Without a testable parent, the summary is reported as a standalone summary element
            // under whatever parent was resolved.
            String overallStatus = removeAttributeOrDefault(ATTR_OVERALL_STATUS, "");

            return factory.summary(parent,
                    overallStatus,                                                         // 1
                    removeAttributeOrDefault(ATTR_ITERATION_COUNT, ""),                    // 2
                    removeAttributeOrDefault(ATTR_FAILED_COUNT, ""),                       // 3
                    removeAttributeOrDefault(ATTR_FAILED_ITERATIONS, ""),                  // 4
                    removeAttributeOrDefault(ATTR_EXECUCTION_CANCELLED, ""),               // 5
                    removeAttributeOrDefault(ATTR_MAX_TIME_EXCEEDED, ""),                  // 6
                    removeAttributeOrDefault(ATTR_INFO_MESSAGES, ""),                      // 7
                    removeAttributeOrDefault(ATTR_WARNING_MESSAGES, ""),                   // 8
                    removeAttributeOrDefault(ATTR_ERROR_MESSAGES, ""),                     // 9
                    removeAttributeOrDefault(ATTR_CONSOLE, ""));                           // 10

        case Test:
            // A test whose resource type is env_task_resource and that sits under an
            // environment-task container is reported as an environment task; every other test is
            // reported as a normal test run.
            if (parent instanceof ApiEnvironmentTaskContainer
                    && resource != null
                    && "env_task_resource".equals(resource.getType())) {
                return factory.runEnvironmentTask(
                        (ApiEnvironmentTaskContainer) parent,
                        getResourceName(),
                        removeAttributeOrDefault(ATTR_ENVIRONMENT, ""),
                        getStartTimestamp());
            }

            return factory.runTest(
                    parent,                                                                     // parent
                    getTamAssetId(),                                                            // 1
                    getResourceName(),                                                          // 2
                    removeAttributeOrDefault(ATTR_ENVIRONMENT, ""),                             // 3
                    getStartTimestamp());                                                       // 4
        case UserAction:

            // Disabled and executed user actions take the same arguments. Missing descriptions are
            // passed as null, while a missing type, status, details or error is passed as "".
            if (skipped) {
                return factory.disabledUserAction(
                        parent,                                                     // parent
                        removeAttributeOrDefault(ATTR_TYPE, ""),                    // 1
                        removeAttributeOrDefault(ATTR_ITERATION_STATUS, ""),        // 2
                        getStartTimestamp(),                                        // 3
                        attributes.remove(ATTR_BUSINESS_DESCRIPTION),               // 4
                        attributes.remove(ATTR_TECHNICAL_DESCRIPTION),              // 5
                        removeAttributeOrDefault(ATTR_DETAILS, ""),                 // 6
                        removeAttributeOrDefault(ATTR_ERROR, ""));                  // 7
            }

            return factory.executeUserAction(
                    parent,                                                     // parent
                    removeAttributeOrDefault(ATTR_TYPE, ""),                    // 1
                    removeAttributeOrDefault(ATTR_ITERATION_STATUS, ""),        // 2
                    getStartTimestamp(),                                        // 3
                    attributes.remove(ATTR_BUSINESS_DESCRIPTION),               // 4
                    attributes.remove(ATTR_TECHNICAL_DESCRIPTION),              // 5
                    removeAttributeOrDefault(ATTR_DETAILS, ""),                 // 6
                    removeAttributeOrDefault(ATTR_ERROR, ""));                  // 7

        case Wait:

            // Reports the delay settings exactly as set on the span; missing settings are passed
            // as "" and a missing error as null.
            return factory.wait(
                    parent,                                                  // parent
                    removeAttributeOrDefault(ATTR_DISTRIBUTION_TYPE, ""),    // 1
                    removeAttributeOrDefault(ATTR_MIN_DELAY, ""),            // 2
                    removeAttributeOrDefault(ATTR_MAX_DELAY, ""),            // 3
                    removeAttributeOrDefault(ATTR_DELAY, ""),                // 4
                    removeAttributeOrDefault(ATTR_ERROR, null));             // 5
        // Any log type without its own branch gets a simple element that carries only a parent and
        // a start time.
        default:
            // Any other type is logged as a simple element
            return factory.createSimpleElement(parent, getStartTimestamp());
        }
    }

    // Returns true if the iteration status should be used as the verdict
    private boolean useIterationStatus() {
        // These log types are the only ones whose iteration status sets iterationStatusVerdict and
        // skipped in setAttribute.
        switch (logType) {
        case Action:
        case Container:
        case Receive:
        case Send:
        case UserAction:
            return true;
        default:
            return false;
        }
    }

    /**
     * "unavailable" stands in for the name whenever the span has no resource.
     */
    private String getResourceName() {
        return resource != null ? resource.getName() : "unavailable";
    }

    /**
     * Falls back to the resource's own ID when the TAM lookup throws. A lookup that returns
     * without throwing has its result used as is.
     */
    private String getTamAssetId() {
        try {
            return TamIdFetcher.getInstance().getAssetId(resource);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to fetch the asset Id from TAM.", e);
        }
        return resource.getID();
    }

    // Converts the iterationStatus to a verdict
    private static Verdict getVerdictFromIterationStatus(String iterationStatus) {
        // PASSED, PASS_NOW, SKIPPED and the literal "Unknown" map to PASS, and FAILED and
        // CANCELLED map to FAIL. Anything else, including null, maps to ERROR.
        if (Status.asString(Status.PASSED).equals(iterationStatus)
                || Status.asString(Status.PASS_NOW).equals(iterationStatus)
                || Status.asString(Status.SKIPPED).equals(iterationStatus)
                || "Unknown".equals(iterationStatus)) {
            return Verdict.PASS;
        }
        if (Status.asString(Status.FAILED).equals(iterationStatus)
                || Status.asString(Status.CANCELLED).equals(iterationStatus)) {
            return Verdict.FAIL;
        }
        return Verdict.ERROR;
    }

    // Converts the overallStatus and failedIterations to a verdict
    private static Verdict getVerdictFromOverallStatus(String overallStatus, String failedIterations) {
        // Example: a CANCELLED job with blank failedIterations gives PASS, but with "2" it gives
        // FAIL. SUCCESSFUL gives PASS, FAILED gives FAIL, and any other state gives ERROR.
        final JobState state = JobState.fromKey(overallStatus);
        if (JobState.SUCCESSFUL == state || (JobState.CANCELLED == state && StringUtils.isBlankOrNull(failedIterations))) {
            return Verdict.PASS;
        } else if (JobState.CANCELLED == state || JobState.FAILED == state) {
            return Verdict.FAIL;
        }
        return Verdict.ERROR;
    }

    private String getBodyAsString(JsonNode body) {
        // A body with exactly one non-container field is sent as that field's text. Example:
        // {"text":"hi"} becomes hi with scalarBody true, while {"a":1,"b":2} or {"a":{...}} is
        // sent as JSON text.
        if (body.size() == 1 && !body.elements().next().isContainerNode()) {
            scalarBody = true;
            return body.elements().next().asText();
        } else {
            scalarBody = false;
            return body.toString();
        }
    }

    /**
     * A scalar body keeps the content type that DetailsHandler derived, or plain text when there
     * is none. A structured body is always JSON, and no body means no content type.
     */
    private String getContentType(JsonNode detailsBody, String contentTypeFromHandler) {
        if (detailsBody == null) {
            return null;
        } else {
            if (scalarBody) {
                return contentTypeFromHandler != null ? contentTypeFromHandler : PLAIN_CONTENT_TYPE;
            } else {
                return JSON_CONTENT_TYPE;
            }
        }
    }

    /**
     * SAX handler for the details part of the XML, collecting the message header, body, transport and the text of
     * each element.
     */
    public class DetailsHandler extends DefaultHandler {

        /**
         * Taken from the header's Content-Type field. When the header has none, it is taken from
         * the first body field's type code and is not changed after that.
         */
        String contentType;
        String transport;
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode header = mapper.createObjectNode();
        ObjectNode body = mapper.createObjectNode();
        /**
         * The current header or body node is pushed when a message starts and popped when it ends,
         * so nested named messages become nested JSON objects.
         */
        Stack<ObjectNode> parentStack = new Stack<>();
        /**
         * Stays true until the outermost header message closes; every message that comes after it
         * is collected into the body.
         */
        boolean inHeader = true;
        private final Map<String, String> attributes = new HashMap<>();
        private final StringBuilder elementValue = new StringBuilder();

        @Override
        public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
                throws SAXException {

            // transport is an attribute of sendRequest
            if (qName.equals("sendRequest")) {
                transport = attributes.getValue("transport");
            }

            String name = attributes.getValue("name");
            String value = attributes.getValue("value");
            if (qName.equals("message")) {

                // An unnamed message pushes the current node without moving into a child, so that
                // the pop in endElement still restores the same node and the stack stays balanced.
                if (name == null) {
                    // If it has no name then don't put it in the object
                    if (inHeader) {
                        parentStack.push(header);
                    } else {
                        parentStack.push(body);
                    }
                } else {
                    // A named message creates a child object under that name, and later fields
                    // land inside it.
                    if (inHeader) {
                        parentStack.push(header);
                        header = header.putObject(name);
                    } else {
                        parentStack.push(body);
                        body = body.putObject(name);
                    }
                }
            } else if (qName.equals("messageField")) {
                String type = attributes.getValue("type");
                if (inHeader) {
                    // The header's Content-Type is matched ignoring case, and it takes priority
                    // over the body-derived guess in addMessageField.
                    if ("Content-Type".equalsIgnoreCase(name)) {
                        contentType = value;
                    }
                    addMessageField(header, name, value, type);
                } else {
                    addMessageField(body, name, value, type);
                }
            }
        }

        /**
         * Type codes "2" to "5" choose int, long, float or double parsing. A value that fails to
         * parse, including a null value (which String.valueOf turns into "null"), is stored as a
         * string instead.
         */
        private void addMessageField(ObjectNode node, String name, String value, String type) {

            try {
                if ("2".equals(type)) {
                    node.put(name, Integer.parseInt(String.valueOf(value)));
                } else if ("3".equals(type)) {
                    node.put(name, Long.parseLong(String.valueOf(value)));
                } else if ("4".equals(type)) {
                    node.put(name, Float.parseFloat(String.valueOf(value)));
                } else if ("5".equals(type)) {
                    node.put(name, Double.parseDouble(String.valueOf(value)));
                } else {
                    node.put(name, value);
                }
            } catch (NumberFormatException e) {
                // Just dump it as a string
                node.put(name, value);
            }
            // Example: with no header Content-Type, a first body field of type "15" sets the XML
            // type. Any later body field leaves that choice in place because contentType is no
            // longer null.
            if (!inHeader && contentType == null) {
                if ("14".equals(type)) {
                    contentType = OCTET_STREAM_CONTENT_TYPE;
                } else if ("15".equals(type)) {
                    contentType = XML_CONTENT_TYPE;
                } else {
                    contentType = PLAIN_CONTENT_TYPE;
                }
            }
        }

        @Override
        public void endElement(final String uri, final String localName, final String qName) throws SAXException {
            // The switch to body happens when the stack empties after a header pop. A pop in the
            // body is skipped when the stack is empty, so an unbalanced body end does not throw.
            if (qName.equals("message")) {
                if (inHeader) {
                    header = parentStack.pop();
                    if (parentStack.isEmpty()) {
                        inHeader = false;
                    }
                } else {
                    if (!parentStack.isEmpty()) {
                        body = parentStack.pop();
                    }
                }
            }
            // Each element's text is stored under its qualified name, and a later element with the
            // same name overwrites it. Because the buffer is cleared at every end tag, a parent
            // element keeps only the text that follows its last child.
            attributes.put(qName, elementValue.toString());
            // Prepare for the next element
            elementValue.setLength(0);
        }

        @Override
        public void characters(final char[] ch, final int start, final int length) throws SAXException {
            elementValue.append(ch, start, length);

        }

        /**
         * A body with no fields is reported as absent, which leads Receive and Send to pass null
         * for both the body and its content type.
         */
        private ObjectNode getBody() {
            if (body.size() == 0) {
                return null;
            }
            return body;
        }

        private JsonNode getHeader() {
            if (header.size() == 0) {
                return null;
            }
            return header;
        }

        /**
         * Checks the body rather than the header, so a header Content-Type alone produces no
         * content type.
         */
        private String getContentType() {
            if (body.size() == 0) {
                return null;
            }
            return contentType;
        }

        private String getTransport() {
            return transport;
        }

        private Map<String, String> getAttributes() {
            return attributes;
        }
    }

    /**
     * A parse failure is logged and whatever the handler gathered before the failure is returned.
     * An empty details string therefore yields an empty handler with no header, body or
     * attributes. The string is converted to bytes using the platform default charset.
     */
    private DetailsHandler parseDetailsXML(final String detailsXML) {
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        DetailsHandler handler = new DetailsHandler();

        try {
            // This should protect us against DTD attacks while parsing the XML
            saxParserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            SAXParser saxParser = saxParserFactory.newSAXParser();

            saxParser.parse(new ByteArrayInputStream(detailsXML.getBytes()), handler);

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to parse the detail XML while logging", e);
        }

        return handler;
    }

    /**
     * Holds the summary figures until the owning span ends. The verdict is fixed when the summary
     * is constructed, and end passes every field through unchanged.
     */
    private static class Summary {
        Verdict verdict;
        String overallStatus;
        String iterationCount;
        String failedCount;
        String failedIterations;
        String executionCancelled;
        String maxTimeExceeded;
        String infoMessages;
        String warningMessages;
        String errorMessages;
        String console;

        public Summary(String overallStatus, String iterationCount, String failedCount, String failedIterations,
                String executionCancelled, String maxTimeExceeded, String infoMessages, String warningMessages,
                String errorMessages, String console) {
            this.verdict = getVerdictFromOverallStatus(overallStatus, failedIterations);
            this.overallStatus = overallStatus;
            this.iterationCount = iterationCount;
            this.failedCount = failedCount;
            this.failedIterations = failedIterations;
            this.executionCancelled = executionCancelled;
            this.maxTimeExceeded = maxTimeExceeded;
            this.infoMessages = infoMessages;
            this.warningMessages = warningMessages;
            this.errorMessages = errorMessages;
            this.console = console;
        }
    }

    /**
     * Placeholder element whose type tells end to skip completion.
     */
    private static class NoOpElement implements ApiBaseElement {
    }
}
