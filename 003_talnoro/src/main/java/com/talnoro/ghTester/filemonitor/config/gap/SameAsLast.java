/*
 * An AbstractGap subclass with type id "asLast"; its nested MyLang supplies the UI label from
 * GHMessages.SameAsLast_attachedToLast.
 */
package com.talnoro.ghTester.filemonitor.config.gap;

import com.talnoro.config.TypeId;
import com.talnoro.ghTester.filemonitor.config.AbstractGap;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.ui.UI;

@UI(lang=SameAsLast.MyLang.class)
@TypeId("asLast")
public class SameAsLast extends AbstractGap
{
    public static class MyLang extends UI.Lang { public String label() { return GHMessages.SameAsLast_attachedToLast; } }
}
