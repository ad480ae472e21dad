package com.talnoro.ghTester.architectureschool.model;

/**
 * Marker interface to tag model elements.
 */
public interface Monitorable {

}
