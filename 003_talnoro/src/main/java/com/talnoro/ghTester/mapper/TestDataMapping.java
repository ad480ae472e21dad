package com.talnoro.ghTester.mapper;

/**
 * Mapping that takes its value from a named test data column. The column name is also its display
 * text.
 */
public class TestDataMapping extends Mapping {

    /**
     * returns a non deep clone of this mapping
     * @return
     *      a non deep clone of this mapping
     */
    public Mapping createClone() {
        return new TestDataMapping(getColumnName());
    }

    private String m_columnName;

    public TestDataMapping(String colName) {
        super();
        setColumnName(colName);
    }

    /**
     * @return the columnName
     */
    public String getColumnName() {
        return m_columnName;
    }

    /**
     * @param colname the columnName to set
     */
    public void setColumnName(String colname) {
        m_columnName = colname;
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.mapper.Mapping#getDisplayType()
     */
    @Override
    public String getDisplayType() {
        return getColumnName();
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.mapper.Mapping#getType()
     */
    @Override
    public int getType() {
        return TEST_DATA_COLUMN;
    }

    /**
     * Equal only to a mapping with the same type code whose column name matches, ignoring case, so
     * "Col" equals "COL". The other mapping's column name must not be null.
     */
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            if (obj instanceof TestDataMapping) {
                return ((TestDataMapping) obj).getColumnName().equalsIgnoreCase(getColumnName());
            }
        }

        return false;
    }

}
