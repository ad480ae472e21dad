/*
 * Turns an XML layout file into the home screen model. getLayout picks a resolver, loads the
 * layout file through it and converts the config into a Layout holding sections and streams, each
 * with its feeds. The resolver field set by getLayout is passed to every Section and Stream
 * created afterwards. The adapters map built in the constructor goes to each section's condition
 * evaluator. Relative section feeds get a base URI from the same root the layout came from.
 */
package com.talnoro.ghTester.homescreen.model;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.homescreen.ConditionEvaluatorImpl;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.ProjectWorkspace;
import com.talnoro.ghTester.runtime.actions.script.execution.ScriptableObjectAdapterFactory;
import com.talnoro.licence.Product;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.files.LocalisationStrategy;
import com.talnoro.utils.files.SubdirectoryAndSuffixLocalisationStrategy;
import com.talnoro.utils.systemproperties.InstallLocation;
import com.talnoro.utils.throwable.GHException;
import com.google.common.base.Predicate;
import com.google.common.collect.Maps;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 *
 * Builds the home screen layout, its sections and streams from the layout configuration file,
 * taken from the install directory if present, otherwise from the content bundle.
 */
public final class HomeScreenContentManager {

    /**
     * Bundle id used both to read bundled files and to build base URIs for relative feeds when
     * there is no install layout.
     */
    private static final String CONTENT_PLUGIN_ID = "com.talnoro.ghTester.homescreen.content";

    /**
     * Boolean feed attribute; it defaults to false when absent.
     */
    private static final String IGNORE_GROUPINGS = "ignoreGroupings";
    private static final String HOME_DIR         = "home";

    private static final String LAYOUT_ID   = "id";
    private static final String LAYOUT_NAME = "name";

    private static final String SECTION    = "section";
    private static final String SECTION_ID = "id";

    private static final String SECTION_NAME = "name";

    private static final String FEED     = "feed";
    private static final String FEED_URI = "uri";

    private static final String PROJECT_PROPERTY      = "project";
    private static final String LIBRARY_MANAGER_PROPERTY = "libManager";
    private static final String PRODUCT_PROPERTY      = "product";

    /**
     * Script adapters keyed by project, libManager and product; the same map is handed to every
     * section's ConditionEvaluatorImpl.
     */
    private final Map<String, Object> adapters = Maps.newHashMap();

    private Layout defaultLayout;

    /**
     * Assigned in getLayout before the config is converted; Sections and Streams keep this
     * resolver, so conversion must not run before it is set.
     */
    private Resolver<URI> resolver;

    /**
     * Reads installBaseURI only when resolve is called, so it works even though that field is
     * declared and initialised after this one.
     */
    private final Resolver<URI> installBaseResolver = new Resolver<URI>() {
        @Override
        public URI resolve(URI item) {
            return installBaseURI.resolve(item);
        }
    };

    /**
     * The home subdirectory of the install configuration directory; the layout file name and
     * relative feed URIs are resolved against it.
     */
    private final URI installBaseURI = new File(InstallLocation.getConfigDirectory(), HOME_DIR).toURI();

    private static String DEFAULT_LAYOUT_FILENAME;

    static {
        // Chosen once when the class loads, from the current product; both names are relative to
        // the home directory.
        if (Product.getProduct().isHCL()) {
            DEFAULT_LAYOUT_FILENAME = "default.hcl.layout";
        } else {
            DEFAULT_LAYOUT_FILENAME = "default.layout";

        }
    }

    public HomeScreenContentManager(ProjectWorkspace workspace) {
        adapters.put(PROJECT_PROPERTY, ScriptableObjectAdapterFactory.createProjectAdapter(workspace.getProject()));
        adapters.put(LIBRARY_MANAGER_PROPERTY, ScriptableObjectAdapterFactory.createLibraryManagerAdapter(workspace.getLibConfigSettings()));
        adapters.put(PRODUCT_PROPERTY, ScriptableObjectAdapterFactory.createProductAdapter());
    }

    /**
     * Re-reads the layout file on every call and replaces defaultLayout. The resolver is chosen
     * first because the layout file and every later relative resource go through it.
     */
    public Layout getLayout() throws GHException {
        if (isInstallBasedLayout()) {
            resolver = installBaseResolver;
        } else {
            resolver = new LocalisedBundleFileResolver();
        }

        SimpleXMLConfig config = new SimpleXMLConfig();
        config.load(resolver.resolve(URI.create(DEFAULT_LAYOUT_FILENAME)));
        defaultLayout = configToLayout(config);
        return defaultLayout;
    }

    /**
     * Checked afresh on each call, so getLocalFeedBaseURI repeats this file existence test for
     * each relative feed.
     */
    private boolean isInstallBasedLayout() {
        final File layoutFile = new File(installBaseURI.resolve(DEFAULT_LAYOUT_FILENAME));
        return layoutFile.exists();
    }

