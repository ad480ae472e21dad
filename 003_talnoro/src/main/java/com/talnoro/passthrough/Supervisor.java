package com.talnoro.passthrough;

public interface Supervisor {
}

