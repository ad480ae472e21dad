package com.talnoro.swing.ui;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A group of a bean's form: its entries in order, laid out by {@link #layout()}. The group with
 * the empty id is the form itself.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface UIComponent {

	String id() default "";

	UILayout layout() default UILayout.FORM;

	UIRef[] refs();
}
