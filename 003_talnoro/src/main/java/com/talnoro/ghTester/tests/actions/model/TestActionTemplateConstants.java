/*
 * Empty interface; it declares no constants or other members.
 */
package com.talnoro.ghTester.tests.actions.model;

public interface TestActionTemplateConstants {
}
