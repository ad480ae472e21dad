package com.hcl.onetest.results.log.fluent.schema.test;

import com.hcl.onetest.results.log.fluent.annotations.LogActivity;
import com.hcl.onetest.results.log.fluent.schema.base.Element;

/** The test schema's receive activity. */
@LogActivity
public interface Receive extends Element {
}
