/*
 * A NoTimestamp choice with type id "asLast" and no stored settings, via AbstractNoTimetamp;
 * MyLang labels it with GHMessages.SameAsLast_sameAsLast.
 */
package com.talnoro.ghTester.filemonitor.config.missing.time;

import com.talnoro.config.TypeId;
import com.talnoro.ghTester.filemonitor.config.missing.AbstractNoTimetamp;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.ui.UI;

@UI(lang=SameAsLast.MyLang.class)
@TypeId("asLast")
public class SameAsLast extends AbstractNoTimetamp
{
    public static class MyLang extends UI.Lang { public String label() { return GHMessages.SameAsLast_sameAsLast; } }
}
