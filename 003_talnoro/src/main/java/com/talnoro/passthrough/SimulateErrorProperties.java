package com.talnoro.passthrough;

/** The settings of the simulate-error behaviour; each transport that offers it extends this class. */
public abstract class SimulateErrorProperties extends BehaviourProperties {
}
