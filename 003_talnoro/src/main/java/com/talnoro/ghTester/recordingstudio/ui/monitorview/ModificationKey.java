package com.talnoro.ghTester.recordingstudio.ui.monitorview;

/**
 * Marker for keys that group stored message modifications; it declares no methods.
 */
public interface ModificationKey {

}
