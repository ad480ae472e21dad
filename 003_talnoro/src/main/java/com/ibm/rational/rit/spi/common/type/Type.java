package com.ibm.rational.rit.spi.common.type;

/** A type given by value rather than by reference (the built-in {@link JavaTypes}). */
public interface Type {
}
