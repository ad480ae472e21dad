package com.talnoro.ghTester.architectureschool.ui.contribution;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.proxy.JDBCProxyHelper;
import com.talnoro.ghTester.recordingstudio.providers.RecordingStudioPageContibution;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * A Recording Studio contribution [page] that displays the proxies associated.
 *
 */
public class DatabaseRecordingStudioPageContibution implements RecordingStudioPageContibution {

	/**
	 * Holds the text saved and restored under the "jdbcProxies" key.
	 */
	JTextArea m_jdbcProxies = new JTextArea();

	private JPanel m_component;
	private InfrastructureComponentEditor m_viewer;

	/**
	 * Builds the GUI.
	 * This is invoked the first time the component is requested;
	 * the page is then cached and re-used.
	 */
	private void X_buildGUI() {
		// One column that fills the width. Two rows: one that fills the height and a 5 pixel gap
		// below it.
		m_component = new JPanel(new TableLayout(new double[][] {
				{ TableLayout.FILL },
				{ TableLayout.FILL, 5.0 }
		}));

		m_component.setBorder(new TitledBorder(GHMessages.DatabaseRecordingStudioPageContibution_currentProxies));

		// The summary is taken once, when the page is built. Because the page is cached, it is not
		// refreshed later.
		final JTextArea jtaCurrent = new JTextArea(X_getCurrentProxies());
		jtaCurrent.setLineWrap(true);
		jtaCurrent.setWrapStyleWord(true);
		jtaCurrent.setBackground(UIManager.getColor("Label.background"));
		jtaCurrent.setForeground(UIManager.getColor("Label.foreground"));
		jtaCurrent.setEditable(false);

		m_component.add(jtaCurrent, "0,0");
	}

	/**
	 * Provide a summary of the Database proxies in the Project to the user.
	 *
	 * @return A String representation of the Database proxies.
	 */
	private String X_getCurrentProxies() {
		Project proj = m_viewer.getResource().getProject();
		JDBCProxyHelper jdbcProxyHelper = new com.talnoro.ghTester.proxy.RtcpJdbcProxyHelper(proj, proj);
		return jdbcProxyHelper.getProxySummary();
	}

	/*** Inherit Javadoc. ***/
	@Override
	public Component getComponent(
			final InfrastructureComponentEditor viewer) {
		// Only the first call binds the viewer and builds the page. Later calls ignore their
		// argument and return the cached panel.
		if (m_component == null) {
			m_viewer = viewer;
			X_buildGUI();
			X_restoreState(m_viewer.getResource().getRecordingSettings());
		}
		return m_component;
	}

	/*** Inherit Javadoc. ***/
	@Override
	public void applyChanges() {
		// The recording settings are replaced by a config holding only jdbcProxies. getComponent
		// must have been called first so that m_viewer is set.
		final Config config = new SimpleXMLConfig();
		config.set("jdbcProxies", m_jdbcProxies.getText()); //$NON-NLS-1$
		m_viewer.getResource().setRecordingSettings(config);
	}

	/**
	 * Restores the stored proxy settings, if any.
	 */
	private void X_restoreState(final Config config) {
		if (config != null) {
			m_jdbcProxies.setText(config.getString("jdbcProxies", "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
