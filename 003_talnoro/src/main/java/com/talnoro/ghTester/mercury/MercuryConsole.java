/*
 * Collects console output in memory as typed, time-stamped entries and later writes it to a file
 * of bounded size. Each write adds a message as an entry of one or more lines, a preceding write
 * puts it at the front, and a running line total later decides whether the middle must be cut.
 * createLogFile writes an optional failure marker. It then writes either every line or the first
 * and last lines around a truncation notice, breaking any over-long line into marked fragments.
 */
package com.talnoro.ghTester.mercury;

import com.talnoro.ghTester.commandline.CmdLineConsole;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.system.console.ConsoleCategory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

public class MercuryConsole extends CmdLineConsole {
	private static final String N_A = "N/A";

	private static final int MAX_TOP_LINES = 50;
	private static final int MAX_BOTTOM_LINES = 50;
	private static final int MAX_LINE_LENGTH = 255;
	/**
	 * Appended to each fragment cut off mid-line, so a full fragment is 251 characters of text
	 * plus these 4.
	 */
	private static final String SPLIT_DELIM = "|~`$";

	/**
	 * When set, the file starts with a ||1|| line before any console text.
	 */
	private boolean m_hasFailedTests = false;
	private final List<ConsoleEntry> m_entryBuffer = new ArrayList<ConsoleEntry>();
	/**
	 * Counts lines, not entries, over every entry added; only this total, compared with 100,
	 * decides whether output is truncated.
	 */
	private int m_totalLinesAdded = 0;

	public MercuryConsole() {

	}

	public void setFile( String filename ) {
	}

	public void setHasFailedTests( boolean hasFailedTests ) {
		m_hasFailedTests = hasFailedTests;
	}

	@Override
	protected void doWrite( ConsoleEvent context, String message ) {
		// Plain writes get no type and no timestamp, so no type line precedes them in the file.
		X_addEntry( new ConsoleEntry( null, message ), false );
	}

	@Override
	protected void doWriteln( ConsoleEvent context, String message ) {
		X_addEntry( X_getEntry( context, message ), false );
	}

	/**
	 * Puts the entry at the head of the buffer, so it is written before everything logged so far.
	 */
	protected void doWritePreceedingln( ConsoleEvent context, String message ) {
		X_addEntry( X_getEntry( context, message ), true );
	}

	private void X_addEntry( ConsoleEntry entry, boolean prepend ) {
		if( entry != null ) {
			if( prepend ) {
				m_entryBuffer.add( 0, entry );
			} 
			else {
				m_entryBuffer.add( entry ) ;
			}
			m_totalLinesAdded += entry.getNumLines();
		}
	}

	protected void createLogFile( String outputFilePath ) {
		QCLogger.log( Level.FINEST, "Writing output file." );
		PrintWriter pw = null;
		try  {
			List<String> lineList = X_getTruncatedList();

			File outputFile = new File( outputFilePath );
			// An existing file at the path is overwritten, not appended to.
			pw = new PrintWriter( new FileOutputStream( outputFile ) );
			
			if( m_hasFailedTests ) {
				pw.println( "||1||" );
			}
			
			for( String line : lineList ) {
				// A line of exactly 255 characters is written whole; at 256 it becomes a
				// 251-character fragment with the delimiter and a 5-character tail.
				if( line.length() > MAX_LINE_LENGTH ) {
					List<String> splitLine = X_splitLine( line );
					for( String fragment : splitLine ) {
						pw.println( fragment );
					}
				} else {
					pw.println( line );
				}
			}
			
		} catch ( Throwable e ) {
			System.err.println( "Unable to create output file " + e.getMessage() );
			QCLogger.log( Level.SEVERE, "Unable to create output file.", e  );
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if( pw != null ) {
				pw.flush();
				pw.close();
			}
		}
	}
	
	/**
	 * Cuts the line into 251-character pieces; a piece gets the delimiter only if it is full and
	 * more text follows. 600 characters give 251+delimiter, 251+delimiter, then 98 plain; exactly
	 * 502 gives a second piece with no delimiter.
	 */
	private List<String> X_splitLine( String line ) {

		List<String> fragments = new ArrayList<String>();
		int maxLength = MAX_LINE_LENGTH - SPLIT_DELIM.length();
		
		int index = 0;
		while( index < line.length() ) {
			String fragment = line.substring(index, index + Math.min( maxLength, line.length() - index ) );
			fragments.add( fragment + 
						   (( fragment.length() == maxLength && (index + maxLength) < line.length() ) ? SPLIT_DELIM : "" ) );
			index += maxLength;
		}

		return fragments;
	}

