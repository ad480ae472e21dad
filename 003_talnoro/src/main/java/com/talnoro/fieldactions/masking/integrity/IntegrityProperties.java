package com.talnoro.fieldactions.masking.integrity;

/**
 * Whether a mask keeps integrity: the same unmasked value always gets the same masked value among
 * the masks that share a group label.
 */
public interface IntegrityProperties {

	boolean isEnforceIntegrity();

	String getGroupLabel();
}
