package com.talnoro.a3.soap.wsdl;

public class WSDLSchemaSource {
}
