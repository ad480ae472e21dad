package com.talnoro.ghtester.rqm.execution.adapter.framework.task;

import com.talnoro.ghtester.rqm.common.RQMResource;
import com.talnoro.ghtester.rqm.common.RQMResourceState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a file as a multipart body with a fixed boundary. State stays NEW until onSaved.
 */
public class RQMAttachment implements RQMResource {
    private static final String ATTACHMENT_SERVICE_PATH = "secure/service/com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService/?projectAlias={0}";
    private static final String CONTENT_TYPE_HEADER_NAME = "Content-Type";
    /**
     * Body delimiter lines are "--" plus this boundary, so the header and footer carry two more
     * dashes. The footer's trailing "--" closes the body.
     */
    private static final String CONTENT_TYPE_HEADER_VALUE = "multipart/form-data; boundary=---------------------------68451403822783";
    private static final String FILENAME_TOKEN = "%%FILE_NAME%%";
    private static final String CONTENT_TOKEN = "%%CONTENT_TYPE%%";
    private static final String FILEBODY_MAGIC_HEADER = "-----------------------------68451403822783" +
            "  Content-Disposition: form-data; name=\"uploadFileInput\";filename=\"%%FILE_NAME%%\"" +
            " Content-Type: %%CONTENT_TYPE%%\r\n\r\n";
    private static final String FILEBODY_MAGIC_FOOTER = "\r\n-----------------------------68451403822783--";

    private final String filePath;
    private final String filename;
    private URI attachmentURI;
    private RQMResourceState state;
    private final String projectAlias;

    /**
     * Creates an attachment for the file at filePath, to be uploaded to the
     * project identified by projectAlias.
     */
    public RQMAttachment(String filePath, String projectAlias) {
        this.filePath = filePath;
        // lastIndexOf gives -1 with no separator, so the whole path becomes the filename. Only the
        // platform separator is recognised.
        int index = filePath.lastIndexOf( File.separator );
        this.filename = filePath.substring( index + 1 );
        this.state = RQMResourceState.NEW;
        this.projectAlias = projectAlias;
    }

    /**
     * Path of the attachment service for the project identified by projectAlias.
     * Also used as the base when resolving the URI of an uploaded attachment.
     */
    @Override
    public String getPath() {
        // A null projectAlias makes replace throw NullPointerException.
        String path = ATTACHMENT_SERVICE_PATH.replace( "{0}", projectAlias );
        return path;
    }

    @Override
    public boolean isCustomPathRequired() {
        return true;
    }

    /**
     * Writes the data of the file into the stream.
     * Uses magic header and footer to specify the meta data of
     * attachment file & data itself. [ Standard format of any file multipart uploads ]
     */
    @Override
    public void writeData( OutputStream baos ) throws IOException {
        String fileBodyHeader = FILEBODY_MAGIC_HEADER.replace(FILENAME_TOKEN,filename);
        fileBodyHeader = fileBodyHeader.replace(CONTENT_TOKEN , "text/plain");
        StringBuffer sb = new StringBuffer(fileBodyHeader);
        sb.append(readFileData( filePath ));
        sb.append(FILEBODY_MAGIC_FOOTER);
        // PrintWriter encodes with the platform default charset. Closing it also closes the given
        // stream.
        PrintWriter writer = new PrintWriter(baos);
        writer.write( sb.toString() );
        writer.flush();
        writer.close();
    }

    public void parseUploadResponse(String response) throws URISyntaxException {
        // Expects prefix, then three comma-separated fields, then "</body></html>". For
        // "...Response:42,a,b</body></html>" the id "42" resolves to
        // ".../IAttachmentRestService/42" and the query is dropped. Without the closing tag,
        // substring throws. Other shapes leave attachmentURI null.
        if( response != null && response.startsWith("<html><body>File Upload Response:")){
            int beg_index = "<html><body>File Upload Response:".length();
            int end_index = response.indexOf( "</body></html>" );
            String data = response.substring( beg_index, end_index );
            if( data != null ){
                String[] results = data.split(",");
                // split drops trailing empty fields, so "42,a," counts as two.
                if( results != null && results.length == 3 ){
                    String attachmentId = results[ 0 ];
                    attachmentURI = new URI(getPath()).resolve(attachmentId);
                }
            }
        }
    }

    @Override
    public Map<String, String> getCustomHeaderValues() {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put( CONTENT_TYPE_HEADER_NAME, CONTENT_TYPE_HEADER_VALUE );
        return headerMap;
    }

    /**
     * Reads the file at attachmentPath line by line.
     * @return String with the attachment file data
     */
    private String readFileData(String attachmentPath) throws IOException {

        final StringBuilder out = new StringBuilder();
        try (BufferedReader br = new BufferedReader( new FileReader( new File( attachmentPath ) ) );) {
            String line = null;
            // readLine strips terminators. Each line gets "\n", so CRLF becomes LF and a final
            // newline is always added.
            while( ( line = br.readLine() ) != null ) {
                out.append( line ).append( "\n" );
            }
        }
        return out.toString();
    }

    /**
     * URI of the uploaded attachment, or null until an upload response has been parsed.
     * @return attachment URI
     */
    public final URI getAttachmentURI() {
        return attachmentURI;
    }

    @Override
    public RQMResourceState getState() {
        return state;
    }

    public void onSaved() {
        state = RQMResourceState.EXISTS;
    }
}
