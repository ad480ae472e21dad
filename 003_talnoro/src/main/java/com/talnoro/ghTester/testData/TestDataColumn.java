/*
 * Base for a named column of test data; the value and size methods here do nothing and return null
 * or 0, and only the name is stored.
 */
package com.talnoro.ghTester.testData;

public abstract class TestDataColumn   {
    private String m_name = null;

    public String getStringValue(int rowIndex, TestDataSet testDataSet) {
        return null;
    }

    public int getSize() {
        return 0;
    }

    public void addValue(Object object) {

    }

    public void addValue(Object object, int rowIndex) {

    }
    /**
     * @return Returns the name.
     */
    public final String getName() {
        return this.m_name;
    }

    /**
     * @param name The name to set.
     */
    public final void setName(String name) {
        this.m_name = name;
    }
}
