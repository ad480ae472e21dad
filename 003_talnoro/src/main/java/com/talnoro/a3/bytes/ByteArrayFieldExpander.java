package com.talnoro.a3.bytes;

public class ByteArrayFieldExpander {
}
