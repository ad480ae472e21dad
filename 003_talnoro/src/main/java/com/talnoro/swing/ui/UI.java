package com.talnoro.swing.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.swing.JComponent;

/**
 * Marks a bean property (its getter) or an implementation class for {@link UIFactory}: the label
 * comes from {@link #lang()}; a text property is edited in {@link #bind()} (a plain text field when
 * unset), wrapped in {@link #decorate()} when set.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
public @interface UI {

	Class<? extends Lang> lang();

	/** The text component the property is bound to; JComponent means none was given. */
	Class<? extends JComponent> bind() default JComponent.class;

	/**
	 * The component that wraps the bound one: its constructor takes the bound component first,
	 * the other parameters come from the factory's context. JComponent means none.
	 */
	Class<? extends JComponent> decorate() default JComponent.class;

	/** The texts shown for a property, a group or an implementation. */
	abstract class Lang {

		public abstract String label();

		/** @return the tooltip, or null for none */
		public String tooltip() {
			return null;
		}
	}
}
