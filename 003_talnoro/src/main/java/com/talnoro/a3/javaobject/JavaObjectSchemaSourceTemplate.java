package com.talnoro.a3.javaobject;

public class JavaObjectSchemaSourceTemplate {
}
