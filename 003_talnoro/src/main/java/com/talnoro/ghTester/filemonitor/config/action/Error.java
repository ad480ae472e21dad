package com.talnoro.ghTester.filemonitor.config.action;

import com.talnoro.config.TypeId;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.ui.UI;

/**
 * Action saved as "error": a matching entry is written to the console as an error and the task is
 * told that monitoring found an error.
 */
@UI(lang=Error.MyLang.class)
@TypeId("error")
public class Error implements Action
{
    public static class MyLang extends UI.Lang { public String label() { return GHMessages.Error_err; } }
}
