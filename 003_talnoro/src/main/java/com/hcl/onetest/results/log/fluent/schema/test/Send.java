package com.hcl.onetest.results.log.fluent.schema.test;

import com.hcl.onetest.results.log.fluent.annotations.LogActivity;
import com.hcl.onetest.results.log.fluent.schema.base.Element;

/** The test schema's send activity. */
@LogActivity
public interface Send extends Element {
}
