/*
 * Names one field of recorded events by a path of segments and renders that field's value from an
 * event as display text, which it caches per event. Equality and hashing use only the path, so two
 * fields with different names but the same path are equal and hash alike.
 */
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.a3.path.IPathSegment;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.GeneralUtils;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.List;

public class DefaultEventField implements EventField {

    private final String m_fieldName;
    private final List<IPathSegment> m_fieldPath;

    // events are held as weak keys (compared by identity), so a cached
    // value is dropped once its event is no longer referenced elsewhere
    private final LoadingCache<RecordingStudioEvent, String> m_valueCache =
            CacheBuilder.newBuilder()
                        .weakKeys()
                        .build(
                                new CacheLoader<RecordingStudioEvent, String>() {
                                    @Override
                                    public String load(final RecordingStudioEvent key) {
                                        final List<IPathSegment> fieldPath = getFieldPath();
                                        final Object value = key.getField(fieldPath);
                                        final String text;
                                        if (value instanceof byte[]) {
                                            text = GeneralUtils.convertBytesToHexString((byte[]) value);
                                        } else if (value == null) {
                                            text = "";
                                        } else {
                                            text = value.toString();
                                        }
                                        // Caps the text at 255 characters. For example, a
                                        // 300-character value keeps its first 254 characters plus
                                        // one ellipsis, 255 in all.
                                        return text.length() <= 255 ? text : text.substring(0, 254) + '\u2026';
                                    }
                                });

    public DefaultEventField(final List<IPathSegment> fieldPath, final String fieldName) {
        // The path is required because equality, hashing and value lookup all depend on it; the
        // name may be null.
        if (fieldPath==null) {
            throw new NullPointerException(GHMessages.DefaultEventField_filepathCanNotBeNull);
        }
        m_fieldPath = fieldPath;
        m_fieldName = fieldName;
    }

    @Override
    public String getFieldName() {
        return m_fieldName;
    }

    @Override
    public List<IPathSegment> getFieldPath() {
        return m_fieldPath;
    }

    @Override
    public int hashCode() {
        return getFieldPath().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o == null) {
            return false;
        }

        // Another EventField is compared by its path. Any other object is compared with this path
        // as it is, so a list equal to the path also counts as equal.
        if (o instanceof EventField) {
            o = ((EventField) o).getFieldPath();
        }

        return getFieldPath().equals(o);
    }

    @Override
    public String toString() {
        return m_fieldName + ' ' + m_fieldPath;
    }

    @Override
    public String getFieldPathValue(final RecordingStudioEvent event) {
        // The text is computed on the first request for each event and comes from the cache after
        // that. The loader throws no checked exception, so getUnchecked is used.
        return m_valueCache.getUnchecked(event);
    }
}
