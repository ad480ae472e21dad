package com.talnoro.ghTester.resources.iprocess;

import com.talnoro.ghTester.bpm.model.BPMNodeInfo;
import com.staffware.sso.jbase.sSession;

import java.util.Objects;

/**
 * The one pool of iProcess sessions: a session is kept per node and login, and handed to the next step that
 * logs in to that node as that user, so steps need not log in each time.
 */
public final class IProcessSessionsPoolManager extends IProcessObjectsPoolBase<IProcessSessionsPoolManager.SessionKey, sSession> {

	/** A node (computer, node name and port) and the user and password that log in to it. */
	public static final class SessionKey {
		private final String m_computerName;
		private final String m_node;
		private final String m_port;
		private final BPMNodeInfo m_nodeInfo;
		private final String m_user;
		private final String m_password;

		public SessionKey(final BPMNodeInfo nodeInfo, final String user, final String password) {
			m_nodeInfo = nodeInfo;
			m_computerName = nodeInfo.getComputerName();
			m_node = nodeInfo.getNode();
			m_port = nodeInfo.getPort();
			m_user = user;
			m_password = password;
		}

		@Override
		public boolean equals(final Object o) {
			if (!(o instanceof SessionKey)) {
				return false;
			}
			final SessionKey k = (SessionKey) o;
			return Objects.equals(m_computerName, k.m_computerName) && Objects.equals(m_node, k.m_node)
					&& Objects.equals(m_port, k.m_port) && Objects.equals(m_user, k.m_user) && Objects.equals(m_password, k.m_password);
		}

		@Override
		public int hashCode() {
			return Objects.hash(m_computerName, m_node, m_port, m_user);
		}
	}

	private static final IProcessSessionsPoolManager INSTANCE = new IProcessSessionsPoolManager();

	private IProcessSessionsPoolManager() {
	}

	public static IProcessSessionsPoolManager getInstance() {
		return INSTANCE;
	}

	@Override
	protected sSession makeObject(final SessionKey key) throws Exception {
		return new sSession(IProcessAPIUtils.createNodeId(key.m_nodeInfo), key.m_user, key.m_password);
	}

	@Override
	protected void purgeObject(final sSession session) throws Exception {
		session.disconnect();
	}
}
