/*
 * Decodes one iteration record at a time from a data stream, in exactly the field order that
 * IterationDataCacheRecordWriter writes, and passes its fields and transactions to a
 * caller-supplied handler instead of returning an object.
 */
package com.talnoro.ghTester.performance.dbcache;

import com.talnoro.ghTester.performance.db.TransactionDetail;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IterationDataCacheRecordReader {
    
    public static interface IterationDataHandler {
        
        void processIterationData(long dtfk,
                long iterNum,
                long tdRow,
                long start,
                long finish,
                long duration,
                int iterResult,
                List<TransactionDetail> transactions);

    }

    /**
     * Layout: six longs and an int (52 bytes), a one-byte transaction count, then for each
     * transaction a string, three longs and an int (28 bytes); two token-coded transactions make
     * 53 + 2 × 29 = 111 bytes.
     */
    public static void readIterationData(IterationDataHandler handler, DataInputStream dis, TokenCacheReader<Byte, String> stringTokens) throws IOException, EOFException {
        long dtfk = dis.readLong();
        long iterNum = dis.readLong();
        long tdRow = dis.readLong();
        long start = dis.readLong();
        long finish = dis.readLong();
        long duration = dis.readLong();
        int iterResult = dis.readInt();

        // The count is read as one unsigned byte, matching the writer's writeByte.
        final int numTransactions = dis.readUnsignedByte();
        final List<TransactionDetail> transactions = new ArrayList<TransactionDetail>(numTransactions);
        for (int i = 0; i < numTransactions; ++i) {
            TransactionDetail transaction = X_readTransaction(dis, stringTokens);
            transactions.add(transaction);
        }
        
        // The handler runs only after the whole record, including every transaction, has been
        // read.
        handler.processIterationData(dtfk, iterNum, tdRow, start, finish, duration, iterResult, transactions);
    }

    /**
     * The field order name, start, end, duration, result must match X_writeTransaction in the
     * record writer.
     */
    private static TransactionDetail X_readTransaction(DataInputStream dis, TokenCacheReader<Byte, String> stringTokens) throws IOException, EOFException {
        String name = ByteTokenUtils.readString(dis, stringTokens);
        long start = dis.readLong();
        long end = dis.readLong();
        long duration = dis.readLong();
        int result = dis.readInt();
        return new TransactionDetail(name, start, end, duration, result);
    }

}
