package com.hcl.onetest.results.log.fluent.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** An event of an activity. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface LogEvent {
	/** The event type this one extends ("end" ends the activity). */
	String extend() default "";

	/** The event type of another schema this event also is. */
	Class<?> implement() default void.class;

	/** The activity type whose event {@link #extend()} names. */
	Class<?> extendFrom() default void.class;
}