	private List<String> X_getTruncatedList() {
		List<String> ret = new ArrayList<String>();
		// Over 100 total lines, the head is written, then an N/A marker and a notice, then the
		// tail is found by walking back from the newest entry until 50 lines are covered.
		if( m_totalLinesAdded > ( MAX_TOP_LINES + MAX_BOTTOM_LINES ) ) {
			X_addTopLines( ret );
			
			ret.add(N_A);
			ret.add(X_getDate() + "CONSOLE OUTPUT EXCEEDED " + (MAX_TOP_LINES + MAX_BOTTOM_LINES) + " LINES. MIDDLE LINES TRUNCATED HERE." );

			int lineCount = 0;
			for( int i = m_entryBuffer.size() - 1; i > -1; i-- ) {
				ConsoleEntry entry = m_entryBuffer.get( i );
				// The entry that reaches 50 is cut from the front: with 30 lines counted and a
				// 25-line entry, 30+25 >= 50, so it starts at index 25-20 = 5, giving 20 lines
				// plus the later 30. Its type line is still written.
				if( lineCount + entry.getNumLines() >= MAX_BOTTOM_LINES ) {
					X_addConsoleEvent( ret, entry, entry.getNumLines() - ( MAX_BOTTOM_LINES - lineCount ) );
					for( int j = i + 1; j < m_entryBuffer.size(); j++ ) {
						entry = m_entryBuffer.get( j );
						X_addConsoleEvent( ret, entry, 0 );
					}
					return ret;
				} else {
					lineCount += entry.getNumLines();
				}
			}
		} else {
			for( ConsoleEntry entry : m_entryBuffer ) {
				X_addConsoleEvent( ret, entry, 0 );
			}
		}

		return ret;
	}

	/**
	 * Stops once 49 message lines are copied; type lines do not count toward that limit, so the
	 * head can hold more than 49 strings.
	 */
	private void X_addTopLines( List<String> ret ) {
		int lineCount = 0;
		for( ConsoleEntry entry : m_entryBuffer ) {
			if( lineCount == ( MAX_TOP_LINES - 1 ) ) {
				return;
			}

			X_addConsoleType( ret, entry );
			String lines[] = entry.getLines();
			if( lines != null ) {
				for( String line : lines ) {
					ret.add( line );
					lineCount++;
					if( lineCount == ( MAX_TOP_LINES - 1 ) ) {
						return;
					}
				}
			}
		}
	}

	private void X_addConsoleEvent( List<String> ret, ConsoleEntry entry, int startLineIndex ) {
		X_addConsoleType( ret, entry );
		String lines[] = entry.getLines();
		if( lines != null ) {
			for( int i = startLineIndex; i < lines.length; i++) {
				ret.add( lines[i] );
			}
		}
	}

	private void X_addConsoleType( List<String> ret, ConsoleEntry entry ) {
		if( entry.getType() != null ) {
			ret.add( entry.getType() );
		}
	}

	private ConsoleEntry X_getEntry( ConsoleEvent context, String message ) {
		String date = X_getDate();
		// Success and error events get PASSED and FAILED; warnings and every other category get
		// N/A, with warnings also marked in the text.
		switch( context.getCategory() ) {
			case SUCCESS : {
				return new ConsoleEntry( "PASSED", date + message );
			} 
			case ERROR :{
				return new ConsoleEntry( "FAILED", date + message );
			}
			case WARNING :{
				return new ConsoleEntry( N_A, date + "[Warning] " + message );
			}
		}
		return new ConsoleEntry( N_A, date + message );
	}

	private String X_getDate() {
		// A new formatter is made per call, giving a prefix such as [14:05:09.123] followed by a
		// space.
		return "[" + new SimpleDateFormat( s_dFormat ).format( new Date() ) + "] ";
	}

	public static final String s_dFormat = "HH:mm:ss.SSS";

	/**
	 * Splits a fixed long sample line and prints each fragment with its length, to check the split
	 * by eye.
	 */
	public static void main(String[] args) {
		String line = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaayyyzzzvbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbcdefghijklgggggggggggggggggggggggggggggggggggggggggggggggggggggggggggggggg";
		
		MercuryConsole c = new MercuryConsole();
		List<String> frags = c.X_splitLine( line );
		for( String f : frags ) {
			System.out.format( "%s - [%s]\n", f.length(), f );
		}
	}

	/**
	 * Holds one message already split on newlines; a null message becomes a single empty line.
	 */
	private class ConsoleEntry {

		private final String m_type;
		private final String m_lines[];

		public ConsoleEntry( String type, String message ) {
			m_type = type;
			m_lines = X_getLines( message );
		}

		private String[] X_getLines( String string ) {
			if( string != null ) {
				return string.split( "\n" );
			}
			return new String[] {""};
		}

		public String getType() {
			return m_type;
		}

		public int getNumLines() {
			return m_lines.length;
		}

		public String[] getLines() {
			return m_lines;
		}
	}
}
