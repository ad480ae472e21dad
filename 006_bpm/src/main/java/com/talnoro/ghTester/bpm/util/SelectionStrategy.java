package com.talnoro.ghTester.bpm.util;

import com.talnoro.utils.throwable.GHException;

import java.util.List;

/**
 * This interface provide a way to determine how the selection of a model will be done.
 * A model is a list of items that has to be selected.
 *
 */
public interface SelectionStrategy<T> {
    
    /**
     * Get item from the underlying model
     * 
     * @return depending on type.
     * @throws GHException when something is wrong to deliver item.
     */
    T getItem() throws GHException; 
    
    /**
     * set underlying model.
     * 
     * @param model a list of items to be selected
     */
    void setModel(List<T> model);
}
