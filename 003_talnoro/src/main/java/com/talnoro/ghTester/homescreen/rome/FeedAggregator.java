/*
 * Downloads each registered feed with ROME, turns its entries into home-screen content, and
 * records an error item for a feed that cannot be reached or parsed, then carries on with the next
 * feed. Feeds are registered through addFeed. getEntries runs loadFeeds on its first call and
 * keeps the results in contents. Each entry that passes the title filter has its description
 * reduced to plain text. It is then wrapped in a RomeSourcedEntry, which reads its fields,
 * grouping and thumbnail from categories and modules, and ADAPTER converts each feed's wrapped
 * entries into content. An interrupt between feeds throws away the partial results.
 */
package com.talnoro.ghTester.homescreen.rome;

import com.talnoro.common.Branding;
import com.talnoro.ghTester.homescreen.model.Content;
import com.talnoro.ghTester.homescreen.model.FeedOptions;
import com.talnoro.ghTester.homescreen.model.Grouping;
import com.talnoro.ghTester.homescreen.model.GroupingImpl;
import com.talnoro.ghTester.homescreen.model.Resolver;
import com.talnoro.ghTester.homescreen.model.TileFormat;
import com.talnoro.ghTester.homescreen.rome.modules.RITModule;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.PairValue;
import com.rometools.modules.mediarss.MediaEntryModule;
import com.rometools.modules.mediarss.MediaModule;
import com.rometools.modules.mediarss.types.MediaContent;
import com.rometools.modules.mediarss.types.MediaGroup;
import com.rometools.modules.mediarss.types.Metadata;
import com.rometools.modules.mediarss.types.Thumbnail;
import com.rometools.rome.feed.synd.SyndCategory;
import com.rometools.rome.feed.synd.SyndContent;
import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.io.FeedException;
import com.rometools.rome.io.SyndFeedInput;
import com.rometools.rome.io.XmlReader;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

public class FeedAggregator  {

	/**
	 * Milliseconds (2 * 1000 = 2000), used only as the connect timeout of each feed connection.
	 */
	private static final int FEED_CONNECTION_TIMEOUT = 2 * 1000;

	/**
	 * Each message pair is formatted with MessageFormat: the short form receives the feed URI's
	 * authority, the detailed form the whole URI.
	 */
	private final String CANT_CONNECT_MESSAGE = GHMessages.FeedAggregator_cantConnectMessage;
	private final String CANT_CONNECT_DETAILED_MESSAGE = GHMessages.FeedAggregator_cantConnectDetailedMessage;

	private final String ERROR_PARSING_MESSAGE = GHMessages.FeedAggregator_errorWhenParsingMessage;
	private final String ERROR_PARSING_DETAILED_MESSAGE = GHMessages.FeedAggregator_errorWhenParsingDetailedMessage;

	private final String INVALID_FEED_MESSAGE = GHMessages.FeedAggregator_invalidFeedMessage;
	private final String INVALID_FEED_DETAILED_MESSAGE = GHMessages.FeedAggregator_invalidFeedDetailedMessage;

	/**
	 * Starts with the \A input anchor, so a title such as "PI12345: notes" is dropped while "See
	 * PI12345: notes" is kept.
	 */
	private static final Pattern TITLE_EXCLUDE_FILTER = Pattern.compile("\\API\\d{5}:.*");

    /**
     * A copy-on-write list lets addFeed run while loadFeeds iterates; the loop walks the snapshot
     * taken when it started.
     */
    private final List<PairValue<URI, FeedOptions>> feeds = new CopyOnWriteArrayList<>();

    /**
     * Null means not loaded yet, or that the last load was interrupted; getEntries uses this to
     * decide whether to fetch.
     */
    private List<Content> contents;
	private final Resolver<URI> resolver;

	private static final ContentEntryAdapter ADAPTER = new ContentEntryAdapter();

	public FeedAggregator(Resolver<URI> resolver)
	{
	    this.resolver = resolver;
	}

    public void addFeed(PairValue<URI, FeedOptions> feed) {
        this.feeds.add(feed);
    }

    public List<PairValue<URI, FeedOptions>> getFeeds() {
        return this.feeds;
    }

    /**
     * Once contents is set, later calls return the cached list even if more feeds were added
     * since. The copy keeps callers from changing the cache.
     */
    public List<Content> getEntries() throws InterruptedException {
		if(this.contents==null) {
			loadFeeds();
		}
		return new ArrayList<>(this.contents);
	}

