/*
 * An AbstractGap subclass with type id "asNext" and a fixed serialVersionUID; its nested MyLang
 * supplies the UI label from GHMessages.SameAsNext_attachedToNext.
 */
package com.talnoro.ghTester.filemonitor.config.gap;

import com.talnoro.config.TypeId;
import com.talnoro.ghTester.filemonitor.config.AbstractGap;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.ui.UI;

@UI(lang=SameAsNext.MyLang.class)
@TypeId("asNext")
public class SameAsNext extends AbstractGap
{
    private static final long serialVersionUID = 1L;

    public static class MyLang extends UI.Lang { public String label() { return GHMessages.SameAsNext_attachedToNext; } }
}
