package com.talnoro.interactiveguides.ui;

import javax.swing.JComponent;
import javax.swing.JEditorPane;

import com.talnoro.utils.genericGUI.LookAndFeelTweaks;

/**
 * UI tips: short hints shown beside a part of a screen
 * ({@link com.talnoro.interactiveguides.guideaccessibles.GuideAccessible#show}). The factories
 * here make the component that shows a tip's content.
 */
public final class ShowUITipsAction {

	/** Makes the component that shows a tip's content. */
	public interface ContentComponentFactory {
		JComponent createComponent(String content);
	}

	/** Shows the content as HTML. */
	public static class HTMLContentComponentFactory implements ContentComponentFactory {
		@Override
		public JComponent createComponent(String content) {
			JEditorPane pane = new JEditorPane("text/html", content); //$NON-NLS-1$
			pane.setEditable(false);
			LookAndFeelTweaks.htmlize(pane);
			return pane;
		}
	}

	private ShowUITipsAction() {
	}
}
