package com.talnoro.utils;

/**
 * Loads binary content for a field action editor. The editors receive it from their factory
 * and hand it on.
 */
public interface BinaryLoader {
}
