/*
 * Splits a recording history file into per-event byte blocks and a remainder made of the header
 * and trailer. Each event block goes to visitEvent, and the header and trailer go together, as one
 * stream, to visitMonitors. Both hooks do nothing until a subclass overrides them.
 */
package com.talnoro.ghTester.recordingstudio.serialisation;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.nio.ByteBufferInputStream;
import com.talnoro.nio.LargeFileTokenizer;
import com.talnoro.nio.MapFailedException;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.utils.xml.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class RecordingHistoryTokenizer {
	
	public void visit(final File historyFile) throws FileNotFoundException, IOException, Exception {
		String charset;
		try(InputStream is = new FileInputStream(historyFile)) {
			// The encoding is detected by XMLUtils with UTF-8 as the fallback, and this stream is
			// closed before the file is tokenized.
			charset = XMLUtils.getEncoding(is, "UTF-8");
		}
		
		final LargeFileTokenizer t = new LargeFileTokenizer() {
			private ByteBuffer header;
			
			@Override
			protected void visitHeader(final ByteBuffer header) {
				this.header = header;
			}

			@Override
			protected void visitBlock(final ByteBuffer block) throws Exception {
				visitEvent(block);
			}

			@Override
			protected void visitTrailer(final ByteBuffer footer) throws Exception {
				// Header and trailer are chained into one stream, so visitMonitors sees the text
				// before the first event and the text after the last event back to back.
				try(ByteBufferInputStream bbis = new ByteBufferInputStream(new ByteBuffer[]{header, footer})) {
					visitMonitors(bbis);
				}
			}
			
		};
		// The markers are encoded in the file's charset so they match its raw bytes, and the start
		// marker omits the closing bracket so that tags carrying attributes still match.
		t.startOfToken("<recordingStudioEvent".getBytes(charset));
		t.endOfToken("</recordingStudioEvent>".getBytes(charset));
		
		try {
			t.visit(historyFile);
		} catch(final MapFailedException e) {
			//32-bit
			throw new GHException(GHMessages.RecordingHistoryTokenizer_not64bitVersion, e);
		}
	}

	protected void visitEvent(final ByteBuffer block) throws Exception {
		// Meant to be overridden with custom parsing logic
	}
	
	protected void visitMonitors(final InputStream is) throws Exception {
		// Meant to be overridden with custom parsing logic
	}

}
