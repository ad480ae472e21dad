package com.hcl.products.onetest.datasets.options;

/** What a cursor may do with the data set. */
public enum DSAccessMode {
	READ
}
