package com.talnoro.a3.a3utils;

public interface Envelope<T> {
}