	/**
	 * Results are appended in feed order: for each feed, either one error item or that feed's
	 * adapted entries.
	 */
	void loadFeeds() throws InterruptedException {

		if (contents == null) {
			contents = new ArrayList<>();
		} else {
			contents.clear();
		}

		for (PairValue<URI, FeedOptions> feed : this.feeds) {
			// Checked only between feeds, and Thread.interrupted clears the flag. Setting contents
			// to null makes the next getEntries reload from scratch rather than return a partial
			// list.
			if(Thread.interrupted()) {

				contents = null;
				throw new InterruptedException();
			}

			URI feedUri = feed.getFirst();

			// Relative feed URIs are made absolute through the injected resolver before a URL can
			// be built from them.
			if (!feedUri.isAbsolute()) {
				feedUri = this.resolver.resolve(feedUri);
			}

			SyndFeedInput input = new SyndFeedInput();
			input.setXmlHealerOn(false);
			URLConnection connection ;

			try {
				// Opening the connection does not contact the server; the connect happens when
				// XmlReader reads the stream, so network failures usually arrive in the
				// IOException catch below.
				connection = feedUri.toURL().openConnection();
				connection.setConnectTimeout(FEED_CONNECTION_TIMEOUT);
			} catch (IOException e) {

				contents.add(new ErrorContent(MessageFormat.format(CANT_CONNECT_MESSAGE,feedUri.getAuthority() ),
						MessageFormat.format(CANT_CONNECT_DETAILED_MESSAGE,feedUri ), e));

				continue;
			}

			SyndFeed syndFeed ;

			try (Reader reader = new XmlReader(connection)) {

				syndFeed = input.build(reader);

			} catch(IllegalArgumentException e)
			{
				this.contents.add(new ErrorContent(MessageFormat.format(INVALID_FEED_MESSAGE, feedUri.getAuthority()),
						MessageFormat.format(INVALID_FEED_DETAILED_MESSAGE, feedUri), e));

				continue;
			} catch (FeedException e) {

				this.contents.add(new ErrorContent(MessageFormat.format(ERROR_PARSING_MESSAGE, feedUri.getAuthority()),
						MessageFormat.format(ERROR_PARSING_DETAILED_MESSAGE, feedUri), e));

				continue;
			}
			catch (IOException e) {

				this.contents.add(new ErrorContent(MessageFormat.format(CANT_CONNECT_MESSAGE, feedUri.getAuthority()),
						MessageFormat.format(CANT_CONNECT_DETAILED_MESSAGE, feedUri), e));

				continue;
			}

			List<FeedEntry> entriesTemp = new ArrayList<>();

			// The entry list is untyped, so each element is cast to SyndEntry.
			for (Object entry : syndFeed.getEntries()) {
				String title = ((SyndEntry)entry).getTitle();

				// Entries without a title skip the exclusion filter and are kept.
				if(title != null){
					Matcher exlude = TITLE_EXCLUDE_FILTER.matcher(((SyndEntry)entry).getTitle() );

					if(exlude.matches()){
						continue;
					}
				}

				// The description is rewritten in place on the SyndEntry. This must happen before
				// RomeSourcedEntry is built, because its constructor reads the description.
				if(((SyndEntry)entry).getDescription()!=null){

					String editDescription = ((SyndEntry)entry).getDescription().getValue();

					// Tags are stripped before entities are unescaped; in the other order
					// "&lt;b&gt;" would become a tag and be removed. "<p>Fish &amp; chips</p>"
					// becomes "Fish & chips".
					editDescription = editDescription.replaceAll("<[^>]*>", "");
					editDescription = StringEscapeUtils.unescapeHtml(editDescription);

					((SyndEntry)entry).getDescription().setValue(editDescription);
				}

				// Every entry carries the FeedOptions of the feed it came from, used later to
				// resolve relative thumbnails.
				entriesTemp.add(new RomeSourcedEntry((SyndEntry)entry,feed.getSecond()));
			}

            // The adapter is called once per feed, on that feed's entries only.
            this.contents.addAll(ADAPTER.getContent(entriesTemp));
		}
	}

	/**
	 * Reads all values from the SyndEntry once, in the constructor; the getters return those
	 * stored values, except getId and getTileFormat, which read the entry each time.
	 */
	public static class RomeSourcedEntry implements FeedEntry {

