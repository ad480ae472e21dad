/*
 * A JavaScript editor that checks script text against the tags of a TagDataStore in two ways.
 * First, JSHint reads a temporary .jshintrc file that declares "tags", the registered functions
 * and every tag name as predefined; the file is rewritten whenever the store reports a change.
 * Second, a parser walks the JavaScript AST for variables initialised from tags["..."] and adds a
 * "not defined" notice for each name missing from a set that setText rebuilds from the store.
 * insertTag writes the same tags["..."] form that this check reads, and subclasses supply the
 * right-click menu.
 */
package com.talnoro.ghTester.gui.decision;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnoro.common.laf.LookAndFeelPreferences;
import com.talnoro.ghTester.expressions.Function;
import com.talnoro.ghTester.expressions.FunctionExtensionPointRegistry;
import com.talnoro.ghTester.runtime.actions.script.ScriptUtils;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreEvent;
import com.talnoro.tags.TagDataStoreListener;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.PopupAdapter;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;
import javax.swing.text.BadLocationException;

import org.fife.rsta.ac.js.JavaScriptLanguageSupport;
import org.fife.rsta.ac.js.JavaScriptParser;
import org.fife.rsta.ac.js.JsErrorParser;
import org.fife.ui.rsyntaxtextarea.RSyntaxDocument;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.parser.AbstractParser;
import org.fife.ui.rsyntaxtextarea.parser.DefaultParseResult;
import org.fife.ui.rsyntaxtextarea.parser.DefaultParserNotice;
import org.fife.ui.rsyntaxtextarea.parser.ParseResult;
import org.fife.ui.rsyntaxtextarea.parser.ParserNotice;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.ElementGet;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.NodeVisitor;
import org.mozilla.javascript.ast.StringLiteral;
import org.mozilla.javascript.ast.VariableInitializer;

/**
 * A JavaScript {@link RSyntaxTextArea} that knows the tags of a
 * {@link TagDataStore} and flags references to undefined tags.
 */
public abstract class ScriptableTagAwareSyntaxTextArea extends RSyntaxTextArea implements TagDataStoreListener {

	protected final TagDataStore m_tagDataStore;
	private final JavaScriptParser m_javaScriptParser;
	/**
	 * Created during field initialisation, before the constructor body hands it to the language
	 * support, so the file exists when JSHint first reads it.
	 */
	private final java.io.File m_jsHintRCFile = createJsHintRCFile();
	private final RSyntaxDocument m_document;

	/**
	 * Null until the first setText, and while null every recorded tag reference is flagged. Each
	 * tag name N contributes tags["N"], tags.N and N.
	 */
	private Set<String> m_tagNameVariables;
	
	private static class TagNameVariablesVisitor implements NodeVisitor{
		
		private final Map<Integer, String> lineNumbersAndTagNameVariables = new HashMap<Integer, String>();

		@Override
		public boolean visit(AstNode node) {
			// Records statements such as var x = tags["host"] as the text tags["host"], keyed by
			// line. Only string-literal subscripts on a target named exactly tags are kept, so
			// tags.host and tags[key] are not recorded.
			if (node instanceof VariableInitializer) {
				VariableInitializer astNode = (VariableInitializer) node;
				AstNode initalizer = astNode.getInitializer();
				if(initalizer instanceof ElementGet){
					ElementGet elementInitalizer = (ElementGet) initalizer;
					AstNode element = elementInitalizer.getElement();
					if(element instanceof StringLiteral){
						StringLiteral stringElement = (StringLiteral) element;
						// The target is cast to Name only after a type check.
						AstNode target = elementInitalizer.getTarget();
						if(target instanceof Name && ((Name) target).getIdentifier().equals("tags")){
							lineNumbersAndTagNameVariables.put(target.getLineno(), Name.class.cast(target).getIdentifier() + "[\"" + stringElement.getValue() + "\"]");
						}
					}
				}
			}
			// Returning true continues into child nodes, so initialisers nested inside functions
			// are also found.
			return true;
		}
		
