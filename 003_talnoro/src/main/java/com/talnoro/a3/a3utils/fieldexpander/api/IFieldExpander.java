package com.talnoro.a3.a3utils.fieldexpander.api;

public interface IFieldExpander {
}
