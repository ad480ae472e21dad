/*
 * Holds the settings for monitoring one log file: where to find it, how to split it into entries,
 * how to read timestamps and correlation IDs, its encoding, rollover handling and default regex
 * actions. The class and getter annotations describe a tabbed editor built from the getter/setter
 * pairs, and the nested Lang classes supply its labels. saveState and restoreState write and read
 * the same fields as attributes and child elements of a Config. To find the file, getFileObject
 * resolves tags in the path and file pattern. It then connects over SFTP when the environment
 * binds the component to a non-local host whose ssh role has an identity, or uses the local file
 * system otherwise, and picks the newest matching direct child. fetchSample uses that lookup to
 * return the start of the file, decoded with the chosen encoding, as sample text for the regex
 * fields.
 */
package com.talnoro.ghTester.filemonitor.config;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.config.ConfigUtils;
import com.talnoro.config.XMLObject;
import com.talnoro.ghTester.architectureschool.model.HostMachineEditableResource;
import com.talnoro.ghTester.architectureschool.role.model.Role;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponent;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.filemonitor.config.action.RegexBean;
import com.talnoro.ghTester.filemonitor.config.gap.SameAsLast;
import com.talnoro.ghTester.filemonitor.config.missing.NoCorrelation;
import com.talnoro.ghTester.filemonitor.config.missing.NoTimestamp;
import com.talnoro.ghTester.filemonitor.config.missing.correlation.Exclude;
import com.talnoro.ghTester.filemonitor.io.file.Remoting;
import com.talnoro.ghTester.filemonitor.io.file.Rollover;
import com.talnoro.ghTester.filemonitor.io.file.remoting.CredentialsBean;
import com.talnoro.ghTester.filemonitor.io.file.remoting.LocalFileSystemBean;
import com.talnoro.ghTester.filemonitor.io.file.remoting.SftpBean;
import com.talnoro.ghTester.filemonitor.io.file.rollover.ShrinkBean;
import com.talnoro.ghTester.filemonitor.nio.charset.CharsetIterable;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.identity.IdentityEditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.identity.SshSettings;
import com.talnoro.identity.UserSettings;
import com.talnoro.swing.jregex.JRegexTextField;
import com.talnoro.swing.jregex.SampleProvider;
import com.talnoro.swing.ui.UI;
import com.talnoro.swing.ui.UIChoice;
import com.talnoro.swing.ui.UIComponent;
import com.talnoro.swing.ui.UIComponents;
import com.talnoro.swing.ui.UILayout;
import com.talnoro.swing.ui.UIRef;
import com.talnoro.swing.ui.UITable;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagReplacer;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.TagAwareTextField;
import com.talnoro.utils.StringUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTextField;

import org.apache.commons.vfs2.FileContent;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSelectInfo;
import org.apache.commons.vfs2.FileSelector;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.VFS;

/**
 * The layout tree starts at the unnamed root, which holds component 0: tabs for Location, Format,
 * the actions table and Advanced. Each string id is referenced by a UIRef, and each property name
 * matches a getter/setter pair. Renaming a getter or an id therefore means updating these
 * references as well.
 */
