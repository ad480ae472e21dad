package com.talnoro.passthrough;

public class SimulateErrorProperties {
}

