package com.talnoro.a3.dtd;

public class DTDSchemaSourceTemplate {
}
