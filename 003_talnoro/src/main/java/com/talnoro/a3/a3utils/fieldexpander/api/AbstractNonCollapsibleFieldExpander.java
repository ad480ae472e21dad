package com.talnoro.a3.a3utils.fieldexpander.api;

public abstract class AbstractNonCollapsibleFieldExpander extends AbstractFieldExpander {
}
