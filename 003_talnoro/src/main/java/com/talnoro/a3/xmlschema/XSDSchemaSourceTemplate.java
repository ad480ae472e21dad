package com.talnoro.a3.xmlschema;

public class XSDSchemaSourceTemplate {
}
