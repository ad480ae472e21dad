/*
 * Holds the settings of a test-drive action: an optional connection, an optional playlist and two
 * message field trees, one built with MessageFieldNodes and one with SubscriberMessageFieldNodes.
 * saveState and restoreState write and read these as named child configs, so the name constants
 * tie the two methods together. Both trees are created lazily by their getters, which apply the
 * project's "Message" schema. Because of this, saving always writes both trees, and restoring
 * fills the lazily created trees in place.
 */
package com.talnoro.ghTester.resources.gui.testdrive7;

import com.talnoro.a3.a3core.MapSchemaSource;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContext;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContextFactory;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.config.Config;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.ghTester.resources.guiinteraction.AbstractGUIIntegration;
import com.talnoro.ghTester.resources.guiinteraction.GUIInteractionActionProperties;
import com.talnoro.schema.mapping.MessageSchemaApplicator;
import com.talnoro.utils.throwable.GHException;

import java.util.Iterator;

public class TestDrive7ActionProperties extends GUIInteractionActionProperties {

    /**
     * Child config names shared by saveState and restoreState; changing one breaks loading of
     * configs saved earlier.
     */
    private static final String CONNECTION_NAME = "connection";
    private static final String PLAYLIST_NAME = "playlist";
    private static final String IN_ROOT = "inroot";
    private static final String OUT_ROOT = "outroot";
    /**
     * Stays null until set or restored; saveState then writes no connection child.
     */
    private TestDrive7Connection m_connection;
    private TestDrive7Playlist m_playlist;
    /**
     * Built on first getter call unless a setter or restoreState supplied one earlier.
     */
    private MessageFieldNode m_inRoot, m_outRoot;


    public TestDrive7ActionProperties(AbstractGUIIntegration integration) {
        super(integration);
    }


    @Override
    public void saveState(Config config) {
        // Superclass state is written first; the children below are appended after it.
        super.saveState(config);

        if (m_connection != null) {
            // The connection builds its own child from config, and the name is set only afterwards
            // so restoreState can find it by CONNECTION_NAME.
            Config c = m_connection.saveState(config);
            c.setName(CONNECTION_NAME);
            config.addChild(c);
        }
        if (m_playlist != null) {
            Config c = m_playlist.saveState(config);
            c.setName(PLAYLIST_NAME);
            config.addChild(c);
        }
        
        // Always written: getInRoot creates a schema-backed default tree if none exists yet.
        Config inRoot = config.createNew();
	    inRoot.setName(IN_ROOT);
	    // The tree goes one level down, inside an unnamed child; restoreState reads the first
	    // child of the wrapper.
	    Config subInRootConfig = config.createNew();
	    inRoot.addChild(subInRootConfig);
	    MessageFieldNodeConfigSerializer.saveState(getInRoot(), subInRootConfig);
        config.addChild(inRoot);
        
        Config outRoot = config.createNew();
        outRoot.setName(OUT_ROOT);
	    Config subOutRootConfig = config.createNew();
	    outRoot.addChild(subOutRootConfig);
	    MessageFieldNodeConfigSerializer.saveState(getOutRoot(), subOutRootConfig);
        config.addChild(outRoot);
    }
    
	@Override
	public void restoreState(Config config) {
		super.restoreState(config);
		
		// A missing child leaves any connection already held untouched rather than clearing it.
		Config connectionConfig = config.getChild(CONNECTION_NAME);
		if(connectionConfig != null) {
			m_connection = new TestDrive7Connection();
			m_connection.restoreState(connectionConfig);
		}
		
		Config playlistConfig = config.getChild(PLAYLIST_NAME);
		if(playlistConfig != null) {
			m_playlist = new TestDrive7Playlist();
			m_playlist.restoreState(playlistConfig);
		}
		
		Config inConfig = config.getChild(IN_ROOT);
		MessageFieldNode inNode = null;
        if (inConfig != null) {
        	// Only the first child is read; any further children of the wrapper are ignored.
        	@SuppressWarnings("unchecked")
    		Iterator<Config> i = inConfig.getChildren().iterator();
            if (i.hasNext()) {
                // Restores into the existing tree, or a fresh one that getInRoot builds and
                // applies the schema to, so setInRoot stores that same object.
                inNode = getInRoot();
                DeserialisationContext msgContext = DeserialisationContextFactory.createDefaultContext();
                MessageFieldNodeConfigSerializer.restoreState(inNode, i.next(), msgContext);
                setInRoot(inNode);
            }
        }
        
        Config outConfig = config.getChild(OUT_ROOT);
        MessageFieldNode outNode = null;
        if (outConfig != null) {
        	@SuppressWarnings("unchecked")
    		Iterator<Config> i = outConfig.getChildren().iterator();
            if (i.hasNext()) {
                outNode = getOutRoot();
                DeserialisationContext msgContext = DeserialisationContextFactory.createDefaultContext();
                MessageFieldNodeConfigSerializer.restoreState(outNode, i.next(), msgContext);
                setOutRoot(outNode);
            }
        }
		
	}
	
	public TestDrive7Playlist getPlaylist() {
		return m_playlist;
	}
	
	public void setPlaylist(TestDrive7Playlist playlist) {
		m_playlist = playlist;
	}

	public TestDrive7Connection getConnection() {
		return m_connection;
	}
	
	public void setConnection(TestDrive7Connection connection) {
		m_connection = connection;
	}
	
	public MessageFieldNode getInRoot() {
		// Lazy creation needs the integration's project, which supplies the schema provider.
		if (m_inRoot == null){
			m_inRoot  = MessageFieldNodes.create();
			try {
				MessageSchemaApplicator.apply(m_inRoot, getIntegration().getProject().getSchemaProvider(), MapSchemaSource.MAP_SCHEMA_TYPE.text(), "Message", WorkspaceSettings.getInstance(), false); //$NON-NLS-1$
			}
			catch (GHException e) {
				// A schema failure is only printed; the node is still given action defaults and
				// returned without the schema.
				e.printStackTrace();
			}
			MessageFieldNodes.ensureActionDefaults(m_inRoot);
		}
		
		return m_inRoot;
	}
	
	public void setInRoot(MessageFieldNode root){
		m_inRoot = root;
	}
	
	public MessageFieldNode getOutRoot(){
		if (m_outRoot == null){
			// Uses the subscriber node factory, unlike getInRoot; otherwise it is built the same
			// way.
			m_outRoot = SubscriberMessageFieldNodes.create();
			try {
				MessageSchemaApplicator.apply(m_outRoot, getIntegration().getProject().getSchemaProvider(), MapSchemaSource.MAP_SCHEMA_TYPE.text(), "Message", WorkspaceSettings.getInstance(), false); //$NON-NLS-1$
			}
			catch (GHException e) {
				e.printStackTrace();
			}
			MessageFieldNodes.ensureActionDefaults(m_outRoot);
		}
		
		return m_outRoot;
	}
	
	public void setOutRoot(MessageFieldNode root){
		m_outRoot = root;
	}
}
