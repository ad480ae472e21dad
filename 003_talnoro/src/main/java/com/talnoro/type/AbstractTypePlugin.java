package com.talnoro.type;

/** Base of the type plug-ins. */
public abstract class AbstractTypePlugin implements TypePlugin {
}