		/**
		 * The comparison is strict: a width of 200 does not qualify, 201 does.
		 */
		private static final int PREFERRED_MINIMUM_THUMBNAIL_WIDTH = 200;
        /**
         * Categories whose taxonomy URI equals one of these schemes carry tile format, type,
         * sequence or group values in their name.
         */
        private static final String TILE_FORMAT_SCHEME = "http://ibm.co/rit/home/feeds/tileType";
		// what kind feed content should go into a tile
		private static final String RIT_TYPE_SCHEME = "http://ibm.co/rit/home/feeds/ritType";

		// how the content should be ordered
		private static final String SEQUENCE_SCHEME = "http://ibm.co/rit/home/feeds/groupings/sequence";

		// how the content should be grouped
		private static final String GROUP_SCHEME = "http://ibm.co/rit/home/feeds/groupings/group";

		private final SyndEntry entry;
		private final Grouping grouping;
		private final String ritType;
		private final String title;
		private final String description;
		private final String content;
		private final String condition;
		private final String link;
		private final FeedOptions options;
		private final URI thumbnailUri;
		private final Date date;

		public RomeSourcedEntry(SyndEntry entry, FeedOptions options) {
			super();
			this.entry = entry;
			this.options = options;

			// Title and description pass through Branding.brandString; the content value below
			// does not.
			this.title = getContentValue(this.entry.getTitleEx());
			this.ritType = findRitType(this.entry);
			this.grouping = findGrouping(this.entry);
			this.description = getContentValue(this.entry.getDescription());
			this.content =  getContentValue(this.entry.getContents());
			this.link = entry.getLink();
			this.condition = getRITCondition(this.entry);

			// The updated date is preferred, with the published date as fallback; the result is
			// null when the entry has neither.
			this.date = entry.getUpdatedDate()!=null?entry.getUpdatedDate():entry.getPublishedDate();

			// Be careful when parsing the thumbnail. The feed may specify some
			// image that we want to display, but we don't want to see really
			// low quality entries. Therefore, within each location, a thumbnail
			// wider than PREFERRED_MINIMUM_THUMBNAIL_WIDTH is preferred over the
			// first one, and the locations are checked in this order:
			//
			// mrss:content/mrss:thumbnail (first content only)
			// mrss:group default content, then mrss:group/mrss:thumbnail
			// mrss:thumbnail
			Thumbnail thumbnail = this.getThumbnail(this.entry);
			if (thumbnail != null) {
    		    if (!thumbnail.getUrl().isAbsolute() && options.getBaseUri() != null) {
    		        // Take care with thumnail URIs that are relative to the feed path
    				this.thumbnailUri = options.getBaseUri().resolve(thumbnail.getUrl());
    			} else {
    				this.thumbnailUri = thumbnail.getUrl();
    			}
			} else {
				this.thumbnailUri = null;
			}
		}

		@Override
		public URI getThumbnailUri()
		{
			return this.thumbnailUri;
		}

		@Override
		public Grouping getGrouping() {
			return this.grouping;
		}

		@Override
		public String getCondition() {
			return this.condition;
		}

		@Override
		public String getTitle() {
			return this.title;
		}

		@Override
		public String getDescription() {
			return this.description;
		}

		@Override
		public String getId() {
			// The id is the entry's URI as reported by ROME, not its link.
			return this.entry.getUri();
		}

		@Override
		public String getContent() {
			return this.content;
		}

		@Override
		public String getRitType() {
			return this.ritType;
		}

		@Override
		public String getAlternate() {
			return this.link;
		}

		@Override
		public FeedOptions getOptions() {
			return this.options;
		}

		@Override
		public Date getDate() {
			return this.date;
		}

		@Override
		public TileFormat getTileFormat() {
            // The first category with the tile-format taxonomy decides; with none, STANDARD is
            // returned.
            for (Object cat : this.entry.getCategories()) {
                SyndCategory syndCategory = (SyndCategory)cat;
                if (TILE_FORMAT_SCHEME.equals(syndCategory.getTaxonomyUri())) {
                    return TileFormat.from(syndCategory.getName());
                }
            }

            return TileFormat.STANDARD;
		}

        /**
         * Looks up the custom module registered under this namespace URI and returns its
         * condition, or null when the entry lacks the module.
         */
        private String getRITCondition(SyndEntry entry) {
			return entry.getModule("http://ibm.co/rit/home/feeds") != null ? ((RITModule) entry.getModule("http://ibm.co/rit/home/feeds")).getCondition()
					: null;
		}

