/*
 * Wraps another StreamResolver so that each schema URI it opens is copied once into a temporary
 * file, and later reads come from that copy. URIs accepted by the ignore predicate are the
 * exception: they always go straight to the wrapped resolver. The URI-to-file map built up by open
 * is what save passes, through the shared SchemaSourceCacheImpl, to convertToJar, which reads it
 * back via getFilesMappings and getTempDir. Calls to open come first and save after. Once save's
 * loader has run, close deletes the directory and empties the map, so the copies are gone from
 * then on.
 */
package com.talnoro.ghTester.schema;

import com.talnoro.schema.cache.CacheBuilderStreamResolver;
import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.utils.FileUtilities;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.IOUtils;

/**
 * This implementation copies every resolved schema to a temporary file
 * so that the copies can later be cached in a JAR.
 */
class CachingStreamResolver implements CacheBuilderStreamResolver {

    private final StreamResolver resolver;
    private final Path tempDir;
    private final Cache<URI, Path> cachedURIs;
    private final String schemaSourceId;
    private final SchemaSourceCacheImpl cache;
    private final Predicate<URI> ignoredURIs;

    public CachingStreamResolver(StreamResolver resolver, String schemaSourceId, SchemaSourceCacheImpl cache, Predicate<URI> ignoredURIs) throws IOException {
        this(resolver, schemaSourceId, Files.createTempDirectory(null), cache, ignoredURIs);
    }

    /**
     * @param tempDir the directory that holds the temporary copies
     */
    CachingStreamResolver(StreamResolver resolver, String schemaSourceId, Path tempDir, SchemaSourceCacheImpl cache, Predicate<URI> ignoredURIs) throws IOException {
        this.ignoredURIs = Preconditions.checkNotNull(ignoredURIs);
        this.schemaSourceId = Preconditions.checkNotNull(schemaSourceId);
        this.cache = Preconditions.checkNotNull(cache);
        this.resolver = Preconditions.checkNotNull(resolver);
        this.tempDir = Preconditions.checkNotNull(tempDir);
        // Maps each opened URI to its temporary copy; the cache has no size or time limit, so
        // entries stay until close clears them.
        this.cachedURIs = CacheBuilder.newBuilder().build();
    }

    @Override
    public InputStream open(final URI uri) throws IOException {
        // Ignored URIs bypass the copy entirely, so they never appear in the file mappings and are
        // never saved into the JAR.
        if (ignoredURIs.apply(uri)) {
            return resolver.open(uri);
        }
        try {
            // The loader runs only on the first request for a URI; later calls for the same URI
            // get the same Path, and each call still returns a fresh stream over that copy.
            Path localCopy = cachedURIs.get(uri, new Callable<Path>() {

                @Override
                public Path call() throws Exception {
                    try (InputStream is = resolver.open(uri)) {
                        // createTempFile gives each URI its own distinct file, which keeps the
                        // values of the map unique.
                        Path copy = Files.createTempFile(tempDir, null, null);
                        copyStreamToFile(is, copy);

                        return copy;
                    }
                }

                private void copyStreamToFile(InputStream is, Path copy) throws IOException {
                    try (OutputStream os = Files.newOutputStream(copy)) {
                        IOUtils.copy(is, os);
                    }
                }

            });

            return Files.newInputStream(localCopy);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException)cause;
            }

            throw new IOException(cause);
        }
    }

    public void save() {
        // purge the cached view ...
        cache.remove(schemaSourceId);

        if (cachedURIs.size() == 0) {
            // nothing cached => nothing to save
            return;
        }

        // The conversion runs inside the cache's loader, and close sits in a finally block, so the
        // temporary files are deleted even if convertToJar fails. convertToJar has to finish
        // reading the copies before that deletion happens.
        cache.putIfAbsent(schemaSourceId, new Callable<Path>() {

            @Override
            public Path call() throws Exception {
                try {
                    return cache.convertToJar(CachingStreamResolver.this);
                } finally {
                    close();
                }
            }

        });
    }

    public void close() {
        FileUtilities.deleteDirectoryAndContents(tempDir.toFile());
        cachedURIs.asMap().clear();
    }

    /**
     * Obtain a map from the temporary files on the local file system to
     * the corresponding URI to which they are mapped.
     * @return a mapping, will not be <code>null</code>
     */
    Map<Path, URI> getFilesMappings() {
        Map<URI, Path> cached = cachedURIs.asMap();
        // HashBiMap.create rejects duplicate values; that cannot happen here because every cached
        // URI got its own temp file, so the map can be inverted.
        BiMap<URI, Path> biMap = HashBiMap.create(cached);
        return biMap.inverse();
    }

    String getSchemaSourceId() {
        return this.schemaSourceId;
    }

    Path getTempDir() {
        return this.tempDir;
    }

}
