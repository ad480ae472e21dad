package com.talnoro.a3.dotnetobject;

public class DotNetObjectSchemaSource {
}
