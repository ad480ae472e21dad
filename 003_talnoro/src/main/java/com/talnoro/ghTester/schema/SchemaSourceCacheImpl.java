/*
 * Keeps a map from schema source IDs to jar files on disk in a Guava cache whose removal listener
 * closes any JarFile the JVM cached for that jar's URL and then deletes the file. On construction
 * the map is rebuilt by scanning jarDir for *.jar files whose manifest carries the reference
 * attribute. The resolver factory methods choose between a catalog-reading resolver over an
 * existing jar and a CachingStreamResolver given this cache. convertToJar writes that resolver's
 * file mappings into a new jar through SchemaSourceJarFile, which stores each file plus
 * META-INF/catalog.xml mapping request URIs to entries.
 */
package com.talnoro.ghTester.schema;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.cache.SchemaSourceCache;
import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.UniqueNameGenerator;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

/**
 * File storage implementation of {@link SchemaSourceCache}. See
 * {@link CachingStreamResolver} for details of how the caching works.
 */
public class SchemaSourceCacheImpl implements SchemaSourceCache {
    private static final Logger LOG = Logger.getLogger(SchemaSourceCacheImpl.class.getName());

    /**
     * Manifest main attribute holding the schema source ID; createManifest writes it and loadCache
     * reads it back as the cache key.
     */
    private static final Attributes.Name REFERENCE_MANIFEST_ATTRIB = new Attributes.Name("RIT-Reference"); //$NON-NLS-1$
    /**
     * Catalog entry name inside each jar; getXMLCatalogURI points the reading resolver at it.
     */
    private static final String CATALOG_NAME = "META-INF/catalog.xml"; //$NON-NLS-1$

    /**
     * Schema source ID to jar path; the builder sets no size or time limit, so entries leave only
     * through remove, removeAll or replacement by put, each of which fires the listener.
     */
    private final Cache<String, Path> cache;
    private final Path jarDir;
    /**
     * Gives the jar base name for an ID and the source label used in warnings.
     */
    private final com.google.common.base.Function<String, String> namingFunction;
    /**
     * Passed unchanged to every resolver this class builds.
     */
    private final com.google.common.base.Predicate<URI> ignoredURIs;

    /**
     * Uses alwaysFalse, so no URI matches the ignore predicate.
     */
    SchemaSourceCacheImpl(Path jarDir, com.google.common.base.Function<String, String> namingFunction) {
        this(jarDir, namingFunction, Predicates.<URI>alwaysFalse());
    }

    /**
     * Throws NullPointerException on any null argument before touching disk.
     */
    public SchemaSourceCacheImpl(Path jarDir, com.google.common.base.Function<String, String> namingFunction, final com.google.common.base.Predicate<URI> ignoredURIs) {
        this.ignoredURIs = Preconditions.checkNotNull(ignoredURIs);
        this.jarDir = Preconditions.checkNotNull(jarDir);
        this.namingFunction = Preconditions.checkNotNull(namingFunction);

        // Guava also notifies on replacement, so a put over an existing key closes and deletes the
        // old jar; an IOException is logged and the entry is still gone from the map.
        this.cache = CacheBuilder.newBuilder().removalListener(new RemovalListener<String, Path>() {

            public void onRemoval(RemovalNotification<String, Path> removed) {
                try {
                    final Path jarFile = removed.getValue();
                    closeCached(jarFile);
                    Files.deleteIfExists(jarFile);
                } catch (final IOException e) {
                    LOG.log(Level.WARNING, null, e);
                }
            }

            // With URL caching on, getJarFile returns the shared JarFile behind jar: URLs, so
            // closing it releases the handle before deletion.
            private void closeCached(final Path jarFile) throws IOException, MalformedURLException {
                final JarURLConnection conn = (JarURLConnection) SchemaSourceCacheImpl.createJarURI(jarFile, null).toURL().openConnection();
                if (conn.getUseCaches()) {
                    conn.getJarFile().close();
                }
            }
        }).build();

        // Runs after the cache is built so loaded entries get the removal listener.
        loadCache();
    }

    public Path get(String key) {
        // Returns null for an unknown ID; nothing is loaded.
        return cache.getIfPresent(key);
    }

    public void putIfAbsent(String key, Callable<Path> jarFile) {
        try {
            // The callable runs only when the key is absent, and its path is stored; if it throws,
            // the cause is logged and nothing is stored.
            cache.get(key, jarFile);
        } catch (final ExecutionException e) {
            LOG.log(Level.WARNING, null, e.getCause());
        }
    }

    @Override
    public void remove(String key) {
        // Invalidation fires the listener, so the jar is deleted from disk, not just forgotten.
        cache.invalidate(key);
    }

    public void removeAll() {
        // Deletes every cached jar file, not only the map entries.
        cache.invalidateAll();
    }

