package com.talnoro.ghTester.datamodel.model.data;

import com.talnoro.ghTester.datamodel.model.data.singleton.SwitchableManagedEObject;
import com.talnoro.utils.PairValue;

import java.util.Set;

/**
 * Maps numeric ids to data objects for one type.
 */
public interface EObjectIndex {
    EObjectData get(Number id);

    Set<Number> keySet();

    /**
     * Pairs the match outcome with the ids found for the given data.
     */
    PairValue<EObjectManagement.Result, Set<Number>> findKeys(EObjectData data);

    /**
     * Bind the entity.
     *
     * @param element
     *            the entity to bind.
     * @param id
     *            the id of the entity.
     */
    EObjectData bind(SwitchableManagedEObject element, Number id);

    /**
     * Like bind(element, id), but with the data supplied by the caller.
     */
    void bind(SwitchableManagedEObject element, Number id, EObjectData data);

}