@UIComponents({
    @UIComponent(refs = { @UIRef(id = "0")  }),
    @UIComponent(id = "0", layout = UILayout.TABS, refs = {
                    @UIRef(id = "1", lang = LogFileBean.Location_Lang.class),
                    @UIRef(id = "2", lang = LogFileBean.Format_Lang.class),
                    @UIRef(property = "DefaultActions"),
                    @UIRef(id = "4", lang = LogFileBean.Advanced_Lang.class) }),    
    @UIComponent(id = "1", refs = { @UIRef(property = "Path"),
                                    @UIRef(property = "File"),
                                    @UIRef(id = "1.5", lang = LogFileBean.Options_Lang.class) }),

    @UIComponent(id = "1.5", refs = { @UIRef(property = "WildcardMatch"),
                                      @UIRef(property = "LastModifiedMatch") }),                                
    @UIComponent(id = "2", refs = { @UIRef(id = "2.1", lang = LogFileBean.EntryFormat_Lang.class),
                                    @UIRef(id = "2.2", lang = LogFileBean.Timestamp_Lang.class),
                                    @UIRef(id = "2.3", lang = LogFileBean.TechCorrelation_Lang.class) }),

    @UIComponent(id = "2.1", refs = { @UIRef(property = "Entry"),
                                      @UIRef(property = "EntryGap") }),
                                      
    @UIComponent(id = "2.2", refs = { @UIRef(property = "TimestampRegex"),                                      
                                      @UIRef(property = "TimestampParseFormat"),
                                      @UIRef(property = "TimestampOffset"),
                                      @UIRef(property = "TimestampMissing") }),
                                      
    @UIComponent(id = "2.3", refs = { @UIRef(property = "CorrelationRegex"),                                      
                                      @UIRef(property = "CorrelationMissing") }),

    @UIComponent(id = "4", refs = { @UIRef(id = "4.1", lang = LogFileBean.CharSet_Lang.class),                                    
                                    @UIRef(property = "Rollover") }),
                                    
    @UIComponent(id = "4.1", refs = { @UIRef(property = "Encoding") })                                    
})
public final class LogFileBean extends AbstractBean<LogFileResource> implements SampleProvider, XMLObject  {
	// fetchSample logs read failures here at WARNING.
	private static final Logger log = LoggerFactory.getLogger(LogFileBean.class.getName());

	// XML attribute names written by saveState and read by restoreState; changing one stops
	// configurations saved earlier from restoring that field.
	private static final String ATTRIBUTE_ENCODING = "encoding";
	private static final String ATTRIBUTE_ENTRY_REGEX = "entryRegex";
	private static final String ATTRIBUTE_FILE = "file";
	private static final String ATTRIBUTE_LAST_MODIFIED = "lastModified";
	private static final String ATTRIBUTE_PATH = "path";
	private static final String ATTRIBUTE_TIME_FORMAT = "timeFormat";
	private static final String ATTRIBUTE_TIME_OFFSET = "timeOffset";
	private static final String ATTRIBUTE_TIME_REGEX = "timeRegex";
	private static final String ATTRIBUTE_TX_REGEX = "txRegex";
	private static final String ATTRIBUTE_WILDCARD = "wildcard";
	
	// Child element names for the nested beans; Match names each action item inside the Actions
	// element.
	private static final String ELEMENT_ACTIONS = "Actions";
	private static final String ELEMENT_ENTRY_GAP = "EntryGap";
	private static final String ELEMENT_MATCH = "Match";
	private static final String ELEMENT_ROLLOVER = "Rollover";
    private static final String ELEMENT_TIME_MISSING = "TimeMissing";
    private static final String ELEMENT_TX_MISSING = "TxMissing";
    
    // Default regex actions, edited as a table; setDefaultActions turns null into an empty list,
    // so that setter never leaves this null.
    private List<RegexBean> actions = new LinkedList<RegexBean>();
    private NoCorrelation correlationMissing = new Exclude();
    private String correlationRegex = "\\Job-\\d+";
    // Defaults to the JVM's file.encoding system property, so a new bean decodes samples with the
    // platform default charset.
    private String encoding = System.getProperty("file.encoding");
    private Gap entryGap = new SameAsLast();
    // Lazy match up to the first newline, so by default each line is one entry.
    private String entryRegex = ".*?\\n";
    // Wildcard pattern compared with the base names of the files directly inside path; tags are
    // resolved first.
    private String file = "*.log";
    private boolean lastModifiedMatch = true;
    // Directory searched for the log file; it may contain tags, which getFileObject resolves
    // before connecting.
    private String path = "c:\\domain\\deployment\\";
    private Rollover rollover = new ShrinkBean();
    private NoTimestamp timestampMissing = new com.talnoro.ghTester.filemonitor.config.missing.time.SameAsLast();
    private String timestampOffset = "+00:00:00.000";
    private String timestampParseFormat = "EEE, d MMM yyyy HH:mm:ss Z";
    // The default regex matches the shape the default parse format reads: a weekday word, a comma,
    // a day number, a month word, a four-digit year, an HH:mm:ss time and a signed four-digit
    // zone.
    private String timestampRegex = "\\w+, \\d+ \\w+ \\d{4} \\d{2}:\\d{2}:\\d{2} [+-]\\d{4}";
    private boolean wildcardMatch = true;
    
    // The resource supplies the tag data store, the project and the logical component that the
    // file lookup uses.
    public LogFileBean(LogFileResource resource) {
        super(resource);
    }

