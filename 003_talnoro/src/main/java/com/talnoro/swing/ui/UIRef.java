package com.talnoro.swing.ui;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One entry of a {@link UIComponent}: either a bean property by its name ("Path" for
 * getPath/setPath) or a nested group by its id, labelled by {@link #lang()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface UIRef {

	String id() default "";

	String property() default "";

	/** The label of the group; for a property, UI.Lang means the property's own. */
	Class<? extends UI.Lang> lang() default UI.Lang.class;

	/** The texts of a group. */
	abstract class Lang extends UI.Lang {
	}
}
