/*
 * A test data column mapping that reports MISSING_TEST_DATA_COLUMN as its code, and otherwise
 * inherits everything from TestDataMapping.
 */
package com.talnoro.ghTester.mapper;

public class MissingTestDataMapping extends TestDataMapping {

    public MissingTestDataMapping(String colName) {
        super(colName);
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.mapper.Mapping#getType()
     */
    @Override
    public int getType() {
        return MISSING_TEST_DATA_COLUMN;
    }
}
