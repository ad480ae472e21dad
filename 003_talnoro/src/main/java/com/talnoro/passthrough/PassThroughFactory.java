package com.talnoro.passthrough;

public abstract class PassThroughFactory {
}

