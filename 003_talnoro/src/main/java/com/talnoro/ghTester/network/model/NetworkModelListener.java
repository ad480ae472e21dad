/*
 * Single no-argument callback that NetworkModel calls when its tree changes.
 */
package com.talnoro.ghTester.network.model;

public interface NetworkModelListener {

    void onChange();

}
