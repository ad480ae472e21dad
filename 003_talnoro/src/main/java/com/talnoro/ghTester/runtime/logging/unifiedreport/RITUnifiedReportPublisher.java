/*
 * Builds unified-report events and sends them through a UnifiedReport client bound to one
 * execution id. createEvent makes a SimpleEvent with the test id, a fresh UUID, a zero-duration
 * timestamp, the verdict and a property list, and publishEventToItration adds an event to an
 * iteration. handleCallScript attaches a call-script container to an event and queues it, and a
 * later handleScriptStart takes one queued container and has the client create a call-script
 * iteration from it. Client failures are rethrown wrapped in RuntimeException.
 */
package com.talnoro.ghTester.runtime.logging.unifiedreport;

import com.ibm.rational.test.lt.report.moeb.unifiedreport.AdditionalDetails;
import com.ibm.rational.test.lt.report.moeb.unifiedreport.CallScriptEvent;
import com.ibm.rational.test.lt.report.moeb.unifiedreport.Property;
import com.ibm.rational.test.lt.report.moeb.unifiedreport.SimpleEvent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RITUnifiedReportPublisher {
    private final UnifiedReport unifiedReportClient;
    private final String executionId;
    private final String testId;
    /**
     * add appends at the tail and pop removes from the head, so queued containers are consumed in
     * the order handleCallScript recorded them.
     */
    private final Deque<CallScriptEvent> callScriptStack;

    public RITUnifiedReportPublisher(String executionId, String testIterationId, String testId) {
        this.unifiedReportClient = new UnifiedReport();
        this.executionId = executionId;
        this.testId = testId;
        this.callScriptStack = new ArrayDeque<>();
    }

    public void handleCallScript(SimpleEvent event, String testIterationId) {
        CallScriptEvent cse = new CallScriptEvent();
        // set an explicit empty child event list on the container event
        cse.setEvent(new ArrayList<>());
        // TODO: check script name
        cse.setCalledScriptName("CallScript");

        // attach the container event and make sure the event has a uid to act as its parent
        event.setContainerEvent(cse);
        // The event's existing uid is kept when set; otherwise a random one is assigned, so the
        // container's parent always refers to the event.
        if (event.getEventUid() == null) {
            event.setEventUid((UUID.randomUUID()).toString());
        }
        cse.setParent(event.getEventUid());

        cse.setIterId(testIterationId);
        this.callScriptStack.add(cse);
    }

    public void publishEventToItration(SimpleEvent event, String iterId) {
        try {
            unifiedReportClient.addToIteration(this.executionId, iterId, event);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when nothing is queued; otherwise each call consumes exactly one container, so
     * each handleCallScript pairs with one call here.
     */
    public String handleScriptStart(String simpleEventId) {
        try {
            if (this.callScriptStack.isEmpty()) {
                return null;
            }

            CallScriptEvent cse = this.callScriptStack.pop();
            // The iteration id comes from the queued container, not from the caller.
            return unifiedReportClient.createCallScriptIteration(this.executionId, simpleEventId, cse.getIterId(), null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public SimpleEvent createEvent(String description, Map<String, String> properties, String verdict) {
        SimpleEvent event = new SimpleEvent();
        AdditionalDetails additionalDetails = new AdditionalDetails();
        event.setAdditionalDetails(additionalDetails);
        List<Property> propertyList = new ArrayList<>();
        additionalDetails.setPropertyList(propertyList);
        event.setTestUId(this.testId);
        event.setEventUid((UUID.randomUUID()).toString());
        // The same timestamp is used for start and end, matching the zero execution time.
        long timeStamp = System.currentTimeMillis();
        event.setStartTimestamp(timeStamp);
        event.setEndTimestamp(timeStamp);
        event.setExecutionTime(0L);
        event.setStatus(verdict);
        event.setDescription(description);
        CallScriptEvent cse = new CallScriptEvent();
        // set an explicit empty child event list on the container event
        cse.setEvent(new ArrayList<>());
        cse.setCalledScriptName(description);
        event.setContainerEvent(cse);
        // Null or empty properties leave the list empty; otherwise each entry becomes a Property
        // shown in the UI, in the map's iteration order.
        if (properties != null && !properties.isEmpty()) {
            for (Map.Entry<String, String> entry:properties.entrySet()) {
                Property property = new Property();
                property.setKey(entry.getKey());
                property.setValue(entry.getValue());
                property.setShowInUI(true);  // isVisible
                event.getAdditionalDetails().getPropertyList().add(property);
            }
        }
        return event;
    }
}
