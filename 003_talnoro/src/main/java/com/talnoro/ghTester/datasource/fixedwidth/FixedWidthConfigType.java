/*
 * Chooses how the parser reads a definition's two numbers.
 */
package com.talnoro.ghTester.datasource.fixedwidth;

public enum FixedWidthConfigType {
    OffsetLength,
    StartCharEndChar;
}
