/*
 * Presents a failure as a content item: it has a description, a warning image and its creation
 * time, and activating it opens an exception dialog showing the detailed message and throwable.
 * Identifier, title and condition are empty strings, and the grouping is UNDEFINED with an empty
 * identifier.
 */
package com.talnoro.ghTester.homescreen.rome;

import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.homescreen.model.AbstractContent;
import com.talnoro.ghTester.homescreen.model.FeedOptions;
import com.talnoro.ghTester.homescreen.model.Grouping;
import com.talnoro.ghTester.homescreen.model.GroupingImpl;
import com.talnoro.utils.EclipseUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

public class ErrorContent extends AbstractContent {

    private final Throwable throwable;

    private final String detailedMessage;

    private final String description;

    private final Date date;

    public ErrorContent(final String error, final String detailedMessage, final Throwable throwable) {
        this.description = error;
        this.detailedMessage = detailedMessage;
        this.throwable = throwable;
        // Captured at construction, so it records when this error content was created.
        this.date = new Date();
    }

    @Override
    public String getId() {
        return "";
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getCondition() {
        return "";
    }

    @Override
    public Grouping getGrouping() {
        return new GroupingImpl("", Grouping.GroupType.UNDEFINED);
    }

    @Override
    public FeedOptions getOptions() {
        return FeedOptions.NO_OPTIONS;
    }

    @Override
    public URI getImageUri() {
        URI uri = null;
        try {
            // The image is looked up in the bundle on every call; if the URL cannot be converted
            // to a URI, the error is logged at trace level and null is returned.
            uri = EclipseUtils.findURL("com.talnoro.ghTester", "images/com/talnoro/ghTester/images/warning_32x32.png").toURI();
        } catch (URISyntaxException e) {
            LoggerFactory.getLogger(getClass()).log(Level.TRACE, e, null);
        }

        return uri;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    protected void doActivate() {
        GHExceptionDialog.Builder builder = new GHExceptionDialog.Builder(detailedMessage);
        builder.detailedMessage(throwable);
        // The parent frame comes from the workbench's active window at the moment of activation.
        builder.parent(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame());
        GHExceptionDialog.showDialog(builder);
    }

}
