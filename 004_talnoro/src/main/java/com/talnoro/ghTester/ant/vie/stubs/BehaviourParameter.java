package com.talnoro.ghTester.ant.vie.stubs;

/**
 * A behaviour parameter of a stub in a scenario. Scenarios read from the server carry none yet (the
 * list is always empty), so it holds nothing of its own.
 */
public class BehaviourParameter {
}
