package com.ibm.rational.rit.spi.common.util;

/** The preferences the program gives a plug-in; none are defined yet. */
public interface Preferences {
}
