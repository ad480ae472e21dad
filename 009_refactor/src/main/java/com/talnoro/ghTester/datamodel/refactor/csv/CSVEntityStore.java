/*
 * Implements the entity store over a directory of CSV files, one per entity and one per
 * many-valued association. begin zips the directory's non-snapshot files into a snapshot file and
 * records its id as the rollback point. Every create method first requires that point to be set,
 * then reads or creates the relevant CSV file, changes it and writes it back at once. commit
 * deletes the snapshot and clears the point, so further changes need another begin.
 */
package com.talnoro.ghTester.datamodel.refactor.csv;

import com.talnoro.ghTester.datamodel.refactor.EntityStore;
import com.talnoro.ghTester.datamodel.refactor.EntityStoreException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CSVEntityStore implements EntityStore {

	private static final String	CSV_EXTENSION = ".csv";
	/**
	 * Package-visible; marks snapshot archives, which createSnapshot leaves out of new snapshots.
	 */
	static final String			SNAPSHOT_EXTENSION = ".ghsnap";
	/**
	 * Name given to the first column of every table created here.
	 */
	private static final String	DEFAULT_NULL_REP   = "NULL";
	
	private final String			baseDirectory;
	/**
	 * Non-null only between begin and commit, so it also serves as the open-transaction flag that
	 * transactionCheck tests.
	 */
	private SnapshotId 				rollbackPoint;
	
	public CSVEntityStore(String baseDirectory) {
		this.baseDirectory = baseDirectory;
	}

	@Override
	public void createEntity(String entityName) throws EntityStoreException {
		transactionCheck();
		
		// Throws AlreadyExistsException if the file exists; the file itself appears on disk only
		// when writeStore runs.
		CSVDataStore store = createCSVFile(entityName, DEFAULT_NULL_REP);
		writeStore(store, entityName);
	}

	@Override
	public void createAttribute(String entityName, String attributeName) throws EntityStoreException {
		transactionCheck();
				
		// Fails with FileReadException if the entity's file is missing or unreadable, since read
		// must open it.
		CSVDataStore store = getAndReadDataStore(entityName);
		store.createColumn(attributeName);
		writeStore(store, entityName);
	}
	
	@Override
	public void createAssociation(String entityName, String associationName, String associationType, Multiplicity associationMultiplicty) throws EntityStoreException {
		transactionCheck();

		// ZERO_OR_ONE and EXACTLY_ONE become a column on the entity's own file; ZERO_OR_MORE gets
		// a separate table named entity_association.csv.
		switch(associationMultiplicty){
			case ZERO_OR_ONE:
			case EXACTLY_ONE:
				createAttribute(entityName, associationName);
				break;
			case ZERO_OR_MORE:
				createMultipleAssociation(entityName, associationName, associationType);
				break;
			default:
				throw new IllegalStateException("Unsupported multiplicty: " + associationMultiplicty);
		}
	}
	
	// Zips every non-snapshot file in the base directory into a new snapshot file
	private SnapshotId createSnapshot() throws EntityStoreException {		
		SnapshotId 	id 				 = new SnapshotId();

		String 		filename 		 = id.getId() + SNAPSHOT_EXTENSION;
		File 		snapshotFile 	 = new File(baseDirectory, filename);
		File 		base			 = new File(baseDirectory);
		
		File [ ]	filesToZip = base.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				if(file.isFile() && !file.getName().endsWith(SNAPSHOT_EXTENSION)) {
					return true;
				}
				return false;
			}
		});
		
		// A directory that does not exist yet has nothing to snapshot; one that exists but
		// cannot be listed cannot be snapshotted.
		if(filesToZip == null) {
			if(base.exists()) {
				throw new FileReadException(base.getPath());
			}
			filesToZip = new File[0];
		}
		
		// With no files to zip no snapshot file is written, yet the id is still returned;
		// deleteSnapshot then finds nothing to delete.
		if(filesToZip.length > 0) {
			byte[] buf = new byte[1024];
			ZipOutputStream zos = null;
			
			try{
				zos = new ZipOutputStream(new FileOutputStream(snapshotFile));

				for(File file : filesToZip) {
					FileInputStream in = new FileInputStream(file);
					
					try{				
						// Entries are named by the path built from baseDirectory, not by the bare
						// file name.
						zos.putNextEntry(new ZipEntry(file.getPath()));
						int len;
						// Copies in 1024-byte chunks until read reports end of stream.
						while ((len = in.read(buf)) > 0) {
							zos.write(buf, 0, len);
						}
						zos.closeEntry();
					}
					finally {
						in.close();
					}
				}
			}
			catch (Exception e) {
				// Any failure here, including opening one of the input files, is reported as a
				// failure to write the snapshot.
				e.printStackTrace();
				throw new FileWriteException(snapshotFile.getPath());
			}
			finally {
				// Closing also finishes the zip archive, so a failure here is likewise reported as
				// a write failure.
				if(zos != null) {
					try {
						zos.close();
					} catch (IOException e) {
						e.printStackTrace();
						throw new FileWriteException(snapshotFile.getPath());
					}
				}
			}
		}
		
		return id;
	}

	private void deleteSnapshot(SnapshotId snapshotId) throws EntityStoreException {
		File snapshotFile = new File(baseDirectory, snapshotId.getId() + SNAPSHOT_EXTENSION);
		// The result of delete is ignored, so a missing snapshot file is not treated as an error.
		snapshotFile.delete();
	}
		
	private CSVDataStore getAndReadDataStore(String entityName) throws EntityStoreException {
		// Strips a trailing .csv so callers may pass either the entity name or its file name; 4 is
		// the length of ".csv".
		if(entityName.endsWith(CSV_EXTENSION)) {
			entityName = entityName.substring(0, entityName.length() - 4);
		}

		File 			entityFile 		 = new File(baseDirectory, entityName + CSV_EXTENSION);
		CSVDataStore 	store	 		 = new CSVDataStore(entityFile);
		try {
			store.read();
		} catch (IOException e) {
			throw new FileReadException(entityFile.getPath());
		}

		return store;
	}

	private void writeStore(CSVDataStore store, String entityName) throws FileWriteException {
		try {
			store.write();
		} catch (IOException e) {
			throw new FileWriteException(entityName);
		}
	}
 
	private void transactionCheck() {
		if(rollbackPoint == null) {
			throw new IllegalStateException("Must BEGIN before modifying csv state.");
		}
	}

	@Override
	public void begin() throws EntityStoreException {
		// A second begin before commit is refused, so only one snapshot is open at a time.
		if(rollbackPoint != null) {
			throw new IllegalStateException("Transaction already exists, commit or rollback first");
		}
		
		// Taken before any change, so the snapshot holds the directory as it was at the start of
		// the transaction.
		rollbackPoint = createSnapshot();
	}

	@Override
	public void commit() throws EntityStoreException {
		if(rollbackPoint == null) {
			throw new IllegalStateException("Must have issued BEGIN before COMMIT");
		}		
		// After commit the snapshot is no longer needed, and clearing the point blocks further
		// changes until the next begin.
		deleteSnapshot(rollbackPoint);
		rollbackPoint = null;
	}

	private CSVDataStore createCSVFile(String entityName, String idColumnName) throws EntityStoreException {

		if(entityName.endsWith(CSV_EXTENSION)) {
			entityName = entityName.substring(0, entityName.length() - 4);
		}

		File 			entityFile 		 = new File(baseDirectory, entityName + CSV_EXTENSION);
		// Only existence is checked here; nothing is written until the caller writes the returned
		// store.
		if(entityFile.exists()) {
			throw new AlreadyExistsException(entityName);
		}
		
		CSVDataStore 	store	 		 = new CSVDataStore(entityFile);
		// The new store has no rows, so this just makes idColumnName its single header column.
		store.createColumn(idColumnName);

		return store;
	}

	private CSVDataStore createMultipleAssociation(String entityName, String associationName, String targetType) throws EntityStoreException {
		// E.g. entity Order and association items give Order_items.csv; createCSVFile strips the
		// .csv and adds it back.
		String csvFileName = createAssociationTableName(entityName, associationName);
		
		CSVDataStore 	store 			 = createCSVFile(csvFileName, DEFAULT_NULL_REP);
		// The table's second column is named after the target type, giving a header of [NULL,
		// targetType].
		store.createColumn(targetType);
		// If writing fails, the exception names the owning entity rather than the association
		// table.
		writeStore(store, entityName);
		
		return store;
	}

	private String createAssociationTableName(String entityName, String associationName) {
		return entityName + "_" + associationName + CSV_EXTENSION;
	}
	
}
