/*
 * Supplies the list of event fields that a source of events exposes.
 */
package com.talnoro.ghTester.recordingstudio.model;

import java.util.List;

public interface EventFieldProvider {

    List<EventField> getEventFields();
}
