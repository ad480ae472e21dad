package com.hcl.test.qs.resultsregistry;

/** The kind of asset a result is of. */
public enum AssetType {
	APISUITE
}
