/*
 * Declares the shared data flavor whose String payload is the comma-joined node ID list passed
 * between the tree transfer classes.
 */
package com.talnoro.ghTester.component.ui.transfer;

import com.talnoro.ghTester.nls.GHMessages;

import java.awt.datatransfer.DataFlavor;

public class GUIDDataFlavor
{
    
    public static final DataFlavor GUID_FLAVOR = new DataFlavor("application/x-vnd.greenhat.guid;class=java.lang.String", GHMessages.GUIDDataFlavor_guidFlavor);

}
