/*
 * Names the primary style; all drawing comes unchanged from TileStyler.
 */
package com.talnoro.ghTester.homescreen.ui;

public final class PrimaryTileStyler extends TileStyler {

	public static final String NAME = "primary";

}
