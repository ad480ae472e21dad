/*
 * An AbstractGap subclass with type id "error"; its nested MyLang supplies the UI label from
 * GHMessages.Error_err.
 */
package com.talnoro.ghTester.filemonitor.config.gap;

import com.talnoro.config.TypeId;
import com.talnoro.ghTester.filemonitor.config.AbstractGap;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.ui.UI;

@UI(lang=Error.MyLang.class)
@TypeId("error")
public class Error extends AbstractGap
{
    public static class MyLang extends UI.Lang { public String label() { return GHMessages.Error_err; } }
}
