package com.talnoro.ghTester.datamodel.refactor;

import java.io.IOException;
import java.util.Map;

/**
 * A table-like data store where rows are related to entities and columns to attributes of
 * rows.
 */
public interface DataStore<Store extends DataStore<Store>> {
    /**
     * Read the data in
     * @throws IOException
     */
    void read() throws IOException;

    /**
     * Write the data out
     * @throws IOException
     */
    void write() throws IOException;

    /**
     * Delete this data store
     */
    void delete();

    /**
     * Create a new column.
     *
     * @param columnName the name of the new column.
     */
    void createColumn(String columnName);

    /**
     * Delete an existing column.
     *
     * @param columnName the name of the column to delete.
     */
    void deleteColumn(String columnName);

    /**
     * Rename an existing column.
     *
     * @param oldColumnName the current name of the column.
     * @param newColumnName the new name of the column.
     */
    void renameColumn(String oldColumnName, String newColumnName);

    /**
     * Insert data from an existing column in the source data file to a new column in
     * this data file.
     *
     * @param sourceStore the datastore to insert data from.
     * @param columnToInsert the name of the source column.
     * @param keyColumns inserted data must be from rows with other column values
     * that match this row's. Keys are the name of a column from the source data file and
     * values are the name of a column from this data file. If the map is empty, no rows
     * match.
     * @param insertExtraRows if <code>true</code> and there is a row in the source
     * data file that doesn't match any rows in this file, it should be appended to this
     * file.
     * @param insertBlanks if <code>true</code> and this row doesn't match any row in
     * the source data file, its value in the column is reset.
     */
    void insertDataIntoColumn(DataStore<Store> sourceStore, String columnToInsert, Map<String,
            String> keyColumns, boolean insertExtraRows, boolean insertBlanks);

    /**
     * Remove rows of this data store that don't match any row of another data store.
     *
     * @param sourceStore the datastore whose rows are matched against.
     * @param keyColumns the columns to check. Keys are the name of a column from the
     * source data file and values are the name of a column from this data file. If the
     * map is empty, no rows match and all rows are removed.
     */
    void removeDataFromRows(DataStore<Store> sourceStore, Map<String, String> keyColumns);
}
