package com.hcl.onetest.results.log.fluent.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A schema of the results log: an interface whose methods create its activities. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface LogSchema {
	String namespace() default "";

	String domain() default "";

	int version() default 0;

	int revision() default 0;

	int majorVersion() default 0;

	int minorVersion() default 0;

	/** The schemas whose activities this one uses. */
	Class<?>[] dependencies() default {};
}
