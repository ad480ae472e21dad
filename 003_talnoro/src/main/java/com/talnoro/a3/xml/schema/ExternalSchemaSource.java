package com.talnoro.a3.xml.schema;

public class ExternalSchemaSource {
}