    public StreamResolver createCachingResolver(final String sourceId, final StreamResolver streamResolver, SchemaWarningHandler handler) {
        // Builds a recording resolver even when a jar already exists for sourceId.
        return createCachingStreamResolver(sourceId, streamResolver);
    }

    /**
     * Never records: with no cached jar the given resolver is returned unchanged.
     */
    public StreamResolver createReadOnlyResolver(String sourceId, StreamResolver streamResolver, SchemaWarningHandler handler) {
        final Path jar = get(sourceId);
        if (jar != null) {
            return createCacheReadingStreamResolver(sourceId, streamResolver, handler, jar);
        } else {
            return streamResolver;
        }
    }

    /**
     * Reads from the jar when one exists, otherwise records so a jar can be built later.
     */
    public StreamResolver createResolver(String sourceId, StreamResolver streamResolver, SchemaWarningHandler handler) {
        final Path jar = get(sourceId);
        if (jar != null) {
            return createCacheReadingStreamResolver(sourceId, streamResolver, handler, jar);
        } else {
            return createCachingStreamResolver(sourceId, streamResolver);
        }
    }

    /**
     * Write the files mapped by the caching resolver into a jar.
     * 
     * @param cachingResolver
     *            The resolver.
     * @return The new jar file.
     * @throws IOException
     *             When the jar file generation fails.
     */
    Path convertToJar(CachingStreamResolver cachingResolver) throws IOException {
        final String name = namingFunction.apply(cachingResolver.getSchemaSourceId());
        // If namingFunction returns "orders", the jar is jarDir/orders.jar; an existing file there
        // is overwritten.
        final Path jarPath = jarDir.resolve(name + ".jar"); //$NON-NLS-1$

        SchemaSourceJarFile jarFile = new SchemaSourceJarFile(jarPath);
        // Stored in the manifest so loadCache can key this jar after a restart.
        jarFile.referenceId(cachingResolver.getSchemaSourceId());
        for (final Map.Entry<Path, URI> mapping : cachingResolver.getFilesMappings().entrySet()) {
            jarFile.withEntry(mapping.getKey(), mapping.getValue());
        }

        jarFile.createJar();

        return jarPath;
    }