    // Returns the start of the newest matching log file as text, or a message in its place; no
    // exception escapes. Example: a 25,000-byte file yields its first 10,000 bytes decoded with
    // getEncoding(), and a 300-byte file yields all 300 bytes.
    public String fetchSample() {
    	try {
    		// Uses the project's current environment, so a file on a remote host bound there is
    		// read over SFTP.
    		FileObject file = getFileObject(getEditableResource().getTagDataStore(), getEditableResource().getProject().getEnvironmentRegistry().getEnvironment());        	
        	if (file == null) {
        		// Returns a message string rather than null so the caller can display it directly.
        		return GHMessages.LogFileBean_noLogFileFound;
        	}
        	
			FileContent fc = file.getContent();
			try {
			// Caps the sample at 10,000 bytes. For an empty file the buffer has length 0, the
			// first read asks for 0 bytes and returns 0, and the result is an empty string.
			int size = Math.min((int)fc.getSize(), 10000);
			
			byte[] buffer = new byte[size];
			InputStream is = file.getContent().getInputStream();
			
			// A single read may return fewer bytes than requested, so keep reading until the buffer is full.
			int read = 0;
			int readAll = 0;
			// The loop ends at end of stream (-1) or once the buffer is full, because a request
			// for zero bytes returns 0.
			while ((read = is.read(buffer, readAll, size - readAll)) > 0) {
				readAll += read;
			}
			// Decodes only the bytes actually read, so a stream shorter than the size reported by
			// getSize() leaves no trailing zero bytes in the text. An unknown encoding name throws
			// here and is turned into the message below.
			return new String(buffer, 0, readAll, getEncoding());
			} finally {
				// Closing the content also closes its open input stream.
				fc.close();
			}
		} catch (Exception e) {
			// The failure text is both logged and returned as the sample, so the editor shows why
			// no sample is available.
			String message = MessageFormat.format(GHMessages.LogFileBean_noLogFileDisplayed, e.getMessage());
			log.log(Level.WARNING, e, message, new Object[0]);
			return message;
		}		
    }
    
    // Fills the given bean for the host from the identity of the first role named role, returning
    // the bean or null. A USER identity supplies username and password for any bean type. An SSH
    // identity applies only to an SftpBean and supplies the username, the tag-resolved private key
    // file and the passphrase. It returns null when no role matches, when an SSH identity meets a
    // non-SFTP bean, or for any other identity type.
    private CredentialsBean fillRemoteBean(HostMachineEditableResource host, String role, CredentialsBean remoting, TagReplacer tagSupport) {
		String id = null;
		List<Role> roles = host.getRoles();
		for (Role r : roles) {
			// First match wins; later roles with the same name are ignored.
			if (role.equals(r.getName())) {
				id = r.getIdentity();
				break;
			}
		}

		if (id != null) {
			// Set before the identity type is checked, so the bean carries the hostname even when
			// null is returned.
			remoting.setHostname(host.getName());

			// The role's identity ID must name an IdentityEditableResource in the application
			// model, or this cast fails.
			IdentityEditableResource credentials = (IdentityEditableResource) getEditableResource(id);
			switch (credentials.getIdentityResource().getType()) {
			case USER:
				UserSettings userSettings = credentials.getIdentityResource().getUserSettings();
				remoting.setUsername(userSettings.getUsername());
				remoting.setPassword(userSettings.getPassword());
				return remoting;
			case SSH:
				if (remoting instanceof SftpBean) {
					SftpBean sftp = (SftpBean) remoting;
					SshSettings sshSettings = credentials.getIdentityResource().getSshSettings();
					sftp.setUsername(sshSettings.getUsername());
					// The key path may contain tags; the processed result is converted to a String
					// to build the File.
					sftp.setPrivateKey(new File(String.valueOf(tagSupport.processTaggedString(sshSettings.getPrivateKeyPath()))));
					sftp.setPassphase(sshSettings.getPassphrase());
					return remoting;
				}
				break;
			default:
				break;
			}
		}
		return null;
	}

