package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.common.laf.LookAndFeelPreferences;
import com.talnoro.preferences.WorkspacePreferences;

import java.awt.Color;
import java.awt.Font;

import javax.swing.text.AttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Factory for Styles and StyleContextes for use inside LogPanel
 */
public class LogStyleFactory {

	private static LogStyleFactory m_factory;
	
	private LogStyleFactory(){
		
	}
	
	/**
	 * Created lazily on first call and shared from then on.
	 */
	public static LogStyleFactory getInstance(){
		if(m_factory == null){
			m_factory = new LogStyleFactory();
		}
		return m_factory;
	}
	
	/**
	 * The default text style for the console
	 */
	public StyleContext createDefaultStyle(){
		// Each call returns a new StyleContext, so documents never share one.
		return new DefaultLogStyle();
	}
	
	/**
	 * The text style for an error message, i.e. the message is a failure
	 */
	public StyleContext createErrorStyle(){
		return new ErrorLogStyle();
	}
	
	/**
	 * The text style for an message that is not an error, i.e. the message is a successful output
	 */
	public StyleContext createSuccessStyle(){
		return new SuccessLogStyle();
	}

	/**
	 * create a pure, non-inherited style for the doc
	 * @param doc
	 * @param styleID
	 * @param foreground
	 * @param background
	 * @param fontFamily
	 * @param fontSize
	 */
	public void createStyleForDocument(StyledDocument doc, String styleID, Color foreground, Color background, String fontFamily, int fontSize){
	
		// A null parent means the style inherits nothing; only the four attributes set here apply.
		Style s = doc.addStyle(styleID, null /* null parent will create a pure, non-inherited style */);
		
		StyleConstants.setForeground(s, foreground);
		StyleConstants.setBackground(s, background);
		StyleConstants.setFontFamily(s, fontFamily);
		StyleConstants.setFontSize(s, fontSize);
		
	}
	
	/**
	 * Style class used to define the main text 
	 */
	private static class DefaultLogStyle extends StyleContext{
		private static final long serialVersionUID = 1L;

		@Override
		public Font getFont(AttributeSet attr){
			return new Font(LookAndFeelPreferences.getMonospacedFontPref(), Font.PLAIN, 12);
		}
		
		@Override
		public Color getForeground(AttributeSet attr){
			
			// Read on every call, so a changed colour preference shows the next time the text is
			// rendered.
			return WorkspacePreferences.getInstance().getColourPreference("Workspace.consoleInfoColor", Color.BLUE);
		
		}
		
		@Override
		public Color getBackground(AttributeSet attr){
			return Color.WHITE;
		}
	}


	/**
	 * Class that simply changes the foreground of
	 * {@link DefaultLogStyle} to the error colour.
	 * <p>
	 * Done like this so that any extra embellishments also carry
	 *       into the error version
	 */

	private static class ErrorLogStyle extends DefaultLogStyle{
		private static final long serialVersionUID = 1L;

		@Override
		public Color getForeground(AttributeSet attr){
			return WorkspacePreferences.getInstance().getColourPreference("Workspace.consoleErrorColor", Color.RED);
		}

	}

	private static class SuccessLogStyle extends DefaultLogStyle{
		private static final long serialVersionUID = 1L;

		@Override
		public Color getForeground(AttributeSet attr){
			return WorkspacePreferences.getInstance().getColourPreference("Workspace.consoleSuccessColor", Color.GREEN.darker());
		}

	}
}
