package com.talnoro.ghTester.testexecution.model;

/**
 * A placeholder for filtering out unwanted messages from the execution console.
 * At the moment it declares no members.
 */
public interface ExecutionFilter {
}