    // Writes every setting into config and returns the same object. The attribute keys and element
    // names must match restoreState. The match flags are stored as booleans, and the nested beans
    // go through ConfigUtils.
    public Config saveState(Config config) {
        config.set(ATTRIBUTE_PATH, path);
        config.set(ATTRIBUTE_FILE, file);
        config.set(ATTRIBUTE_LAST_MODIFIED, lastModifiedMatch);
        config.set(ATTRIBUTE_WILDCARD, wildcardMatch);
        
        config.set(ATTRIBUTE_ENTRY_REGEX, entryRegex);
        
        config.set(ATTRIBUTE_TIME_REGEX, timestampRegex);
        config.set(ATTRIBUTE_TIME_FORMAT, timestampParseFormat);
        config.set(ATTRIBUTE_TIME_OFFSET, timestampOffset);
        
        config.set(ATTRIBUTE_TX_REGEX, correlationRegex);
        
        config.set(ATTRIBUTE_ENCODING, encoding);
        
        ConfigUtils.save(config, ELEMENT_TIME_MISSING,  timestampMissing);
        ConfigUtils.save(config, ELEMENT_TX_MISSING, correlationMissing);
        ConfigUtils.save(config, ELEMENT_ROLLOVER,   rollover);
        ConfigUtils.save(config, ELEMENT_ENTRY_GAP,  entryGap);
        // The whole list is saved under a single Actions element, with one Match element for each
        // action.
        ConfigUtils.save(config, ELEMENT_ACTIONS, ELEMENT_MATCH, actions);
        
        return config;
    }

    @UI(lang = CorrelationMissing_Lang.class)
    public NoCorrelation getCorrelationMissing() {
        return correlationMissing;
    }
    
    @UI(lang = CorrelationRegex_Lang.class, decorate = JRegexTextField.class)
    public String getCorrelationRegex() {
        return correlationRegex;
    }

    @UI(lang = DefaultActions_Lang.class)
    @UITable(RegexBean.class)
    public List<RegexBean> getDefaultActions() {
		return actions;
	}

	private EditableResource getEditableResource(String id) {
		return getProject().getApplicationModel().getEditableResource(id);
	}
	
    // Choices come from CharsetIterable; fetchSample passes this name to the String constructor,
    // so an unknown name makes fetchSample return its error message.
    @UI(lang = Encoding_Lang.class)
    @UIChoice(CharsetIterable.class)
    public String getEncoding() {
        return encoding;
    }

    // Alias for entryRegex, shown as a plain text field; the layout uses the Entry property, and
    // setEntry writes the same field.
    @UI(lang = Entry_Lang.class, bind = JTextField.class, decorate = JRegexTextField.class)
    public String getEntry() {
        return getEntryRegex();
    }

    @UI(lang = EntryGap_Lang.class)
    public Gap getEntryGap() {
        return entryGap;
    }

    @UI(lang = EntryRegex_Lang.class, decorate = JRegexTextField.class)
    public String getEntryRegex() {
        return entryRegex;
    }

    // Tag-aware field; getFileObject resolves its tags before matching file names.
    @UI(lang = File_Lang.class, bind = TagAwareTextField.class, decorate = ScrollingTagAwareTextField.class)
    public String getFile() {
        return file;
    }
    
