/*
 * Turns feed entries into home screen content. Each entry becomes a link, guide or accessible
 * item, or is dropped with a warning, and items that share a sequence or group grouping are
 * gathered into one SequenceContent or GroupContent. Output order follows the first appearance of
 * each standalone item or grouping. Guide and accessible entries carry an XML configuration parsed
 * from the entry's content text.
 */
package com.talnoro.ghTester.homescreen.rome;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.homescreen.model.AccessibleContent;
import com.talnoro.ghTester.homescreen.model.Content;
import com.talnoro.ghTester.homescreen.model.GroupContent;
import com.talnoro.ghTester.homescreen.model.Grouping;
import com.talnoro.ghTester.homescreen.model.GuideContent;
import com.talnoro.ghTester.homescreen.model.LinkContent;
import com.talnoro.ghTester.homescreen.model.SequenceContent;
import com.talnoro.ghTester.homescreen.model.TileFormat;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.throwable.GHException;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ContentEntryAdapter {

    /**
     * Works in one pass, keying the groups map by Grouping, so merging depends on Grouping's
     * equals and hashCode. Example: entries A (sequence s1), B (undefined), C (sequence s1) give
     * [Sequence{A, C}, B].
     */
    public List<Content> getContent(Iterable<FeedEntry> feedEntries) {
        final List<Content> content = new ArrayList<>();
        Map<Grouping, Content> groups = new HashMap<>();

        for (final FeedEntry entry : feedEntries) {
            Content newContent = createContent(entry);
            if (newContent == null) {
                continue;
            }
            
            // Such entries are listed on their own even when they carry a sequence or group
            // grouping.
            if (newContent.getOptions().isIgnoreGroupings()) {
                content.add(newContent);
                continue;
            }

            switch (newContent.getGrouping().getType()) {
                case SEQUENCE:
                    SequenceContent sequenceContent = (SequenceContent) groups.get(newContent.getGrouping());
                    if (sequenceContent == null) {
                        sequenceContent = new SequenceContent();
                        groups.put(newContent.getGrouping(), sequenceContent);
                        // The wrapper is added on first sight, so it keeps the position of its
                        // first member; later members are only appended to it.
                        content.add(sequenceContent);
                    }
                    sequenceContent.addContent(newContent);
                    break;
                case GROUP:
                    GroupContent groupContent = (GroupContent) groups.get(newContent.getGrouping());
                    if (groupContent == null) {
                        groupContent = new GroupContent();
                        groups.put(newContent.getGrouping(), groupContent);
                        content.add(groupContent);
                    }
                    groupContent.addContent(newContent);
                    break;
                case UNDEFINED:
                    content.add(newContent);
                    break;
                // Any other group type is not added to the output, so the entry is dropped without
                // a warning.
                default:
                    break;
            }
        }

        return content;
    }

    /**
     * Chooses the kind by the entry's type string. A blank type gives a LinkContent built from the
     * alternate URL. A non-blank type needs non-blank content text, which is loaded as XML
     * configuration before "guide" or "accessible" picks the class. Returns null after logging a
     * warning when loading fails, the type is unknown or the content text is blank.
     */
    private Content createContent(final FeedEntry entry) {
        String condition = entry.getCondition();
        String url = entry.getAlternate();
        String title = entry.getTitle();
        String type = entry.getRitType();
        String description = entry.getDescription();
        String id = entry.getId();
        String contentText = entry.getContent();
        Grouping group = entry.getGrouping();
        URI imageUri = entry.getThumbnailUri();
        TileFormat tileFormat = entry.getTileFormat();
        Content newContent = null;

        if (StringUtils.isNotBlank(type)) {
            if (StringUtils.isNotBlank(contentText)) {
                // The configuration is loaded before the type is checked, so an unknown type with
                // malformed XML logs the load error rather than the unknown-type message.
                SimpleXMLConfig configuration = new SimpleXMLConfig();
                try {
                    configuration.load(new ByteArrayInputStream(contentText.getBytes(StandardCharsets.UTF_8)));
                } catch (GHException e) {
                    LoggerFactory.getLogger(this.getClass()).log(Level.WARNING, e, null);
                    return null;
                }

                switch (type) {
                    case "guide":
                        newContent = new GuideContent(id, title, description, configuration, condition, group, entry.getOptions(), imageUri, tileFormat, entry.getDate());
                        break;
                    case "accessible":
                        newContent = new AccessibleContent(id, title, description, configuration, condition, group, entry.getOptions(), imageUri, tileFormat, entry.getDate());
                        break;
                    default:
                        LoggerFactory.getLogger(this.getClass()).log(Level.WARNING, MessageFormat.format(GHMessages.ContentEntryAdapter_0, type));
                        return null;
                }
            } else {
                LoggerFactory.getLogger(this.getClass()).log(Level.WARNING, MessageFormat.format(GHMessages.ContentEntryAdapter_1, type));
                return null;
            }
        } else {
            // No configuration is loaded for links, so any content text is ignored.
            newContent = new LinkContent(id, url, title, description, condition, group, entry.getOptions(), imageUri, tileFormat, entry.getDate());
        }

        return newContent;
    }

}
