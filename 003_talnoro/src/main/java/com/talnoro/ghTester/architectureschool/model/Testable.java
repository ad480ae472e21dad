package com.talnoro.ghTester.architectureschool.model;

// Marker interface to indicate that the EditableResource is 'testable'
public interface Testable {

}