    /**
     * A missing directory leaves the cache empty. Each jar is opened only to read its manifest; a
     * jar lacking a manifest or the reference attribute, or failing to open, is logged and skipped
     * without ending the scan.
     */
    void loadCache() {
        if (!Files.exists(jarDir)) {
            return;
        }

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(jarDir, "*.jar")) { //$NON-NLS-1$
            for (final Path path : stream) {
                // A directory named like x.jar also matches the glob.
                if (Files.isDirectory(path)) {
                    // Ignore sub-directories.
                    continue;
                }

                try {
                    try (JarFile jarFile = new JarFile(path.toFile())) {
                        final Manifest manifest = jarFile.getManifest();
                        if (manifest == null) {
                            LOG.log(Level.WARNING, MessageFormat.format(GHMessages.SchemaSourceCacheImpl_0, path));
                            continue;
                        }

                        final String reference = manifest.getMainAttributes().getValue(REFERENCE_MANIFEST_ATTRIB);
                        if (reference == null) {
                            LOG.log(Level.WARNING, MessageFormat.format(GHMessages.SchemaSourceCacheImpl_1, path));
                            continue;
                        }

                        // If two jars carry the same reference, the one met later replaces the
                        // first, and the listener deletes the first.
                        cache.put(reference, path);
                    }
                } catch (final IOException e) {
                    LOG.log(Level.WARNING, null, e);
                } // Ignore - may not be a valid jar file.
            }
        } catch (final IOException e) {
            LOG.log(Level.WARNING, null, e);
        }
    }

    private StreamResolver createCachingStreamResolver(String schemaSourceId, StreamResolver streamResolver) {
        try {
            return new CachingStreamResolver(streamResolver, schemaSourceId, this, ignoredURIs);
        } catch (final IOException e) {
            LOG.log(Level.WARNING, null, e);
        }

        return streamResolver;
    }

    /**
     * Wraps streamResolver with the jar's catalog; a URI with no catalog mapping is reported to
     * handler as a warning under the name namingFunction gives the source.
     */
    private StreamResolver createCacheReadingStreamResolver(final String schemaSourceId, final StreamResolver streamResolver, final SchemaWarningHandler handler, final Path jarPath) {
        final URI xmlCatalog = getXMLCatalogURI(jarPath);
        return new XMLCatalogStreamResolver(xmlCatalog, streamResolver, new XMLCatalogStreamResolver.ErrorCallback() {

            @Override
            public void onNoMapping(URI uri) {
                handler.addWarning(namingFunction.apply(schemaSourceId), MessageFormat.format(GHMessages.SchemaSourceCacheImpl_2, GeneralUtils.formatURIString(uri.toString())));
            }
        }, ignoredURIs);
    }

    private URI getXMLCatalogURI(Path jar) {
        return createJarURI(jar, CATALOG_NAME);
    }

    public static URI createJarURI(final Path jarFile, final String internalPath) {
        final StringBuilder uri = new StringBuilder("jar:"); //$NON-NLS-1$
        uri.append(jarFile.toUri());
        uri.append("!/"); //$NON-NLS-1$
        if (internalPath != null) {
            uri.append(internalPath);
        }

        return URI.create(uri.toString());
    }

    /**
     * Collects data file to request URI pairs plus a reference ID and writes them as one jar; the
     * map is keyed by file, so adding a file twice keeps its last URI.
     */
    static class SchemaSourceJarFile {
        private final Path path;
        private String referenceId;
        private final Map<Path, URI> mappings;

        public SchemaSourceJarFile(Path path) {
            this.path = path;
            mappings = new HashMap<Path, URI>();
        }

        public SchemaSourceJarFile referenceId(String referenceId) {
            this.referenceId = referenceId;
            return this;
        }

        public SchemaSourceJarFile withEntry(Path tempDataFile, URI requestURI) {
            mappings.put(tempDataFile, requestURI);
            return this;
        }

        public void createJar() throws IOException {
            ensureJarExists();

            // Two URIs can reduce to the same host and path, for example when only the scheme or
            // query differs; the generator gives repeated names distinct indexed forms.
            UniqueNameGenerator names = UniqueNameGenerator.createEmpty('(', ')');
            Manifest mf = createManifest();
            XMLCatalog catalog = new XMLCatalog();
            // The stream truncates the file ensureJarExists made and writes the manifest first.
            try (JarOutputStream jos = new JarOutputStream(Files.newOutputStream(this.path), mf)) {
                for (final Map.Entry<Path, URI> entry : mappings.entrySet()) {
                    final Path file = entry.getKey();
                    final URI requestURI = entry.getValue();
                    final String path = names.generateIndexed(getEntryName(requestURI));

                    writeFileEntry(jos, file, path);
                    try {
                        // The catalog sits in META-INF, so "../" leads back to the jar root: entry
                        // example.com/a.xsd maps to ../example.com/a.xsd. On a syntax error the
                        // entry is still written but has no mapping.
                        catalog.addURIEntry(requestURI, new URI(null, null, "../" + path, null)); //$NON-NLS-1$
                    } catch (final URISyntaxException e) {
                        LOG.log(Level.SEVERE, null, e);
                    }
                }

                // Written last so it holds every mapping added in the loop.
                writeCatalog(jos, catalog);
            }
        }

        private Manifest createManifest() {
            final Manifest mf = new Manifest();
            mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0"); //$NON-NLS-1$
            // Without a reference ID the attribute is omitted, and loadCache would skip this jar.
            if (referenceId != null) {
                mf.getMainAttributes().put(REFERENCE_MANIFEST_ATTRIB, referenceId);
            }

            return mf;
        }

        private void ensureJarExists() throws IOException {
            if (!Files.exists(path)) {
                final Path parent = path.getParent();
                if (!Files.exists(parent)) {
                    Files.createDirectories(parent);
                }

                Files.createFile(path);
            }
        }

        private static String getEntryName(final URI uri) {
            final StringBuilder name = new StringBuilder();

            final String host = uri.getHost();
            if (host != null) {
                name.append(host);
            }

            final String path = uri.getPath();
            if (path != null) {
                name.append(path);
            }

            if (name.charAt(0) == '/') {
                name.deleteCharAt(0);
            }

            return name.toString();
        }

        private static void writeFileEntry(final JarOutputStream jos, final Path file, final String name) throws IOException {
            final JarEntry jarEntry = new JarEntry(name);
            // The entry keeps the data file's modification time.
            jarEntry.setTime(Files.getLastModifiedTime(file).toMillis());
            jos.putNextEntry(jarEntry);
            try (InputStream in = new BufferedInputStream(Files.newInputStream(file))) {
                IOUtils.copy(in, jos);
            }
            jos.closeEntry();
        }

        private static void writeCatalog(final JarOutputStream jos, final XMLCatalog catalog) throws IOException {
            final JarEntry entry = new JarEntry(CATALOG_NAME);
            entry.setTime(System.currentTimeMillis());
            jos.putNextEntry(entry);

            // This IOUtils overload encodes the XML in the platform default charset.
            try (InputStream in = IOUtils.toInputStream(catalog.toXML())) {
                IOUtils.copy(in, jos);
            }
            jos.closeEntry();
        }
    }
}