    /**
     * Finds the most recently modified log file matching the configured path and file pattern.
     * @param resolver the tag data store used to resolve tags in the path and file
     * @param environment the environment used to find a remote host, may be null
     *
     * @return the most recently modified matching file, or null if none matches
     * @throws ConfigException
     * @throws IOException
     */
	public FileObject getFileObject(final TagDataStore resolver, Environment environment) throws ConfigException, IOException {
    	// Path and file are resolved with the same replacer, so both see the same tag values.
    	TagReplacer replacer = new TagDataStoreTagReplacer(resolver);
    	
    	final String resolvedPath = String.valueOf(replacer.processTaggedString(getPath()));
    	final String resolvedFile = String.valueOf(replacer.processTaggedString(getFile()));
    	
    	// Opens the directory on the chosen file system, SFTP or local; connection problems
    	// surface here as a FileSystemException.
    	FileObject parent = getFileObject(environment, resolvedPath, replacer);

    	FileObject[] children = parent.findFiles(new FileSelector() {
					public boolean includeFile(FileSelectInfo info)
							throws Exception {
						try {
							// Need to check the type of the file, as findFiles may return the folder.
							if (!info.getFile().getType().equals(FileType.FOLDER)) {
								// Compared with the base name only, not the full path.
								boolean match = StringUtils.wildcardMatch(resolvedFile == null ? "*" : resolvedFile, info.getFile().getName().getBaseName());
								if (match) {
									return true;
								}
							}
							return false;
						} catch (RuntimeException re) {
							// Include the file when the match cannot be evaluated.
							return true;
						}
					}

					public boolean traverseDescendents(FileSelectInfo info)
							throws Exception {
						// Depth 0 is the directory itself; returning false below it limits the
						// search to direct children, so files in subfolders are never considered.
						if (info.getDepth() == 0) {
							return true;
						}
						return false;
					}
		});

    	// Keeps the newest file; because the test is strictly greater, a tie keeps the file found
    	// earlier. Example: a.log at 100 and b.log and c.log both at 250 give b.log. An empty
    	// array leaves file null, which fetchSample reports as no log file found.
    	FileObject file = null;
    	if (children != null) {
			long lastModified = Long.MIN_VALUE;
	    	for (FileObject current : children) {
	    		long _lastModified = current.getContent().getLastModifiedTime();
	    		if (_lastModified > lastModified) {
	    			lastModified = _lastModified;
	    			file = current;
	    		}
	    	}
			return file;
    	}
		// Reached only when findFiles returned null.
		if (resolvedFile == null) {
			throw new FileNotFoundException(MessageFormat.format(GHMessages.LogFileBean_unableToAccessFiles, resolvedPath));
		}
		throw new FileNotFoundException(MessageFormat.format(GHMessages.LogFileBean_unableToAccessFilesMatchingPattern, resolvedFile, resolvedPath));
    }
    
    // Connects to parentPath through the remoting chosen for the environment.
    private FileObject getFileObject(Environment environment, String parentPath, TagReplacer tagSupport) throws FileSystemException {
        Remoting remoting = getRemoting(environment, tagSupport);
        FileObject fo = VFS.getManager().resolveFile(remoting.getConnectionPath(parentPath), remoting.getOptions());
        // Runs only after resolveFile returns, because a FileSystemException skips it.
        remoting.connectedOK(); // Remember successful connection
        return fo;
    }
    
    // The cast requires the resource's logical component to be a LogicalComponent; getRemoting
    // treats null as local.
    private LogicalComponent getLogicalComponent() {
		return (LogicalComponent) getEditableResource().getLogicalComponent();
	}

    @UI(lang = Path_Lang.class, bind = TagAwareTextField.class, decorate = ScrollingTagAwareTextField.class)
    public String getPath() {
        return path;
    }
    
    private Project getProject() {
    	return getEditableResource().getProject();
    }
    
	// Maps the logical component to the host it is bound to in the environment. A bound item that
	// is a host machine resource is used directly; any other bound item is replaced by its host
	// from the network model. Returns null when there is no binding, or when the host's name is
	// localhost in any letter case, so the local file system is used.
	private HostMachineEditableResource getRemoteHost(LogicalComponent logical, Environment environment) {
		String physical = environment.getBinding(logical.getID());
		if (physical != null) {
			if (! "host_machine_resource".equals(getProject().getApplicationModel().getItemType(physical))) {
				physical = getProject().getNetworkModel().getHostForPhysicalResource(physical);
			}
			HostMachineEditableResource host = (HostMachineEditableResource) getEditableResource(physical);
			if (! "localhost".equalsIgnoreCase(host.getName())) {
				return host;
			}
		}
		
		return null;
	}
    
    // Returns an SftpBean only when there is a logical component, an environment, a bound
    // non-local host and a usable identity on that host's "ssh" role. Every other case falls back
    // to the local file system.
    private Remoting getRemoting(Environment environment, TagReplacer tagSupport) {
		LogicalComponent logicalComponent = getLogicalComponent();
		if (logicalComponent != null) {
			if (environment != null) {
				HostMachineEditableResource host = getRemoteHost(logicalComponent, environment);
				if (host != null) {
					Remoting remoting = fillRemoteBean(host, "ssh", new SftpBean(), tagSupport);
					if (remoting != null) {
						return remoting;
					}
				}
			}
		}
		return new LocalFileSystemBean();
	}

    @UI(lang = Rollover_Lang.class)
    public Rollover getRollover() {
        return rollover;
    }

