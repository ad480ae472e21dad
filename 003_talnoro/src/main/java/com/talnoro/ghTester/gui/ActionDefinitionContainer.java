/*
 * Kinds of container an action definition can sit in; the default supported set holds all three.
 */
package com.talnoro.ghTester.gui;

public enum ActionDefinitionContainer {
    TEST,
    STUB,
    ENV_TASK
}
