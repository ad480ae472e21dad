/*
 * Sink that saveObject fills with one main row and one join row per child.
 */
package com.talnoro.ghTester.datamodel.model.data.io;

import java.util.List;

public interface DataRowWriter {

    void write(List<String> data);

    void writeJoin(String column, String parentId, String childId);

}
