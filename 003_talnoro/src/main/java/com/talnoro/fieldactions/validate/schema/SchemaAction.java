package com.talnoro.fieldactions.validate.schema;

public class SchemaAction extends com.talnoro.fieldactions.FieldAction {
}

