package com.talnoro.a3.a3utils.fieldexpander.api;

public abstract class AbstractFieldExpanderFactory implements IFieldExpanderFactory {
}
