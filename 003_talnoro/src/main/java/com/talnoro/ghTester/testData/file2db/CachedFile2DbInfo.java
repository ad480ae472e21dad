/*
 * Immutable descriptor of one cached CSV file: the file, the column names it was written with, the
 * number of data rows and the table name used to load it into the database. The column list is
 * stored as given, not copied.
 */
package com.talnoro.ghTester.testData.file2db;

import java.io.File;
import java.util.List;

class CachedFile2DbInfo {
    private final File m_file;
    private final String m_tableName;
    private final List<String> m_columns;
    private final int m_rowCount;

    public CachedFile2DbInfo(File file, List<String> columns, int rowCount, String tableName) {
        m_file = file;
        m_columns = columns;
        m_rowCount = rowCount;
        m_tableName = tableName;
    }

    public File getFile() {
        return m_file;
    }

    public int getRowCount() {
        return m_rowCount;
    }

    public List<String> getColumns() {
        return m_columns;
    }

    public String getTableName() {
        return m_tableName;
    }
}
