/*
 * Describes one field of a recorded event: its name, its path and its display text for a given
 * event.
 */
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.a3.path.IPathSegment;

import java.util.List;

public interface EventField {
    String getFieldName();
    List<IPathSegment> getFieldPath();
    String getFieldPathValue(RecordingStudioEvent event);
}
