/*
 * Connects to a local server whose port is read from a file, checks that the server runs as the
 * same user, sends one encoded argument line and waits for an integer reply. Calls go connect,
 * send, getResponse, then close. A background task started by connect reads both the handshake
 * line and the reply: it signals the handshake result through a shared flag and delivers the reply
 * through a future.
 */
package com.talnoro.ghTester.socket;

import com.google.common.io.Closeables;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SimpleClient implements Client
{
	/**
	 * Null when the port file yields no port, in which case connect returns false without opening
	 * a socket.
	 */
	private Integer port;
	private Socket socket;

	private ExecutorService execSvc;
	private FutureTask<Integer> future;
    private final File existingPortFileLocation;

	public SimpleClient(File existingPortFileLocation)
	{
	    this.existingPortFileLocation = existingPortFileLocation;
	}

	@Override
	public boolean connect() throws IOException
	{
		port = PortFileUtilities.getPortFromFile(existingPortFileLocation);
		if(port != null)
		{
			if(internalConnect())
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public int getResponse() throws IOException
	{
		try
		{
			// future is only assigned once internalConnect has opened a socket, so calling this
			// before then fails here.
			if(future == null)
			{
				throw new IOException("Connection not established / invalid");
			}
			return future.get();
		}
		catch(InterruptedException e)
		{
			Logger.getLogger(SimpleClient.class.getName()).log(Level.SEVERE, "Interrupted whilst waiting for response code.", e );
			//TODO: respond appropriately!
			throw new IOException(e);
		}
		catch (ExecutionException e)
		{
			// IOExceptions raised by the reader task are rethrown unwrapped; other failures are
			// wrapped.
			if(e.getCause() instanceof IOException)
			{
				throw (IOException)e.getCause();
			}
			Logger.getLogger(SimpleClient.class.getName()).log(Level.SEVERE, "Error whilst getting response code", e );
			//TODO: respond appropriately!
			throw new IOException(e);
		}
	}

	@Override
	public boolean send(String[] args) throws IOException
	{
		if(socket != null && socket.isConnected())
		{
			OutputStream outputStream = socket.getOutputStream();
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(outputStream, "UTF8"));
			pw.println(Protocol.encode(args));
			pw.flush();
			return true;
		}
		return false;
	}



	@Override
	public void close()
	{
		try {
			Closeables.close(socket, true);
		} catch (Exception e) {
		}
		if(execSvc != null)
		{
			execSvc.shutdown();
		}
	}

	private boolean internalConnect() throws IOException
	{
		try
		{
			// A refused connection yields false; other IOExceptions from opening the socket
			// propagate out of connect.
			socket = new Socket("127.0.0.1", port);
		}
		catch(ConnectException e)
		{
			// handled
			return false;
		}
		// This one-element array acts as both the monitor and the handshake flag, since the
		// anonymous task cannot assign a local variable.
		final Boolean[] result = new Boolean[]{false};

		future = new FutureTask<Integer>(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				InputStream stream = socket.getInputStream();
				InputStreamReader isr = new InputStreamReader(stream);
				BufferedReader reader = new BufferedReader(isr);
				String line = reader.readLine();
				if(System.getProperty("user.name").equals(line))
				{
					synchronized(result)
					{
						result[0] = true;
						result.notify();
					}
					try
					{
						// A missing or non-numeric second line throws NumberFormatException and
						// falls through to -1; for example, readLine returns null once the server
						// closes, and parseInt rejects null.
						return Integer.parseInt(reader.readLine());
					}
					catch(NumberFormatException e){
						// handled.
					}
				}
				else
				{
					synchronized(result)
					{
						result[0] = false;
						result.notify();
					}
				}
				return -1;
			}
		});

		execSvc = Executors.newSingleThreadExecutor();
		execSvc.submit(future);
		try {
			synchronized(result )
			{
				// Waits at most 3000 ms, and on timeout the flag is still false. If the task set
				// the flag before this wait began, its notify is missed, the full 3000 ms pass,
				// and true is then returned.
				result.wait(3000);
			}
		} catch (InterruptedException e) {
			// handled.
		}
		return result[0];
	}
}
