package com.talnoro.a3.bytes;

public final class ByteArrayConstants {
}
