package com.talnoro.ghTester.datamodel.wizard;

import com.talnoro.ghTester.recordingstudio.merge.Cardinality;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EReference;

/**
 * A callback that can be invoked so that changes can be performed to the
 * EntityModel.
 */
public interface CreateEntityCallback {
    /**
     * @param classifier
     *            the entity to create.
     */
    void createEntity(EClassifier classifier);

    /**
     * @param entity
     *            the entity to have the attribute added to.
     * @param attribute
     *            the attribute to create on <code>entity</code>.
     */
    void createEAttribute(EClassifier entity, EAttribute attribute);

    /**
     * @param entity
     *            the entity to have a reference added.
     * @param reference
     *            the reference to add to the entity.
     * @param direction
     *            the cardinality of the reference.
     */
    void createEReference(EClassifier entity, EReference reference, Cardinality direction);

    /**
     * Commit any changes made since {@link #begin()}.
     */
    void commit();

    /**
     * Start a batch of changes.
     */
    void begin();
}
