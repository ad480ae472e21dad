/*
 * Maps an id string to a display name, such as a plugin label.
 */
package com.talnoro.ghTester.probe.ui;

public interface NameResolver {

    String getName(String id);

}
