/*
 * Receives a model's name changes and its engine additions or removals, with each engine's list
 * index.
 */
package com.talnoro.ghTester.performance.model;

public interface DistributedTestModelListener {

    void nameChanged(DistributedTestModel model, String oldName, String newName);
    
    void engineAdded(String engine, int index);


    void engineRemoved(String engine, int index);

}
