package com.hcl.products.onetest.datasets.options;

/** How a cursor shares the data set: PRIVATE, the cursor's own copy. */
public enum DSOpenMode {
	PRIVATE
}
