/*
 * Maps between an object's structural features and CSV rows, in the order getEStructuralFeatures
 * returns them, so that headers and rows written separately stay aligned. Multi-valued references
 * (upper bound -1) are kept out of the main row. The header records them as joins, saving writes
 * one join row per element, and restoring fills them from join data. Attributes are set
 * immediately on restore, while references are queued as Runnables that run only when the caller
 * drains resolveLater.
 */
package com.talnoro.ghTester.datamodel.model.data.io;

import com.talnoro.ghTester.datamodel.model.data.EObject;
import com.talnoro.ghTester.datamodel.model.data.EObjectData;
import com.talnoro.ghTester.datamodel.model.data.ManagedEObject;
import com.talnoro.utils.StringUtils;
import com.google.common.base.Function;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

class Walks {

    static void fillOrderOfStructuralFeatures(Collection<? super String> columns, Map<? super String, ? super String> joins,
                                              EClass type) {
        for (EStructuralFeature feature : type.getEStructuralFeatures()) {
            // Joins map the feature name to the referenced type name, which becomes the join
            // file's header.
            if (feature instanceof EReference && feature.getUpperBound() == -1) {
                joins.put(feature.getName(), feature.getEType().getName());
            } else {
                columns.add(feature.getName());
            }
        }
    }

    static void restoreObject(Queue<Runnable> resolveLater, final EObject object, final DataRowReader reader,
                              final String id, final Function<String, String> values) {
        for (final EStructuralFeature feature : object.eClass().getEStructuralFeatures()) {
            if (feature instanceof EReference) {
                resolveLater.add(new Runnable() {

                    @Override
                    public void run() {
                        Object value;
                        if (feature.getUpperBound() == -1) {
                            value = reader.resolveJoin(feature, id);
                        } else {
                            // The id comes from this object's own column. A null cell gives a null
                            // reference.
                            value = reader.resolveRef((EClass) feature.getEType(), values.apply(feature.getName()));
                        }
                        object.eSet(feature, value);

                    }
                });
            } else {
                object.eSet(feature, values.apply(feature.getName()));
            }
        }
    }

    static void saveObject(DataRowWriter writer, Map.Entry<String,EObjectData> pair) {
        EObjectData object= pair.getValue();
        List<String> values= new LinkedList<>();
        String id= pair.getKey();
        values.add(id);
        for(EStructuralFeature feature : object.eClass().getEStructuralFeatures()) {
            // false asks eGet not to resolve proxies, and X_getValueOrIdString writes unresolved
            // proxies as null.
            Object value = object.eGet(feature, false);
            if(feature.getUpperBound() == -1) {
                for(Object o : (List)value) {
                    writer.writeJoin(feature.getName(), id, X_getValueOrIdString(o));
                }
            } else {
                values.add(X_getValueOrIdString(value));
            }
        }
        writer.write(values);
    }

    /**
     * Managed objects are written as their id, so references round-trip through resolveRef. Any
     * other value goes through StringUtils.nullableValueOf.
     */
    private static String X_getValueOrIdString(Object value) {
        if(value instanceof ManagedEObject) {
            ManagedEObject manage= (ManagedEObject) value;
            if (manage.eIsProxy()) {
                return null;
            }
            value = manage.getId();
        }
        return StringUtils.nullableValueOf(value);
    }

}
