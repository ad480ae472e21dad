/*
 * Runs a JCo IDoc server that receives IDoc lists from SAP, converts each document to an A3Message
 * and places it, or its failure, on a queue that callers drain with poll. Server errors and
 * exceptions reported by JCo go on the same queue, so consumers must check each wrapper's
 * exception field. TidHandler tracks transaction IDs in memory for as long as the server object
 * lives.
 */
package com.talnoro.sap.idoc;

import com.talnoro.a3.a3core.A3Message;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.idoc.jco.JCoIDocHandler;
import com.sap.conn.idoc.jco.JCoIDocHandlerFactory;
import com.sap.conn.idoc.jco.JCoIDocServer;
import com.sap.conn.idoc.jco.JCoIDocServerContext;
import com.sap.conn.jco.rt.StandaloneServerFactory;
import com.sap.conn.jco.server.DefaultServerHandlerFactory;
import com.sap.conn.jco.server.JCoServer;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerContextInfo;
import com.sap.conn.jco.server.JCoServerErrorListener;
import com.sap.conn.jco.server.JCoServerExceptionListener;
import com.sap.conn.jco.server.JCoServerState;
import com.sap.conn.jco.server.JCoServerStateChangedListener;
import com.sap.conn.jco.server.JCoServerTIDHandler;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IDocServer {

	static class TidHandler implements JCoServerTIDHandler {
		private enum TIDState{CREATED, EXECUTED, COMMITTED, ROLLED_BACK, CONFIRMED}; 
		
		/**
		 * Hashtable is synchronized, so concurrent callbacks can share this map.
		 */
		Map<String, TIDState> availableTIDs = new Hashtable<String, TidHandler.TIDState>();
		
		/**
		 * An unknown TID is recorded as CREATED and accepted; a TID already CREATED or ROLLED_BACK
		 * is accepted again, while any other recorded state, such as COMMITTED, refuses it.
		 */
		public boolean checkTID(JCoServerContext serverCtx, String tid) {
			m_logger.finest("TID Handler: checkTID for "+tid);
			TIDState state = availableTIDs.get(tid);
			if(state==null) {
				availableTIDs.put(tid, TIDState.CREATED);
				return true;
			}
			else //TID already known
				if(state==TIDState.CREATED || state==TIDState.ROLLED_BACK)//TID created within this session or rolled back before->can be executed now 
					return true;
				else return false;
		}

		public void commit(JCoServerContext serverCtx, String tid) {
			m_logger.finest("TID Handler: commit for "+tid);
			availableTIDs.put(tid, TIDState.COMMITTED);
		}

		public void rollback(JCoServerContext serverCtx, String tid) {
			m_logger.finest("TID Handler: rollback for "+tid);
			availableTIDs.put(tid, TIDState.ROLLED_BACK);
		}

		public void confirmTID(JCoServerContext serverCtx, String tid) {
			m_logger.finest("TID Handler: confirmTID for "+tid);
			// Removing the entry means a confirmed TID is forgotten, and a later checkTID with the
			// same ID is treated as new.
			availableTIDs.remove(tid); //clean up
		}
	}

	private static final Logger m_logger = Logger.getLogger(IDocServer.class.getName()); 
	private final JCoIDocServer m_server;
	/**
	 * Unbounded queue, so offer never blocks or drops; it holds both converted messages and
	 * errors.
	 */
	private final BlockingQueue<IDocMessageWrapper> receivedQueue = new LinkedBlockingQueue<IDocMessageWrapper>();
	
	public IDocServer(String serverID) throws Exception {
		StandaloneServerFactory.get().deleted(serverID);
		m_server = JCoIDoc.getServer(serverID);

		m_server.setIDocHandlerFactory(new IDocHandlerFactory());     
		m_server.setTIDHandler(new TidHandler());
		
		// Add server state change listener
		m_server.addServerStateChangedListener(new StateChangedListener());

		// Add listener for error and exceptions occurring on the server
		ThrowableListener listener = new ThrowableListener();
		m_server.addServerErrorListener(listener);
		m_server.addServerExceptionListener(listener);
		
		DefaultServerHandlerFactory.FunctionHandlerFactory callHandlerFactory = new DefaultServerHandlerFactory.FunctionHandlerFactory();
		callHandlerFactory.registerHandler("IDOC_INBOUND_IN_QUEUE", new StfcConnectionHandler(new PrintWriter(System.out)));
		callHandlerFactory.registerHandler("TRFC_SET_QUEUE_NAME", new StfcConnectionHandler(new PrintWriter(System.out)));
		m_server.setCallHandlerFactory(callHandlerFactory);
		// The server is set to use one connection.
		m_server.setConnectionCount(1);
	}
	
	public void start() {
		new Runnable() {public void run() {
			m_server.start();
		}}.run();
	}
	
	public void stop() {
		m_server.stop();
		// Clearing after stop discards any wrappers not yet polled.
		receivedQueue.clear();
	}
	
    /**
     * Implementation of the interface JCoServerStateChangedListener.
     */    
	static class StateChangedListener implements JCoServerStateChangedListener{

		public void serverStateChangeOccurred(JCoServer server, JCoServerState oldState, JCoServerState newState) {
			m_logger.finest("Server state changed from " + oldState.toString() + " to " +
					newState.toString() + " on server with program id "
					+ server.getProgramID());			
		}

    }

	class IDocHandler implements JCoIDocHandler {
        public void handleRequest(JCoServerContext serverCtx, IDocDocumentList idocList) {
			try {
		        // One timestamp is taken for the whole list, so every document from one request
		        // carries the same receive time.
		        long timestamp = System.currentTimeMillis();
				for (IDocDocument idoc : idocList.toArray()) {
				    try {
		                A3Message a3Message = IDocMarshaller.toA3Message(timestamp, idoc);
		                receivedQueue.offer(new IDocMessageWrapper(a3Message));
                    } catch (Throwable thr) {
                        receivedQueue.offer(new IDocMessageWrapper(thr));
                    }
				}

			} catch (Exception e) {
				// Failures outside the per-document handling, such as from toArray, are only
				// logged and not queued.
				m_logger.log(Level.WARNING, "Exception whilst processing IDoc list from server.", e);
			}
		}
     }
	
	class IDocHandlerFactory implements JCoIDocHandlerFactory {
		private final JCoIDocHandler handler;
		
		IDocHandlerFactory() {
			handler = new IDocHandler();
		}
		
		public JCoIDocHandler getIDocHandler(
				JCoIDocServerContext serverCtx) {
			// The same handler instance serves every server context; its only state is the shared
			// queue.
			return handler;
		}
    }
    
    /**
     * Implementation of the interfaces JCoServerErrorListener and
     * JCoServerExceptionListener. Errors and exceptions occuring on the
     * server are caught by this listener.
     */
    class ThrowableListener implements JCoServerErrorListener, JCoServerExceptionListener {
        public void serverErrorOccurred(JCoServer server, String connectionId, JCoServerContextInfo ctx, Error error) {

            // Queuing the error lets a caller waiting in poll see server failures as well as
            // messages.
            X_fireEvent(error);
            m_logger.severe(">>> Error occured on " + server.getProgramID() + " connection " + connectionId);
            
        }

        public void serverExceptionOccurred(JCoServer server, String connectionId, JCoServerContextInfo ctx, Exception error) {
            X_fireEvent(error);

            m_logger.severe(">>> Exception occured on " + server.getProgramID() + " connection " + connectionId);
        }

        private void X_fireEvent(Throwable t){
            receivedQueue.offer(new IDocMessageWrapper(t));
        }
    }

	/**
	 * Waits up to the timeout for the next wrapper and returns null if none arrives.
	 */
	public IDocMessageWrapper poll(long timeout, TimeUnit unit)
			throws InterruptedException {
		return receivedQueue.poll(timeout, unit);
	}
}
