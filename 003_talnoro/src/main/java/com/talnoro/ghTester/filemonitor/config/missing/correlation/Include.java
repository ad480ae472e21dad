/*
 * A settings-free NoCorrelation choice with type id "include", built on AbstractNoCorrelation; its
 * nested MyLang gives the UI label from GHMessages.Include_0.
 */
package com.talnoro.ghTester.filemonitor.config.missing.correlation;

import com.talnoro.config.TypeId;
import com.talnoro.ghTester.filemonitor.config.missing.AbstractNoCorrelation;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.ui.UI;

@UI(lang=Include.MyLang.class)
@TypeId("include")
public class Include extends AbstractNoCorrelation
{
    private static final long serialVersionUID = 1L;

    public static class MyLang extends UI.Lang { public String label() { return GHMessages.Include_0; } }
}
