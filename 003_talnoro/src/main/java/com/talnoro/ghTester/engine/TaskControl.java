/*
 * Result of an action or a list of actions, telling executeSubTree whether the following sibling
 * runs.
 */
package com.talnoro.ghTester.engine;

public enum TaskControl {
    NEXT_ACTION,
    BREAK,
    CONTINUE;
}