		private Thumbnail getThumbnail(SyndEntry entry) {
			return entry.getModule(MediaModule.URI) != null ? findThumbnail((MediaModule) entry.getModule(MediaModule.URI)) : null;
		}

		private Thumbnail findThumbnail(MediaModule mediaModule) {
			// Returns null for a media module that is not the entry-level variant.
			if (!(mediaModule instanceof MediaEntryModule)) {
				return null;
			}
			MediaEntryModule mediaEntryModule = (MediaEntryModule) mediaModule;

			// content:metadata
			MediaContent[] mediaContents = mediaEntryModule.getMediaContents();
			// When the entry has any media content, the first content's metadata alone decides the
			// result, even if it yields null; groups and entry-level metadata are not consulted
			// then.
			if (mediaContents.length > 0) {
				MediaContent mediaContent = mediaContents[0];
				Metadata metadata = mediaContent.getMetadata();
				return getThumbnailFromMetadata(metadata);
			}

			// group:metadata
			MediaGroup[] mediaGroups = mediaEntryModule.getMediaGroups();
			if (mediaGroups.length > 0) {
				MediaGroup mediaGroup = mediaGroups[0];
				// choose a thumbnail from the default content, if defined
				Integer contentIndex = 0;
				if (mediaGroup.getDefaultContentIndex() != null) {
					contentIndex = mediaGroup.getDefaultContentIndex();
				}
				mediaContents = mediaGroup.getContents();
				if (mediaContents.length > 0) {
					Metadata metadata = mediaContents[contentIndex].getMetadata();
					// try media:content/media:metadata/media:thumbnail
					Thumbnail thumbnail = getThumbnailFromMetadata(metadata);
					if (thumbnail != null) {
						return thumbnail;
					}
				}

				// try media:group/media:metadata/media:thumbnail
				return getThumbnailFromMetadata(mediaGroup.getMetadata());
			} else {
				// media:metadata/media:thumbnail
				return getThumbnailFromMetadata(mediaEntryModule.getMetadata());
			}
		}

		/**
		 * With widths [100, null, 300] the 300 one is returned; with [100, 150] none qualifies, so
		 * the 100 one, the first, is returned.
		 */
		private Thumbnail getThumbnailFromMetadata(Metadata metadata) {
			// first try to find a thumbnail which meets preferred size criteria
			Thumbnail[] thumbnails = metadata.getThumbnail();
			for (Thumbnail thumbnail : thumbnails) {
				if (thumbnail.getWidth() != null && thumbnail.getWidth() > PREFERRED_MINIMUM_THUMBNAIL_WIDTH) {
					return thumbnail;
				}
			}
			// take the zeroth thumbnail
			return thumbnails.length > 0 ? thumbnails[0] : null;
		}

		private String getContentValue(SyndContent content) {
			if (content != null) {
				return Branding.brandString(content.getValue());
			} else {
				return null;
			}
		}

		/**
		 * Only the first content's value is used; the others are ignored.
		 */
		private String getContentValue(List<SyndContent> contents) {
			if (contents != null && !contents.isEmpty()) {
				return contents.get(0).getValue();
			} else {
				return null;
			}
		}

		@SuppressWarnings("unchecked")
		private static Grouping findGrouping(SyndEntry entry) {
			for (Object cat : entry.getCategories()) {
				SyndCategory syndCategory = (SyndCategory) cat;
				// SyndEntry does not have a method to get all entries of a particular category
				// so we loop over them
				
				String taxonomy = syndCategory.getTaxonomyUri();
				if(taxonomy == null) {
					continue;
				}
				switch (taxonomy)
				{
				case SEQUENCE_SCHEME:
					return new GroupingImpl(syndCategory.getName(), Grouping.GroupType.SEQUENCE);
				case GROUP_SCHEME:
					return new GroupingImpl(syndCategory.getName(), Grouping.GroupType.GROUP);
				default:
					break;
				}
			}
			return new GroupingImpl("", Grouping.GroupType.UNDEFINED);
		}

		@SuppressWarnings("unchecked")
		private static String findRitType(SyndEntry entry) {
			for (Object cat : entry.getCategories()) {
				SyndCategory syndCategory = (SyndCategory) cat;
				// SyndEntry does not have a method to get all entries of a particular category
				// so we loop over them
				if (RIT_TYPE_SCHEME.equals(syndCategory.getTaxonomyUri())) {
					return syndCategory.getName();
				}
			}
			return null;
		}
	}
}
