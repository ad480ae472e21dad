/*
 * Supplies a human-readable label; each WS-I option enum implements it.
 */
package com.talnoro.ghTester.wsi;

public interface HasDisplayName {
    public String getDisplayName();
}
