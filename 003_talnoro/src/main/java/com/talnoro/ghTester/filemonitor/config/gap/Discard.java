/*
 * An AbstractGap subclass with type id "skip"; its nested MyLang supplies the UI label from
 * GHMessages.Discard_ignore.
 */
package com.talnoro.ghTester.filemonitor.config.gap;

import com.talnoro.config.TypeId;
import com.talnoro.ghTester.filemonitor.config.AbstractGap;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.ui.UI;

@UI(lang=Discard.MyLang.class)
@TypeId("skip")
public class Discard extends AbstractGap
{
    public static class MyLang extends UI.Lang { public String label() { return GHMessages.Discard_ignore; } }
}
