package com.hcl.products.onetest.datasets.options;

/** The order a cursor reads rows in. */
public enum DSFetchMode {
	SEQUENTIAL
}
