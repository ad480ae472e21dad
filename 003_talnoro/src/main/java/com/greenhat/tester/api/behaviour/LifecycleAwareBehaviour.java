package com.greenhat.tester.api.behaviour;

/** A behaviour that a stub uses, started with its stub and stopped with it. */
public interface LifecycleAwareBehaviour {

	void start();

	void stop();
}
