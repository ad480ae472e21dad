package com.talnoro.permission.api;

/**
 * Whether a permission allows or denies its action.
 */
public enum GrantState {
	ALLOW, DENY
}
