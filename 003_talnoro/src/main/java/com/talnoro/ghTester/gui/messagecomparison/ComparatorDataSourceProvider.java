/*
 * Supplies comparator data sources in sequence: it can be iterated and moved both ways as a
 * ListIterator, it exposes the current source, count and visited flags, and it fires property
 * changes.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.lang.PropertyChangeProducer;

import java.util.ListIterator;

public interface ComparatorDataSourceProvider<T extends ActionDefinition> extends PropertyChangeProducer, Iterable<ComparatorDataSource<T>>, ListIterator<ComparatorDataSource<T>> {

    ComparatorDataSource<T> getCurrent();
    
    int size();
    
    boolean hasNextBeenVisited();
    
    boolean hasPreviousBeenVisited();

}
