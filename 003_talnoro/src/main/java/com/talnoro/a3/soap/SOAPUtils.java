package com.talnoro.a3.soap;

public final class SOAPUtils {
}
