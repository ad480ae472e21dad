/*
 * Strategy for creating numeric ids and for turning stored id strings into numbers.
 */
package com.talnoro.ghTester.datamodel.model.data;

import java.util.Set;

public interface IdProvider {
    Number create(EObjectData entity, Set<Number> existingIds);

    Number marshall(String id, EObjectData entity);
}
