package com.talnoro.passthrough;

public class PassThroughProperties {
}

