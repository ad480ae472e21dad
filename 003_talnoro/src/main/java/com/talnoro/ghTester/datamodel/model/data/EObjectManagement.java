/*
 * Lifecycle contract for a managed entity: a numeric or string id, remove, persist, attribute
 * write, and a search that reports a Result together with a set of ids.
 */
package com.talnoro.ghTester.datamodel.model.data;

import com.talnoro.utils.PairValue;

import java.util.Set;

import org.eclipse.emf.ecore.EStructuralFeature;

public interface EObjectManagement {
    Number getId();

    void setId(Number id);

    void setId(String id);


    void remove();

    void persist();

    boolean isPersisted();

    void write(EStructuralFeature attribute, Object value);

    PairValue<Result, Set<Number>> search();

    enum Result {
        MATCHED, NONE, EVERYTHING
    }

}
