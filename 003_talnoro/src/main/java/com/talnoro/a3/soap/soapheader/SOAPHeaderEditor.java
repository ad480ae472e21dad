package com.talnoro.a3.soap.soapheader;

public interface SOAPHeaderEditor {
}
