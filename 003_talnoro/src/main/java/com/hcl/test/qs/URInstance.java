package com.hcl.test.qs;

import java.net.URL;

/** The unified reporting server: a results server at the address of its reporting service. */
public class URInstance extends QSInstance {

	public URInstance(URL url) {
		super(url);
	}
}
