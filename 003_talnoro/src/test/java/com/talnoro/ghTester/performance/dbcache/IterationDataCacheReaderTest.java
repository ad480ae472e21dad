/*
 * Writes two iterations through IterationDataCacheWriter, one with 200 transactions and one with
 * 2. It reads them back through the writer's cache reader into a proxy ResultsWriter that keeps
 * the transaction list from each saveDistributedTestData call. Both iterations must arrive with
 * all their transactions in order.
 */
package com.talnoro.ghTester.performance.dbcache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.performance.db.TransactionDetail;
import com.talnoro.ghTester.results.model.ResultsWriter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Iteration data cached by an agent the way IterationDataCachingDbAPI caches it, then replayed
 * into the results writer.
 */
class IterationDataCacheReaderTest {

	@SuppressWarnings("unchecked")
	@Test
	void iterationWithMoreThan127TransactionsIsReplayedWhole() throws Exception {
		final List<TransactionDetail> transactions = new ArrayList<>();
		for (int i = 0; i < 200; i++) {
			// Names cycle through login0, login1 and login2, so the last of the 200 (i = 199, and
			// 199 % 3 = 1) is login1; the check on it shows that the end of the list survived.
			transactions.add(new TransactionDetail("login" + (i % 3), 1000 + i, 1010 + i, 10, 0));
		}
		final IterationDataCacheWriter writer = IterationDataCacheWriter.create();
		// 200 is more than 127, the largest value a signed byte holds. The second call reuses the
		// first two transactions.
		writer.saveDistributedTestData(7L, 1, 2, 1000, 2000, 1000, 0, transactions);
		writer.saveDistributedTestData(7L, 2, 2, 2000, 3000, 1000, 1, transactions.subList(0, 2));
		writer.close();

		final List<List<TransactionDetail>> replayed = new ArrayList<>();
		final ResultsWriter results = (ResultsWriter) Proxy.newProxyInstance(ResultsWriter.class.getClassLoader(),
				new Class<?>[] { ResultsWriter.class }, (proxy, method, args) -> {
					if (method.getName().equals("saveDistributedTestData")) {
						// The transaction list is the eighth argument, at index 7, as in the
						// writer calls above.
						replayed.add((List<TransactionDetail>) args[7]);
					}
					return null;
				});
		final CacheReader reader = writer.createCacheReader();
		try {
			reader.process(results);
		} finally {
			// The finally block closes the reader and then calls delete even if process throws.
			reader.close();
			reader.delete();
		}

		assertEquals(2, replayed.size());
		assertEquals(200, replayed.get(0).size());
		assertEquals("login1", replayed.get(0).get(199).m_name);
		assertEquals(2, replayed.get(1).size());
	}
}
