package com.ibm.greenhat.metric.client;

/** Hands out permits, one a metered event. */
public interface PermitIssuer {

	Permit newPermit();
}
