/*
 * A NoTimestamp choice with type id "asNext" and no stored settings, via AbstractNoTimetamp;
 * MyLang labels it with GHMessages.SameAsNext_sameAsNext.
 */
package com.talnoro.ghTester.filemonitor.config.missing.time;

import com.talnoro.config.TypeId;
import com.talnoro.ghTester.filemonitor.config.missing.AbstractNoTimetamp;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.ui.UI;

@UI(lang=SameAsNext.MyLang.class)
@TypeId("asNext")
public class SameAsNext extends AbstractNoTimetamp
{
    public static class MyLang extends UI.Lang { public String label() { return GHMessages.SameAsNext_sameAsNext; } }
}
