package com.talnoro.passthrough;

public class PassThroughBehaviour {
}

