/*
 * A settings-free NoCorrelation choice with type id "asLast", built on AbstractNoCorrelation; its
 * nested MyLang gives the UI label from GHMessages.SameAsLast_0.
 */
package com.talnoro.ghTester.filemonitor.config.missing.correlation;

import com.talnoro.config.TypeId;
import com.talnoro.ghTester.filemonitor.config.missing.AbstractNoCorrelation;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.ui.UI;

@UI(lang=SameAsLast.MyLang.class)
@TypeId("asLast")
public class SameAsLast extends AbstractNoCorrelation
{
    private static final long serialVersionUID = 1L;

    public static class MyLang extends UI.Lang { public String label() { return GHMessages.SameAsLast_0; } }
}