		private Map<Integer, String> getLineNumbersAndTagNameVariables(){
			return lineNumbersAndTagNameVariables;
		}
	}
	
	private class UndefinedTagNameNotificationParser extends AbstractParser {

		@Override
		public ParseResult parse(RSyntaxDocument doc, String style) {
			// Parsing the document first makes getAstRoot reflect the current text rather than an
			// earlier parse.
			m_javaScriptParser.parse(doc, style);
			ParseResult parseResult = new DefaultParseResult(this);
			
			AstRoot astRoot = m_javaScriptParser.getAstRoot();
			TagNameVariablesVisitor astVisitor = new TagNameVariablesVisitor();
			astRoot.visit(astVisitor);
							
			List<ParserNotice> notices = parseResult.getNotices();										
			
			for(Map.Entry<Integer, String> mapEntry : astVisitor.getLineNumbersAndTagNameVariables().entrySet()){
				int lineNumber = mapEntry.getKey();
				String tagName = mapEntry.getValue();
				
				boolean foundTagName = false;
				if (m_tagNameVariables != null) {
					boolean isDefinedTagName = m_tagNameVariables.contains(tagName);
					if (isDefinedTagName) {
						foundTagName = true;
					} else if (tagName.startsWith("tags[\"DATAMODEL/")){
						foundTagName = true;
					}
				}
				
				if(!foundTagName){
					notices.add(new DefaultParserNotice(this, tagName + " not defined", lineNumber));
				}
			}
					
			return parseResult;
		}
	}

	public ScriptableTagAwareSyntaxTextArea(TagDataStore tagDataStore) {
		setFont(LookAndFeelPreferences.getMonospaceFont());
		ToolTipManager.sharedInstance().registerComponent(this);
		m_tagDataStore = tagDataStore;
		super.setLineWrap(false);

		// Load up highlighters and parsers
		JavaScriptLanguageSupport javaScriptLanguageSupport = new JavaScriptLanguageSupport();
		// JSHint is the error parser, so the .jshintrc written below controls which names it
		// reports.
		javaScriptLanguageSupport.setErrorParser(JsErrorParser.JSHINT);
		javaScriptLanguageSupport.setLanguageVersion(org.mozilla.javascript.Context.VERSION_1_5);
		javaScriptLanguageSupport.install(this);
		m_javaScriptParser = javaScriptLanguageSupport.getParser(this);
		// The JSHint config is the parser's .jshintrc file, and is refreshed in tagDataChanged.
		javaScriptLanguageSupport.setDefaultJsHintRCFile(m_jsHintRCFile);
		String jsHintConfig = getJSHintConfigString();
		setJsHintConfig(jsHintConfig);
		
		// A fresh JavaScript-style document replaces the default one, and the undefined-tag parser
		// is added after it so that parser runs on this document.
		m_document = new RSyntaxDocument(RSyntaxTextArea.SYNTAX_STYLE_JAVASCRIPT);
		this.setDocument(m_document);		
		super.addParser(new UndefinedTagNameNotificationParser());		

		this.addMouseListener(new PopupAdapter() {

			@Override protected void popupPressed(MouseEvent e) {
				launchRightClickMenu(e.getComponent(), e.getPoint());
			}
		});
		// Registered last, so tagDataChanged is not called before the parser and the config file
		// are set up.
		m_tagDataStore.addTagDataStoreListener(this);
	}

	@Override
	public void setText(String p_value) {
		super.setText(p_value);
		// Rebuilds the accepted-name set after every setText because the undefined-tag check reads
		// it; tagDataChanged does not rebuild this set.
		this.setTagNameVariables();
	}
	
	@Override
	public void tagDataChanged(TagDataStoreEvent event) {
		// Rewrites the .jshintrc so that added or removed tag names change JSHint's predefined
		// names.
		String jsHintConfig = getJSHintConfigString();
		setJsHintConfig(jsHintConfig);
	}

