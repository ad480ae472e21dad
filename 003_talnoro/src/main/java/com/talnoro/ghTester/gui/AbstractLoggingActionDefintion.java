/*
 * Persists and describes a logging flow action whose settings live in a lazily created
 * LoggingActionProperties supplied by the subclass. Saving writes the message, output file, append
 * and flush settings under four keys, and restoring reads them back with defaults. Tag names come
 * from the message and the file name, while the technical description comes from the message
 * alone.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLoggingActionDefintion extends ActionDefinition {
	
    private static final long serialVersionUID = -2893347070517630029L;
    
    private static final String LOGGING_MESSAGE = "loggingMessage"; // nls exception //$NON-NLS-1$
    
    protected static final String OUTPUT_FILE = "outputFile"; // nls exception
    protected static final String APPEND = "append"; // nls exception
    protected static final String FLUSH = "flush"; // nls exception
    
    private LoggingActionProperties m_properites;
	
	public AbstractLoggingActionDefintion(Project project) {
		super(project);
	}

    @Override
    public String getGroupName() {
        return GROUP_NAME_FLOW;
    }      
      
    @Override
    protected void saveActionState(Config config) {
        config.set(LOGGING_MESSAGE, getProperties().getOutputMessage());
        config.set(OUTPUT_FILE, getProperties().getOutputFilename());
        config.set(APPEND, getProperties().isAppendToFile());
        config.set(FLUSH, getProperties().isFlush());
    }

    @Override
	protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
        // Missing keys fall back to an empty message and file name, with append and flush both
        // switched on.
        getProperties().setOutputMessage(config.getString(LOGGING_MESSAGE, ""));
        getProperties().setOutputFilename(config.getString(OUTPUT_FILE,""));
        getProperties().setAppendToFile(config.getBoolean(APPEND, true));
        getProperties().setFlush(config.getBoolean(FLUSH, true));
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }
    
    /**
     * Created on first access through the subclass factory, so save, restore, tag extraction and
     * description all share one instance after that.
     */
    public LoggingActionProperties getProperties() {
        if (m_properites == null) {
            m_properites = createLoggingActionProperties();
        }
        return m_properites;
    }
    
    protected abstract LoggingActionProperties createLoggingActionProperties();
    
    @Override
    public String[] getTags(boolean includeStoreActions) {
        List<String> tags = new ArrayList<String>();
        LoggingActionProperties props = getProperties();
        // Tag names from the message and then from the file name are collected into one list, in
        // that order.
        TagUtils.extractTagNames(props.getOutputMessage(), tags);
        TagUtils.extractTagNames(props.getOutputFilename(), tags);
        return tags.toArray(new String[0]);
    }
    
    @Override
    public String getTechnicalDescription() {
    	return generateTechnicalDescription();
    }

    @Override
    public String generateTechnicalDescription() {
    	// Uses the first non-blank line of the message; when no such line is found the call
    	// returns null and the no-message text is shown instead.
    	String nonBlankLine = StringUtils.getNonBlankLine(getProperties().getOutputMessage(), 0);
        if (nonBlankLine == null){
        	return GHMessages.AbstractLoggingActionDefintion_noMessage;
        }else{
        	return nonBlankLine;
        }
    }
}
