/*
 * Wraps three prepared Oracle DBMS_OUTPUT calls on one connection: enable, disable and a chunked
 * fetch. Callers enable output before running code, call fetch to drain the buffered lines into a
 * DBMSOutputHandler, then call close to release the statements. The provider owns the statements
 * until close.
 */
package com.talnoro.ghTester.resources.storedprocedure;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/** Provider of DBMS output, to a provided handler instance.
 */
class DBMSOutputProvider {

	private final CallableStatement m_enableStatement;
	private final CallableStatement m_disableStatement;
	private final CallableStatement m_fetchStatement;

	public DBMSOutputProvider(Connection conn) throws SQLException {
		m_enableStatement = conn.prepareCall("begin dbms_output.disable; dbms_output.enable(:1); end;");
		m_disableStatement = conn.prepareCall("begin dbms_output.disable; end;");
		// Bind positions follow their order of appearance: 1 is :maxbytes, 2 is :done and 3 is
		// :buffer. A newline is appended after each line read.
		m_fetchStatement = conn.prepareCall(
				"declare " +
				" l_line varchar2(255); " +
				" l_done number; " +
				" l_buffer long; " +
				"begin " +
				" loop " +
				" exit when length(l_buffer)+255 > :maxbytes OR l_done = 1; " +
				" dbms_output.get_line( l_line, l_done ); " +
				" l_buffer := l_buffer || l_line || chr(10); "  +
				" end loop; " +
				" :done := l_done; "  +
				" :buffer := l_buffer; end;");
	}

	/** Enable the getting of DBMS output
	 */
	public void enable( final int bufferSize ) throws SQLException {
		m_enableStatement.setInt(1, bufferSize);
		m_enableStatement.executeUpdate();
	}

	/** Disable the getting of DBMS output
	 */
	public void disable() throws SQLException {
		m_disableStatement.executeUpdate();
	}

	/** Fetch the output. The statement must first be enabled.
	 */
	public void fetch(final DBMSOutputHandler handler) throws SQLException {
		try {
			m_fetchStatement.registerOutParameter(2,java.sql.Types.INTEGER);
			m_fetchStatement.registerOutParameter(3,java.sql.Types.VARCHAR);


			do {
				// Each round asks for at most 32000 bytes; the PL/SQL loop stops once another
				// 255-character line could exceed that limit, and the Java loop repeats until done
				// is 1.
				m_fetchStatement.setInt(1, 32000);
				m_fetchStatement.executeUpdate();
				handler.handleChunk(m_fetchStatement.getString(3));
			} while(m_fetchStatement.getInt(2) != 1);
		} finally {
			// This runs even when a call throws, so the handler is always told that the fetch has
			// ended.
			handler.completed();
		}
	}

	/** Close the provider's statements
	 */
	public void close() throws SQLException {
		m_enableStatement.close();
		m_disableStatement.close();
		m_fetchStatement.close();
	}
}
