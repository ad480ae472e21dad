package com.talnoro.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The name under which an {@link XMLObject} implementation is saved, in the type attribute of its
 * node, so that {@link ConfigUtils#load(Class, Config)} can create the same class again.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TypeId {
	String value();
}
