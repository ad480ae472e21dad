package com.talnoro.ghTester.datamodel.model.data.io;

import com.talnoro.ghTester.datamodel.model.data.EFactory;
import com.talnoro.ghTester.datamodel.model.data.EObjectData;
import com.talnoro.ghTester.datamodel.model.data.ManagedEObject;

import java.util.Map;
import java.util.Queue;

import org.eclipse.emf.ecore.EClass;

/**
 * After read returns, reference features are still unset. They are set by the runnables added to
 * resolveLater, which the caller must run once every type it needs has been read.
 */
public interface DataReader {

    /**
     * Reads the data from the underlying file(s) for the given type. As this
     * process uses multiple files in general (one for the entity and one for
     * each join) you should only use this file with the base (not join) type.
     * 
     * @param resolveLater
     *            resolve later queue
     * @param type
     *            the named type to read.
     * @param factory
     *            factory for objects
     * @param recurse
     *            factory for recursive objects
     * @return the map of ids to object instances.
     */
    Map<String, EObjectData> read(Queue<Runnable> resolveLater, EClass type, EFactory<EObjectData> factory, EFactory<ManagedEObject> recurse);

}
