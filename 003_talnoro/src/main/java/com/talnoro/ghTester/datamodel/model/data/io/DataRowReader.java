/*
 * Callback that restoreObject uses to turn a stored id into a single reference, or into the list
 * for a multi-valued reference.
 */
package com.talnoro.ghTester.datamodel.model.data.io;

import com.talnoro.ghTester.datamodel.model.data.ManagedEObject;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

public interface DataRowReader {

    ManagedEObject resolveRef(EClass type, String id);

    List<ManagedEObject> resolveJoin(EStructuralFeature name, String id);

}
