package com.talnoro.fieldactions.validate.type;

public class TypeAction extends com.talnoro.fieldactions.FieldAction {
}

