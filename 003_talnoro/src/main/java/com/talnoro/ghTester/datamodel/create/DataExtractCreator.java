package com.talnoro.ghTester.datamodel.create;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.datamodel.model.data.EFactory;
import com.talnoro.ghTester.datamodel.model.data.ManagedEObject;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodePattern;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

/**
 * Extracts the data model, classes and data, from the recorded samples of a transaction's merged
 * messages (see {@link EntitiesWalker}). Each recorded message is a root of its own: the objects of
 * the entities met in it are made once for it. The objects are persisted when the walk is done,
 * each with the objects it refers to.
 */
class DataExtractCreator implements DataCreator {

    private final Collection<MessageFieldNodePattern> merges;
    private final BeanGetter getter;

    DataExtractCreator(Collection<MessageFieldNodePattern> merges, BeanGetter getter) {
        this.merges = merges;
        this.getter = getter;
    }

    @Override
    public void run(final Services services) {
        final List<ManagedEObject> objects = new ArrayList<>();
        final GenerateDataModelUtils.EObjectParentFinderImpl parents = new GenerateDataModelUtils.EObjectParentFinderImpl() {
            @Override
            protected ManagedEObject createObject(String name) {
                final ManagedEObject object = services.getDataFactory().create(services.getType(name));
                objects.add(object);
                return object;
            }

            @Override
            protected void withdraw(ManagedEObject object) {
                persist(object);
            }
        };

        final GenerateDataModelUtils.ModelServices model = new GenerateDataModelUtils.ModelServices() {
            @Override
            public BeanGetter getBeanGetter() {
                return getter;
            }

            @Override
            public EFactory<ManagedEObject> getDataFactory() {
                return services.getDataFactory();
            }

            @Override
            public GenerateDataModelUtils.ParentFinder getDataParentFinder() {
                return parents;
            }

            @Override
            public EClass getEClass(String entity) {
                return services.getType(entity);
            }
        };

        for (MessageFieldNodePattern message : merges) {
            for (MessageFieldNode root : message.getInput()) {
                parents.addSharedRoots(Collections.singleton(root));
            }
            GenerateDataModelUtils.createEntitiesModelWithData(message, model);
        }

        for (ManagedEObject object : objects) {
            persist(object);
        }
    }

    /** Persists an object, with what it refers to, unless that is done already. */
    private static void persist(ManagedEObject object) {
        if (object != null && object.eIsProxy()) {
            object.persist();
        }
    }
}
