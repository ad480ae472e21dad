/*
 * Feeds an EMF model into a CSVEntityStore rooted at the given folder. Each callback passes only
 * names to the store: the classifier, attribute, reference and target type names. For references,
 * the Cardinality is converted to the store's Multiplicity. Every checked EntityStoreException is
 * rethrown inside a RuntimeException, so callers see failures unchecked. All calls go to the one
 * store built in the constructor, and begin and commit are forwarded as they are.
 */
package com.talnoro.ghTester.datamodel.wizard;

import com.talnoro.ghTester.datamodel.refactor.EntityStore;
import com.talnoro.ghTester.datamodel.refactor.EntityStoreException;
import com.talnoro.ghTester.datamodel.refactor.csv.CSVEntityStore;
import com.talnoro.ghTester.recordingstudio.merge.Cardinality;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EReference;

/**
 * Synchronous methods for manipulating an underlying {@link CSVEntityStore}.
 *
 */
public final class SyncCSVEntityStore implements CreateEntityCallback {

    private final CSVEntityStore store;

    public SyncCSVEntityStore(String folder) {
        this.store = new CSVEntityStore(folder);
    }

    @Override
    public void createEntity(EClassifier cls) {
        try {
            this.store.createEntity(cls.getName());
        } catch (EntityStoreException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void createEAttribute(EClassifier cls, EAttribute attr) {
        try {
            this.store.createAttribute(cls.getName(), attr.getName());
        } catch (EntityStoreException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void createEReference(EClassifier cls, EReference ref, Cardinality card) {
        try {
            // The association is stored under the owning classifier's name, the reference's name
            // and the referenced type's name. The cardinality is converted first, so a null or
            // unmapped card fails before the store is touched.
            this.store.createAssociation(cls.getName(), ref.getName(), ref.getEReferenceType().getName(), asMultiplicity(card));
        } catch (EntityStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * ONE maps to EXACTLY_ONE and MAYBE_ONE to ZERO_OR_ONE, while ONE_PLUS and ANY both map to
     * ZERO_OR_MORE. Any other constant throws IllegalArgumentException carrying its name.
     */
    private EntityStore.Multiplicity asMultiplicity(Cardinality card) {
        switch (card) {
            case ONE:
                return EntityStore.Multiplicity.EXACTLY_ONE;
            case MAYBE_ONE:
                return EntityStore.Multiplicity.ZERO_OR_ONE;
            case ONE_PLUS:
                return EntityStore.Multiplicity.ZERO_OR_MORE;
            case ANY:
                return EntityStore.Multiplicity.ZERO_OR_MORE;
            default:
                throw new IllegalArgumentException(card.name());
        }
    }

    @Override
    public void commit() {
        try {
            this.store.commit();
        } catch (EntityStoreException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void begin() {
        try {
            this.store.begin();
        } catch (EntityStoreException e) {
            throw new RuntimeException(e);
        }
    }

}
