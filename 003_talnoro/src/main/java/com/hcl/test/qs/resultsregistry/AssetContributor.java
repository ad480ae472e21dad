package com.hcl.test.qs.resultsregistry;

/** The product that contributed a result. */
public enum AssetContributor {
	API
}
