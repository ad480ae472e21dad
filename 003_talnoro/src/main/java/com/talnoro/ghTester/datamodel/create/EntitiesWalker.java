package com.talnoro.ghTester.datamodel.create;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.datamodel.model.data.ManagedEObject;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodePattern;
import com.talnoro.lang.Provider;

import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Walks a merged message and builds the data model that its mappings describe: for a message
 * field mapped to an attribute of an entity and referring to a type, a reference from the entity
 * to that type; for a value field mapped to an attribute, that attribute (the entity's ID where
 * the mapping gives a key format and the entity has no ID yet). For each recorded sample of the
 * field, it also builds the data: an object of the type under the object of the entity, or the
 * sample's value on the entity's object.
 */
class EntitiesWalker extends GenerateDataModelUtils.Walk<MessageFieldNodePattern> {

    private final GenerateDataModelUtils.ModelServices services;

    EntitiesWalker(GenerateDataModelUtils.ModelServices services) {
        this.services = services;
    }

    @Override
    public void walk(MessageFieldNodePattern t) {
        final MessageFieldNode output = t.getOutput();
        final BeanGetter getter = services.getBeanGetter();
        final String entity = getter.getEntity(output);
        final String attribute = getter.getAttribute(output);

        if (output.isMessage()) {
            final String type = getter.getReferenceType(output);
            if (entity != null && attribute != null && type != null) {
                final EReference reference = GenerateDataModelUtils.createReference(services, entity, attribute, type, t.getCardinality());
                for (final MessageFieldNode input : t.getInput()) {
                    final ManagedEObject parent = services.getDataParentFinder().get(input, entity);
                    services.getDataParentFinder().put(input, type, new Provider<ManagedEObject>() {
                        @Override
                        public ManagedEObject get() {
                            final ManagedEObject child = services.getDataFactory().create(services.getEClass(type));
                            set(parent, reference, child);
                            return child;
                        }
                    });
                }
            }
            walk(t.getChildren());
        } else if (entity != null && attribute != null) {
            final boolean key = getter.getIdRegex(output) != null && !GenerateDataModelUtils.containsIDs(services, entity);
            final EAttribute feature = GenerateDataModelUtils.createAttribute(services, entity, attribute, t.getCardinality());
            if (key) {
                feature.setID(true);
            }
            for (final MessageFieldNode input : t.getInput()) {
                set(services.getDataParentFinder().get(input, entity), feature, input.getExpression());
            }
        }
    }

    /** Sets a single-valued feature, or adds to a many-valued (unbounded) one. */
    @SuppressWarnings("unchecked")
    private static void set(ManagedEObject object, EStructuralFeature feature, Object value) {
        if (feature.getUpperBound() == -1) {
            ((List<Object>) object.eGet(feature, false)).add(value);
        } else {
            object.eSet(feature, value);
        }
    }
}
