package com.hcl.onetest.results.log.fluent.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A parameter logged as a property of the activity or event. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER })
public @interface LogProperty {
	String name() default "";

	PropertyScope scope() default PropertyScope.ACTIVITY;

	PropertyRequired required() default PropertyRequired.TRUE;

	LogPropertyType type() default LogPropertyType.STRING;

	/** The content type of the value (any type: the one a {@link LogContentType} parameter gives). */
	String contentType() default "";
}
