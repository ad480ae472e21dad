/*
 * Maps the two load distribution choices to the integer IDs stored in configs; fromExternalId
 * reverses this and returns null for any other ID, such as 2.
 */
package com.talnoro.ghTester.performance.model;

public enum LoadDistributionType {
    EVEN(0),
    FRONT_LOADED(1);
    
    private int m_externalId;
    
    private LoadDistributionType(int externalId) {
        m_externalId = externalId;
    }
    
    public int getExternalId() {
        return m_externalId;
    }
    
    public static LoadDistributionType fromExternalId(int id) {
        if (id == EVEN.getExternalId()) {
            return EVEN;
        }
        if (id == FRONT_LOADED.getExternalId()) {
            return FRONT_LOADED;
        }
        return null;
    }
}
