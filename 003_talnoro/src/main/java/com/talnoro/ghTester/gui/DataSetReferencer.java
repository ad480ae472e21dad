package com.talnoro.ghTester.gui;

/**
 * Implemented by <code>EditableResource</code>s that reference a DataSet.
 */
public interface DataSetReferencer {

    /**
     * @return The reference to the associated DataSet.
     */
    ResourceReference getTestDataReference();
}
