package com.talnoro.ghTester.gui;

/**
 * Marks the resource types that are service components, the containers that operations and their
 * tests and stubs are grouped under.
 */
public interface ComponentResource {
}
