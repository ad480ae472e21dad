package com.talnoro.ghTester.filemonitor.config.action;

import com.talnoro.config.TypeId;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.ui.UI;

/**
 * Action saved as "doNotReport": a matching entry is left out of the console.
 */
@UI(lang=DoNotReport.MyLang.class)
@TypeId("doNotReport")
public class DoNotReport implements Action
{
    public static class MyLang extends UI.Lang { public String label() { return GHMessages.DoNotReport_doNotReport; } }
}
