/*
 * A NoTimestamp choice with type id "error" and no stored settings, via AbstractNoTimetamp; MyLang
 * labels it with GHMessages.Error_anErr.
 */
package com.talnoro.ghTester.filemonitor.config.missing.time;

import com.talnoro.config.TypeId;
import com.talnoro.ghTester.filemonitor.config.missing.AbstractNoTimetamp;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.ui.UI;

@UI(lang=Error.MyLang.class)
@TypeId("error")
public class Error extends AbstractNoTimetamp
{
    public static class MyLang extends UI.Lang { public String label() { return GHMessages.Error_anErr; } }
}
