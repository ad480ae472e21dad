package com.hcl.onetest.results.log.fluent.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** An event counted in the statistics of the log, partitioned by activity properties. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface StatsMetric {
	com.hcl.onetest.results.stats.plan.StatType[] types();

	StatsPartitionStack partitionStack();
}