    private Layout configToLayout(Config config) {
        String layoutId = config.getString(LAYOUT_ID, ""); //$NON-NLS-1$

        Config nameConfig = config.getChild(LAYOUT_NAME);
        String name = ""; //$NON-NLS-1$
        if (nameConfig != null) {
            name = nameConfig.getTextValue();
        }

        final double[][] size = parseLayoutSize(config);

        final Layout layout = new Layout(layoutId, name, size);

        // Makes sure the user profile holds a state for this layout id, registering an empty one
        // with that id the first time.
        LayoutState layoutState = UserProfile.getInstance().getHomeScreenLayoutState(layoutId);

        if (layoutState == null) {
            layoutState = new LayoutState();
            layoutState.setId(layoutId);

            UserProfile.getInstance().setHomeScreenLayoutState(layoutId, layoutState);
        }
        restoreSections(config, layout);
        restoreStreams(config, layout);
        return layout;
    }

    /**
     * Streams come from children named stream. Blank feed URIs are skipped, and unparseable ones
     * are logged and skipped. Unlike section feeds, stream feeds get default FeedOptions, with no
     * base URI, styler or ignoreGroupings value.
     */
    private void restoreStreams(Config layoutConfig, Layout layout) {
        Collection<Config> config = layoutConfig.getChildrenCalled("stream");
        for (Config streamConfig : config) {
            Config nameConfig = streamConfig.getChild(LAYOUT_NAME);
            String name = ""; //$NON-NLS-1$
            if (nameConfig != null) {
                name = nameConfig.getTextValue();
            }

            Stream stream = new Stream(name, resolver);

            Collection<Config> feeds = streamConfig.getChildrenCalled(FEED);
            for (Config feedConfig : feeds) {
                String uriString = feedConfig.getString(FEED_URI);
                if (StringUtils.isBlankOrNull(uriString)) {
                    continue;
                }

                try {
                    stream.addFeed(new URI(uriString), new FeedOptions());
                } catch (URISyntaxException ex) {
                    LoggerFactory.getLogger(getClass()).log(Level.WARNING, ex,
                            MessageFormat.format(GHMessages.HomeScreenContentManager_0, uriString));
                }
            }
            layout.addStreams(stream);
        }

    }

    private void restoreSections(Config config, Layout layout) {
        // Example: three sections whose styles are none, "x" and none get "primary", "x" and
        // "secondary". The styler is reset to "secondary" after each section, and an explicit
        // style overrides it only for its own section.
        String sectionStyler = "primary"; // first section unstyled. i.e primary
        Collection<Config> sectionConfigs = config.getChildrenCalled(SECTION);
        for (Config sectionConfig : sectionConfigs) {
            String sectionId = sectionConfig.getString(SECTION_ID);
            Config sectionNameConfig = sectionConfig.getChild(SECTION_NAME);

            String style = sectionConfig.getString("style"); // optional
            if (!StringUtils.isBlankOrNull(style)) {
                sectionStyler = style;
            }

            String placement = sectionConfig.getString("placement"); // optional
            // Defaults to 2 columns when the attribute is absent.
            int cols = sectionConfig.getInt("cols", 2); // optional

            String sectionName = ""; //$NON-NLS-1$
            if (sectionNameConfig != null) {
                sectionName = sectionNameConfig.getTextValue();
            }

            // layout.getSections() is read before this section is added, and the predicate copies
            // that list, so it checks only earlier sections.
            Section section = new Section(sectionName, resolver,
                    new UserProfileSectionState(layout.getId(), sectionId),
                    new PreviousSectionOverflowDuplicate(layout.getSections()), new ConditionEvaluatorImpl(adapters), sectionStyler, placement, cols);

            Collection<Config> feeds = sectionConfig.getChildrenCalled(FEED);
            for (Config feedConfig : feeds) {
                addFeed(section, feedConfig);
            }
            layout.addSection(section);

            sectionStyler = "secondary";
        }
    }

    private void addFeed(Section section, Config feedConfig) {

        String uriString = feedConfig.getString(FEED_URI);
        if (StringUtils.isBlankOrNull(uriString)) {
            return;
        }

        FeedOptions options = new FeedOptions();
        options.setIgnoreGroupings(feedConfig.getBoolean(IGNORE_GROUPINGS, false));
        // Apply styler
        final String style = feedConfig.getString("style");
        if (!StringUtils.isBlankOrNull(style)) {
            options.setTileStyler(style);
        }

        try {
            URI feedUri = new URI(uriString);

            // Only relative URIs get a base; absolute ones are used as given. The base can be null
            // when the bundle entry cannot become a URI.
            if (!feedUri.isAbsolute()) {
                options.setBaseUri(getLocalFeedBaseURI(feedUri));
            }

            section.addFeed(feedUri, options);
        } catch (URISyntaxException ex) {
            LoggerFactory.getLogger(getClass()).log(Level.WARNING, ex,
                    MessageFormat.format(GHMessages.HomeScreenContentManager_0, uriString));
        }
    }

