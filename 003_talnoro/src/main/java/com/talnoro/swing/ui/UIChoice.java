package com.talnoro.swing.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The property is chosen from the items of an Iterable: the factory's context supplies it, or its
 * no-argument constructor makes it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UIChoice {

	@SuppressWarnings("rawtypes")
	Class<? extends Iterable> value();
}
