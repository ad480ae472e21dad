/*
 * Builds an index provider on AbstractEObjectIndexProvider whose storage hooks delegate to a
 * DataReader and a DataWriter. Reading passes the deferred-resolution queue and both factories
 * straight to the reader, then copies its result into a sorted map.
 */
package com.talnoro.ghTester.datamodel.model.data;

import com.talnoro.ghTester.datamodel.model.data.io.DataReader;
import com.talnoro.ghTester.datamodel.model.data.io.DataWriter;

import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

import org.eclipse.emf.ecore.EClass;

public class EObjectIndexProviders {
    public static EObjectIndexProvider create(final IdProvider idFactory, final DataReader reader,
            final DataWriter writer) {
        return new AbstractEObjectIndexProvider(idFactory) {
            @Override
            protected Map<String, EObjectData> read(Queue<Runnable> resolveLater, EClass type,
                    EFactory<EObjectData> factory, EFactory<ManagedEObject> recurse) {
                // convert/transform to map of data entities.
                TreeMap<String, EObjectData> objects = new TreeMap<>();
                Map<String, EObjectData> data = reader.read(resolveLater, type, factory, recurse);
                objects.putAll(data);
                return objects;
            }

            @Override
            protected void write(final EClass type, final Map<String, EObjectData> data) {
                writer.write(type, data);
            }
        };
    }
}