    /**
     * Resolves a relative feed URI against the root the layout was loaded from: the install home
     * directory or the bundle's home entry. Returns null, after logging, when the bundle URL is
     * not a valid URI.
     */
    private URI getLocalFeedBaseURI(URI feedUri) {
        if (isInstallBasedLayout()) {
            return installBaseURI.resolve(feedUri);
        }

        try {
            return Platform.getBundle(CONTENT_PLUGIN_ID).getEntry(HOME_DIR).toURI().resolve(feedUri);
        } catch (URISyntaxException e) {
            LoggerFactory.getLogger(getClass()).log(Level.ERROR, e, null);
        }

        return null;
    }

    /**
     * Reads comma-separated cols and rows values from a size child. If that child is absent, or
     * parsing throws, the error is logged and the size is built from the section count instead.
     */
    private double[][] parseLayoutSize(Config layoutConfig) {
        if (layoutConfig == null) {
            throw new IllegalArgumentException("@layoutConfig must be non null.");
        }

        final Config sizeConfig = layoutConfig.getChild("size");
        if (sizeConfig != null) {
            try {
                final double[] cols = parseLayoutSizeString(sizeConfig.getString("cols"));
                final double[] rows = parseLayoutSizeString(sizeConfig.getString("rows"));

                return new double[][] { cols, rows };
            } catch (Exception e) {
                LoggerFactory.getLogger(getClass()).log(Level.ERROR,
                        MessageFormat.format(GHMessages.HomeScreenContentManager_5, e.getMessage()));
            }
        }

        // Use sensible defaults: {-2, -2 ... -1}, {-1}
        final Collection<Config> sections = layoutConfig.getChildrenCalled("section");

        final double[] cols = new double[sections.size()];
        // Example with three sections: cols becomes {-2, -2, -1} and rows {-1}, so every column
        // but the last gets -2.
        Arrays.fill(cols, 0, sections.size() - 1, -2);
        cols[sections.size() - 1] = -1;
        return new double[][] { cols, { -1 } };
    }

    private double[] parseLayoutSizeString(String spec) {
        // Example: "0.3,0.7" gives {0.3, 0.7}. A non-numeric term throws NumberFormatException,
        // which parseLayoutSize catches.
        final String[] terms = spec.split(",");
        final double[] ret = new double[terms.length];
        for (int i = 0; i < terms.length; i++) {
            ret[i] = Double.parseDouble(terms[i]);
        }

        return ret;
    }

    /**
     * Content without ignoreGroupings always passes. Content with it fails when any earlier
     * section already holds content with the same id.
     */
    private final class PreviousSectionOverflowDuplicate implements Predicate<Content>{
        private final List<Section> previousSections;

        public PreviousSectionOverflowDuplicate(List<Section> previousSection) {
            this.previousSections = new ArrayList<>(previousSection);
        }

        @Override
        public boolean apply(Content content) {
            if (!content.getOptions().isIgnoreGroupings()) {
                return true;
            }

            for (final Section section : this.previousSections) {
                if (section.getContent(content.getId()) != null ) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Resolves file URIs to localised content.
     */
    private static final class LocalisedBundleFileResolver implements Resolver<URI> {
        private final LocalisationStrategy localiser;
        private final Bundle bundle;

        public LocalisedBundleFileResolver() {
            // The localisation strategy is built with "/" as its argument; each candidate path it
            // returns is looked up under the bundle's home directory.
            this.localiser = new SubdirectoryAndSuffixLocalisationStrategy("/");
            this.bundle = Platform.getBundle(CONTENT_PLUGIN_ID);
        }

        @Override
        public URI resolve(URI item) {
            // Try localised first
            final URI localised = getLocalisedURI(item);
            if (localised != null) {
                return localised;
            }

            // Fall back to the non-localised version
            final URI defaultUri = getDefault(item);
            if (defaultUri != null) {
                return defaultUri;
            }

            // Reached only when building or converting the plain entry URL failed; the item is
            // then returned unresolved.
            return item;
        }

        private URI getLocalisedURI(URI uri) {
            // Candidates are tried in the order the strategy returns them, and the first one
            // present in the bundle's home directory wins. A candidate whose URL cannot become a
            // URI is logged and skipped.
            for (String localisedPath : this.localiser.localisePath(uri.getPath())) {
                try {
                    final URL localisedURL = this.bundle.getEntry(HOME_DIR + "/" + localisedPath);
                    if (localisedURL == null) {
                        continue; // try a less-localised URI
                    }
                    return localisedURL.toURI();
                } catch (URISyntaxException e) {
                    LoggerFactory.getLogger(getClass()).log(Level.WARNING, e, null);
                }
            }
            return null;
        }

        private URI getDefault(URI item) {
            URL homeDirUrl = this.bundle.getEntry(HOME_DIR);
            if (homeDirUrl == null) {
                // A bundle with no home directory is an error here, not a case for falling back.
                throw new IllegalStateException("Could not locate home contents directory.");
            }

            try {
                // Only the item's path is used; it is resolved against the home directory URL.
                return new URL(homeDirUrl, item.getPath()).toURI();
            } catch (MalformedURLException | URISyntaxException e) {
                LoggerFactory.getLogger(getClass()).log(Level.WARNING, e, null);
            }
            return null;
        }
    }
}
