/*
 * Writes logging-action output either to a file on disk or to a file in the workspace project,
 * choosing by whether the given path is absolute. Both routes convert line endings to the platform
 * separator before writing. On failure they add a message to the caller's error list and return
 * false instead of throwing. Disk writes are serialized across all instances by a lock on the
 * class, and repository writes go through the project container given at construction.
 */
package com.talnoro.ghTester.runtime.logging;

import com.talnoro.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Writes data to file system or to repository.
 *
 */
public class LoggingActionFileWriter {
	
	private final IContainer m_root;

	public LoggingActionFileWriter( IContainer projectRoot ) {
		m_root = projectRoot;
	}

	/**
	 * Write to file.
	 * 
	 * @param fullPathName
	 *            - The full path name of the file to write to. Absolute paths
	 *            are written to the file system, others to the repository.
	 * @param outputMessage
	 *            - The message to write
	 * @param isAppend
	 *            - If true append to the file otherwise create a new file or
	 *            overwrite an existing file.
	 * @param isFlush
	 *            - Not used.
	 * @param errorList
	 *            - If errors occur they will be written here
	 * @return - true if the write succeeded
	 */
	public boolean write(	final String fullPathName,
							final String outputMessage,
							final boolean isAppend,
							final boolean isFlush,
							final ArrayList<String> errorList ) {
		boolean rval = false;

		final File loggingFile = new File( fullPathName );
		if( loggingFile.isAbsolute() ) {
			rval = X_WriteToFileSystem( loggingFile, outputMessage, isAppend, isFlush, errorList );
		} else {
			// Relative paths are resolved against the project root with "/" separators, so
			// "logs\run.txt" on Windows becomes "logs/run.txt".
			rval = X_WriteToRepository( StringUtils.replace( fullPathName, File.separator, "/"), outputMessage, isAppend, isFlush, errorList );

		}

		return rval;
	}

	private static boolean X_WriteToFileSystem(	final File loggingFile,
										final String outputMessage,
										final boolean isAppend,
										final boolean isFlush,
										final ArrayList<String> errorList ) {

		// A missing file is created empty first so that the validity checks below can pass.
		if( !loggingFile.exists() ) {
			try {
				loggingFile.createNewFile();
			} catch (final IOException e) {
				errorList.add( "Error creating the log file: " + e.getMessage() );
				return false;
			}
		}

		if( !X_isFileObjectValid( errorList, loggingFile ) ) return false;

		try {
			boolean rval = true;
			// The class lock keeps concurrent writers in this process from interleaving their
			// output.
			synchronized (LoggingActionFileWriter.class) {
				// With isAppend false, an existing file is truncated.
				final FileOutputStream os = new FileOutputStream( loggingFile, isAppend );
				try {
	
						os.write( X_getMessageBytes( outputMessage ) );
	
				} catch (final IOException e) {
					errorList.add( "Error writing to log file " + loggingFile.getName() + " : " + e );
					// The finally block still closes the stream, so a failed close adds a second
					// error message.
					return false;
	
				} finally {
					// A close failure on its own turns an otherwise successful write into false.
					try{ os.close(); }catch( final IOException e ) { errorList.add( "Error closing the log file " + loggingFile.getName() + " : " + e ); rval = false; }
				}
			}

			return rval;
		} catch(final Exception ex) {
			errorList.add( "Error writing to log file " + loggingFile.getName() + " : " + ex );
			return false;
		}
	}

	private boolean X_WriteToRepository(	final String fullPathName,
										final String outputMessage,
										final boolean isAppend,
										final boolean isFlush,
										final ArrayList<String> errorList ) {
		return X_doRepositoryWrite( fullPathName, outputMessage, isAppend, isFlush, errorList );
	}

	private boolean X_doRepositoryWrite(	final String pathname,
									final String outputMessage,
									final boolean isAppend,
									final boolean isFlush,
									final ArrayList<String> errorList ) {
		final ByteArrayInputStream is = new ByteArrayInputStream( X_getMessageBytes( outputMessage ) );
		try {
			// An existing file is appended to or replaced, with force set and no local history
			// kept. Anything else at the path leads to creating a new file there.
			final IResource resource = m_root.findMember( pathname );
			if( resource instanceof IFile ) {
				if( isAppend ) {
					((IFile) resource).appendContents(is, true, false, null);
				} else {
					((IFile) resource).setContents(is, true, false, null);
				}
			} else {
				m_root.getFile( new Path( pathname ) ).create( is, true, null );
			}
		} catch (final CoreException re) {
			errorList.add( "Error writing to log file " + pathname + " : " + re);
			return false;
		}

		return true;
	}

	/**
	 * Converts all line endings to the platform line separator.
	 */
	private static byte[] X_getMessageBytes(final String outputMessage) {
		// The CRLF alternative is tried first, so a Windows line ending becomes one separator
		// rather than two: "a\r\nb\rc" on Linux becomes "a\nb\nc". The bytes use the platform
		// default charset.
		return outputMessage.replaceAll("\r\n|\r|\n", System.getProperty("line.separator")).getBytes();
	}

	/**
	 * Checks run in order and stop at the first failure, so at most one message is added.
	 */
	private static boolean X_isFileObjectValid( final ArrayList<String> errorList, final File loggingFile ) {
		if( !loggingFile.exists() ) {
			errorList.add( "The file: " + loggingFile.getAbsolutePath() + " does not exist" );
			return false;
		}

		if( loggingFile.isDirectory() ) {
			errorList.add( "The file: " + loggingFile.getAbsolutePath() + " maps to a directory. Logging may only be executed on files." );
			return false;
		}

		if( !loggingFile.canWrite() ) {
			errorList.add( "The file: " + loggingFile.getAbsolutePath() + " is currently locked and the logger is unable to write to the file." );
			return false;
		}

		return true;
	}
}
