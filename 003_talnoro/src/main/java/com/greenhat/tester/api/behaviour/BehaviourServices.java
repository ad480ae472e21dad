package com.greenhat.tester.api.behaviour;

/** The services that the program offers the behaviours it creates. */
public interface BehaviourServices {
}