	private void setJsHintConfig(String jsHintConfig) {
		try {
			java.nio.file.Files.write(m_jsHintRCFile.toPath(), jsHintConfig.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		} catch (java.io.IOException e) {
			// A failed write surfaces as an unchecked exception; when this happens in the
			// constructor, construction fails.
			throw new java.io.UncheckedIOException(e);
		}
	}

	private static java.io.File createJsHintRCFile() {
		try {
			java.io.File file = java.io.File.createTempFile("jshint", ".jshintrc");
			// The temporary file is removed when the JVM exits.
			file.deleteOnExit();
			return file;
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	private String getJSHintConfigString(){
		ObjectMapper mapper = new ObjectMapper();
		
		Map<String, Object> jsHintConfig = new HashMap<String, Object>();
		// undef makes JSHint report undeclared names, and sub accepts bracket access such as
		// tags["x"]; predef then lists the names treated as declared.
		jsHintConfig.put("undef", true);			
		jsHintConfig.put("sub", true);
							
		List<String> definedFunctionAndTagNames = new ArrayList<String>();
		definedFunctionAndTagNames.add("tags");		
		for(Function function : FunctionExtensionPointRegistry.getInstance().getFunctions()){
			// Only functions with a non-blank display name are predefined, and they are listed by
			// getName rather than by their display name.
			if (!StringUtils.isBlankOrNull(function.getDisplayName())) {		
				definedFunctionAndTagNames.add(function.getName());
			}
		}		
		definedFunctionAndTagNames.addAll(m_tagDataStore.getNames());		
		jsHintConfig.put("predef", definedFunctionAndTagNames);
		
		try {
			return mapper.writeValueAsString(jsHintConfig);
		}catch (JsonProcessingException e) {
			LoggerFactory.getLogger(ScriptableTagAwareSyntaxTextArea.class.getName()).log(Level.ERROR, e, null);
		}
		
		// Reached only if Jackson fails to serialise the map; the error is logged first.
		return null;
	}
	
	private void setTagNameVariables(){
		Set<String> tagNames = m_tagDataStore.getNames();						
		m_tagNameVariables = new HashSet<String>();
		for(String tagName : tagNames){
			m_tagNameVariables.add("tags[\"" + tagName + "\"]");
			m_tagNameVariables.add("tags." + tagName);
			m_tagNameVariables.add(tagName);
		}
	}	

	public void launchRightClickMenu(Component component, Point point) {
		JPopupMenu popup = this.createRightClickMenu();
		// A subclass can return null to show no menu.
		if (popup != null) {
			popup.show(component, point.x, point.y);
		}

	}

	public abstract JPopupMenu createRightClickMenu();
	
	/**
	 * Insert the provided text at the caret position. If there is text selected
	 * then it will be removed first.
	 * 
	 * @param text
	 *            custom text to add to the UI.
	 */
	public void insertText(String text) {
		try {
			// Removing the selection first makes the inserted text replace it.
			removeSelection();
			RSyntaxDocument document = (RSyntaxDocument) this.getDocument();
			document.insertString(getCaretPosition(), text, null);
		} catch (BadLocationException e) {
			// The error is logged and the insert is dropped instead of being thrown.
			LoggerFactory.getLogger(ScriptableTagAwareSyntaxTextArea.class.getName()).log(Level.ERROR, e, null);
		}
	}

	private void removeSelection() throws BadLocationException {
		int selectionStart = this.getSelectionStart();
		int selectionEnd = this.getSelectionEnd();

		if (selectionStart != selectionEnd) {
			this.getDocument().remove(selectionStart, selectionEnd - selectionStart);
		}
	}

	/**
	 * Insert the provided tag at the caret position. If there is text selected
	 * then it will be removed first.
	 * 
	 * @param tagName
	 *            the name of the tag to add to the UI.
	 */
	public void insertTag(String tagName) {
		// The name is escaped and then wrapped in the tags["..."] form that the undefined-tag
		// parser recognises.
		insertText("tags[\"" + ScriptUtils.escapeTagName(tagName) + "\"]");
	}
}
