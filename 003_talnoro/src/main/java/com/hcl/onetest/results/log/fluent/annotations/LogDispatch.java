package com.hcl.onetest.results.log.fluent.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A factory method that does not create an activity but dispatches otherwise. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface LogDispatch {
	enum DispatchOperation {
		/** Answers the activity whose ID the first parameter gives, created elsewhere. */
		GET_SHARED
	}

	DispatchOperation value();
}