    @UI(lang = TimestampMissing_Lang.class)
    public NoTimestamp getTimestampMissing() {
        return timestampMissing;
    }

    @UI(lang = TimestampOffset_Lang.class)
    public String getTimestampOffset() {
        return timestampOffset;
    }

    @UI(lang = TimestampParseFormat_Lang.class)
    public String getTimestampParseFormat() {
        return timestampParseFormat;
    }

    @UI(lang = TimestampRegex_Lang.class, decorate = JRegexTextField.class)
    public String getTimestampRegex() {
        return timestampRegex;
    }

    @UI(lang = LastModifiedMatch_Lang.class)
    public boolean isLastModifiedMatch() {
        return lastModifiedMatch;
    }

    @UI(lang = WildcardMatch_Lang.class)
	public boolean isWildcardMatch() {
		return wildcardMatch;
	}	

    public void setCorrelationMissing(NoCorrelation correlationMissing) {
        this.correlationMissing = correlationMissing;
    }

    public void setCorrelationRegex(String correlationRegex) {
        this.correlationRegex = correlationRegex;
    }

    // Null is replaced by an empty list, so getDefaultActions and saveState always receive a list
    // from this setter.
    public void setDefaultActions(List<RegexBean> actions) {
    	if (actions == null) {
    		actions = new LinkedList<RegexBean>();
    	}
		this.actions = actions;
	}

	public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    // Writes through to entryRegex, keeping the Entry and EntryRegex properties in step.
    public void setEntry(String regex) {
    	setEntryRegex(regex);
    }

    public void setEntryGap(Gap entryGap) {
        this.entryGap = entryGap;
    }

    public void setEntryRegex(String entryRegex) {
        this.entryRegex = entryRegex;
    }

    public void setFile(String file) {
        this.file = file;
    }

    // Reads each field back from the keys saveState wrote. The two booleans keep their current
    // values when their attribute is absent; the string fields take whatever getString returns for
    // a missing key.
    public void restoreState(Config config) {
        path = config.getString(ATTRIBUTE_PATH);
        file = config.getString(ATTRIBUTE_FILE);
        
        entryRegex = config.getString(ATTRIBUTE_ENTRY_REGEX);
        
        timestampRegex = config.getString(ATTRIBUTE_TIME_REGEX);
        timestampParseFormat = config.getString(ATTRIBUTE_TIME_FORMAT);
        timestampOffset = config.getString(ATTRIBUTE_TIME_OFFSET);
        
        correlationRegex = config.getString(ATTRIBUTE_TX_REGEX);
        
        encoding = config.getString(ATTRIBUTE_ENCODING);
        
        lastModifiedMatch = config.getBoolean(ATTRIBUTE_LAST_MODIFIED, lastModifiedMatch);
        wildcardMatch = config.getBoolean(ATTRIBUTE_WILDCARD, wildcardMatch);

        timestampMissing = ConfigUtils.load(NoTimestamp.class, config.getChild(ELEMENT_TIME_MISSING));
        correlationMissing = ConfigUtils.load(NoCorrelation.class, config.getChild(ELEMENT_TX_MISSING));
        rollover = ConfigUtils.load(Rollover.class, config.getChild(ELEMENT_ROLLOVER));
        entryGap = ConfigUtils.load(Gap.class, config.getChild(ELEMENT_ENTRY_GAP));
        // Loads into the existing list, so the actions field still refers to the same list object
        // after restoring.
        ConfigUtils.load(actions, RegexBean.class, config.getChild(ELEMENT_ACTIONS), ELEMENT_MATCH);
    }

    public void setLastModifiedMatch(boolean lastModified) {
        this.lastModifiedMatch = lastModified;
    }

    public void setPath(String path) {
        this.path = path;
    }
    
    public void setRollover(Rollover rollover) {
        this.rollover = rollover;
    }

	public void setTimestampMissing(NoTimestamp timestampMissing) {
        this.timestampMissing = timestampMissing;
    }

    public void setTimestampOffset(String timestampOffset) {
        this.timestampOffset = timestampOffset;
    }

    public void setTimestampParseFormat(String timestampParseFormat) {
        this.timestampParseFormat = timestampParseFormat;
    }

    public void setTimestampRegex(String timestampRegex) {
        this.timestampRegex = timestampRegex;
    }

    public void setWildcardMatch(boolean wildcard) {
		this.wildcardMatch = wildcard;
	}

