/*
 * Writes a one-item RSS file, registers it with a feed aggregator and calls getEntries twice. The
 * first call runs with the thread's interrupt flag set and must throw InterruptedException. The
 * second must return the one item, which shows that the failed load left nothing cached.
 */
package com.talnoro.ghTester.homescreen.rome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.talnoro.ghTester.homescreen.model.FeedOptions;
import com.talnoro.utils.PairValue;

/**
 * A home screen load that is interrupted leaves nothing cached, so the next load fetches the feeds.
 */
class FeedAggregatorTest {

	@Test
	void anInterruptedLoadIsFetchedAgainNextTime(@TempDir Path dir) throws Exception {
		final Path feed = dir.resolve("feed.xml");
		Files.write(feed, ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title><link>http://localhost/</link>"
				+ "<description>d</description><item><title>Welcome</title><link>http://localhost/welcome</link>"
				+ "<description>Start here</description></item></channel></rss>").getBytes(StandardCharsets.UTF_8));
		final FeedAggregator aggregator = new FeedAggregator(null);
		aggregator.addFeed(PairValue.of(feed.toUri(), new FeedOptions()));

		// The first getEntries call below reacts to the interrupt flag set here, so no sleep or
		// second thread is needed.
		Thread.currentThread().interrupt();
		assertThrows(InterruptedException.class, aggregator::getEntries);

		// The feed holds exactly one item, so a size of 1 means this call read the file again.
		assertEquals(1, aggregator.getEntries().size());
	}
}
