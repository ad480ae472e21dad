/*
 * Link tile content. Activating it opens the link in the default browser, and a launch failure is
 * shown in an exception dialog over the active workbench window. getLinkUri first parses href. A
 * relative href with a base URI in the feed options is resolved against that base and turned into
 * a local file URI; every other case returns href unchanged.
 */
package com.talnoro.ghTester.homescreen.model;

import com.talnoro.applicationlauncher.ApplicationLauncher;
import com.talnoro.applicationlauncher.ApplicationLauncherException;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;

import org.eclipse.core.runtime.FileLocator;

/**
 *
 * A piece of feed content that consists of a single URI.
 */
public class LinkContent extends SingleContent {

    private final String href;

    public LinkContent(String id, String href, String title, String description, String condition, Grouping grouping,
            FeedOptions options, URI image, TileFormat tileFormat, Date publishDate) {
        super(id, title, description, condition, grouping, options, image, tileFormat, publishDate);
        this.href = href;
    }

    @Override
    public void doActivate() {
        try {
            ApplicationLauncher.launchDefaultBrowser(getLinkUri());
        } catch (ApplicationLauncherException e) {
            GHExceptionDialog.Builder builder = new GHExceptionDialog.Builder(e);
            builder.parent(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame());
            GHExceptionDialog.showDialog(builder);
        }
    }

    /**
     * Example: the relative href "docs/a.html" with a bundle base resolves to that bundle entry.
     * FileLocator.toFileURL converts it to a local file URL before it becomes a file URI string.
     */
    private String getLinkUri() {
        URI uri;
        try {
            uri = new URI(href);
        } catch (URISyntaxException ex) {
            // Not a valid URI, just return the href
            return href;
        }

        URI baseUri = getOptions().getBaseUri();
        if (!uri.isAbsolute() && baseUri != null) {
            try {
                URL baseUrl = baseUri.resolve(href).toURL();

                URL fileURL = FileLocator.toFileURL(baseUrl);

                File file = new File(fileURL.getFile());
                return file.toURI().toString();

            } catch (IOException e) {
                LoggerFactory.getLogger(getClass()).log(Level.ERROR, e, null);
            }
        }

        return href;
    }
}