	// Labels for the UIRef groups and UI properties named in the class annotations; each label()
	// returns a localized message.
	public static class Advanced_Lang extends UIRef.Lang {
        public String label() {
            return GHMessages.LogFileBean_advanced;
        }
    }

    public static class CharSet_Lang extends UIRef.Lang {
        public String label() {
            return GHMessages.LogFileBean_charSet;
        }
    }

    public static class CorrelationMissing_Lang extends UI.Lang {
        public String label() {
            return GHMessages.LogFileBean_threadUnresolved;
        }
    }
    
    // CorrelationRegex_Lang, EntryRegex_Lang and TimestampRegex_Lang return the same regex label;
    // the sections they sit in tell them apart.
    public static class CorrelationRegex_Lang extends UI.Lang {
        public String label() {
            return GHMessages.LogFileBean_regex;
        }
    }

    public static class DefaultActions_Lang extends UI.Lang {
    	@Override
        public String label() {
            return GHMessages.LogFileBean_actions;
        }
    }
    
    public static class Encoding_Lang extends UI.Lang {
        public String label() {
            return GHMessages.LogFileBean_fileEncoding;
        }
    }
    
    // Labels the entry-splitting group inside the Format tab.
    public static class EntryFormat_Lang extends UIRef.Lang {
        public String label() {
            return GHMessages.LogFileBean_entryformat;
        }
    }

    public static class EntryGap_Lang extends UI.Lang {
        public String label() {
            return GHMessages.LogFileBean_threatGaps;
        }
    }

    public static class EntryRegex_Lang extends UI.Lang {
        public String label() {
            return GHMessages.LogFileBean_regex;
        }
    }
    
    public static class Entry_Lang extends UI.Lang {
        public String label() {
            return GHMessages.LogFileBean_entity;
        }
    }
    
    public static class File_Lang extends UI.Lang {
        public String label() {
            return GHMessages.LogFileBean_file;
        }
    }
    
    public static class Format_Lang extends UIRef.Lang {
        public String label() {
            return GHMessages.LogFileBean_format;
        }
    }
    
    // Labels the lastModifiedMatch flag in the Location options group.
    public static class LastModifiedMatch_Lang extends UI.Lang {
    	@Override
        public String label() {
            return GHMessages.LogFileBean_withMultipleMachines;
        }
    }
    
    public static class Location_Lang extends UIRef.Lang {
        public String label() {
            return GHMessages.LogFileBean_location;
        }
    }

    public static class Options_Lang extends UIRef.Lang {
        public String label() {
            return GHMessages.LogFileBean_options;
        }
    }

    public static class Path_Lang extends UI.Lang {
        public String label() {
            return GHMessages.LogFileBean_path;
        }
    }
    
    public static class Rollover_Lang extends UI.Lang {
        public String label() {
            return GHMessages.LogFileBean_rollover;
        }
    }

    // Besides its label, this group also overrides tooltip() with an explanatory message.
    public static class TechCorrelation_Lang extends UIRef.Lang {
        public String label() {
            return GHMessages.LogFileBean_technicalCorrection;
        }
        
        @Override
        public String tooltip() {
            return GHMessages.LogFileBean_thisIsExampleThread;
        }
    }

    public static class TimestampMissing_Lang extends UI.Lang {
        public String label() {
            return GHMessages.LogFileBean_threatEntriesWithout;
        }
    }

    public static class TimestampOffset_Lang extends UI.Lang {
        public String label() {
            return GHMessages.LogFileBean_timeOffset;
        }
    }

    public static class TimestampParseFormat_Lang extends UI.Lang {
        public String label() {
            return GHMessages.LogFileBean_parseFormat;
        }
    }

    public static class TimestampRegex_Lang extends UI.Lang {
        public String label() {
            return GHMessages.LogFileBean_regex;
        }
    }

    // Labels the timestamp group inside the Format tab.
    public static class Timestamp_Lang extends UIRef.Lang {
        public String label() {
            return GHMessages.LogFileBean_timestamp;
        }
    }
    
    // Labels the wildcardMatch flag in the Location options group.
    public static class WildcardMatch_Lang extends UI.Lang {
        public String label() {
            return GHMessages.LogFileBean_wildcardMatchFile;
        }
    }
}
