package com.talnoro.a3.a3utils;

public final class Envelopes {
}
