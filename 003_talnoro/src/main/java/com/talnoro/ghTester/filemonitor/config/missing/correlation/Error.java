/*
 * A settings-free NoCorrelation choice with type id "error", built on AbstractNoCorrelation; its
 * nested MyLang gives the UI label from GHMessages.Error_0.
 */
package com.talnoro.ghTester.filemonitor.config.missing.correlation;

import com.talnoro.config.TypeId;
import com.talnoro.ghTester.filemonitor.config.missing.AbstractNoCorrelation;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.ui.UI;

@UI(lang=Error.MyLang.class)
@TypeId("error")
public class Error extends AbstractNoCorrelation
{
    private static final long serialVersionUID = 1L;

    public static class MyLang extends UI.Lang { public String label() { return GHMessages.Error_0; } }
}
