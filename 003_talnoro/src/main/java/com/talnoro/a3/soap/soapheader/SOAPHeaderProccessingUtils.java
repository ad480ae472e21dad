package com.talnoro.a3.soap.soapheader;

public final class SOAPHeaderProccessingUtils {
}
