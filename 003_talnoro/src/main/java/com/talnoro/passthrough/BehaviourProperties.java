package com.talnoro.passthrough;

public class BehaviourProperties {
}

