package com.talnoro.ghTester.filemonitor.config.action;

import com.talnoro.config.TypeId;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.ui.UI;

/**
 * Action saved as "warning": a matching entry is written to the console as a warning.
 */
@UI(lang=Warning.MyLang.class)
@TypeId("warning")
public class Warning implements Action
{
    public static class MyLang extends UI.Lang { public String label() { return GHMessages.Warning_warning; } }
}
