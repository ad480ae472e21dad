package com.talnoro.ghTester.utils.blobs;

import com.talnoro.ghTester.resources.gui.testdrive.TestDriveConnection;
import com.talnoro.ghTester.resources.testdrive.ScriptIdentifier;

import org.bridj.BridJ;
import org.bridj.CRuntime;
import org.bridj.Pointer;
import org.bridj.ann.Library;

/**
 * This class is a representative of the unmanaged DLL that interfaces directly with
 * the database
 *
 */
@Library("ODBCBlobs")
@org.bridj.ann.Runtime(CRuntime.class)
public class ODBCBlobsAccess {
	
	  static {
		    // Binds the native methods of this class to the ODBCBlobs library when the class is
		    // first loaded.
		    BridJ.register(ODBCBlobsAccess.class);
	  }
	  /**
	   * Updates a row in the result view field that needs to be modified.
	   * @param connection The connection stored in the preference to connect to the database
	   * @param script The script associated with the test drive harness
	   * @param vdrid Row in the result view that needs to be updated
	   * @param data Data to update to the cell field
	   * @param qualifier Column of the cell that needs to be updated
	   * @throws ODBCBlobsException
	   */
	  public static void updateScriptDataSetRow(TestDriveConnection connection, ScriptIdentifier script, int vdrid, String data, String qualifier) throws ODBCBlobsException {
		    // Every string argument is handed over as a native wide string, and the integer row
		    // goes by pointer.
		    Pointer<Character> dsn = Pointer.pointerToWideCString(connection.getDsn());
		    Pointer<Character> username = Pointer.pointerToWideCString(connection.getUsername());
		    Pointer<Character> password = Pointer.pointerToWideCString(connection.getPassword());
		    Pointer<Character> project = Pointer.pointerToWideCString(script.getProjectName());
		    Pointer<Character> testcase = Pointer.pointerToWideCString(script.getTestcaseName());
		    Pointer<Character> scriptName = Pointer.pointerToWideCString(script.getScriptName());
		    Pointer<Integer> pVdrid = Pointer.pointerToInt(vdrid);
		    Pointer<Character> pData = Pointer.pointerToWideCString(data);
		    Pointer<Character> pQualifier = Pointer.pointerToWideCString(qualifier);
		    
		    Pointer<Character> result = updateScriptDataSetRow(dsn, username, password, project, testcase, scriptName, pVdrid, pData, pQualifier);
		    // The native call returns a null pointer on success and a wide error string otherwise.
		    if (result != null && !result.equals(Pointer.NULL)) {
		      throw new ODBCBlobsException(result.getWideCString());
		    }
	  }
	  
	  /**
	   * Bound to the ODBCBlobs library. The public overload converts its arguments to these
	   * pointers.
	   */
	  private static native Pointer<Character> updateScriptDataSetRow(Pointer<Character> dsn, Pointer<Character> username, Pointer<Character> password, Pointer<Character> project, Pointer<Character> testcase, Pointer<Character> scriptName, Pointer<Integer> vdrid, Pointer<Character> data, Pointer<Character> qualifier);
	 
	  /**
	   * @param connection The connection stored in the preference to connect to the database
	   * @param script The script associated with the test drive harness
	   * @param vdrid Row in the Data cell that needs to be fetched to be evaluated.
	   * @param qualifier Column of the cell that needs to be fetched
	   * @return The data stored in the cell.
	   * @throws ODBCBlobsException
	   */
	  public static String fetchScriptDataSetRow(TestDriveConnection connection, ScriptIdentifier script, int vdrid, String qualifier) throws ODBCBlobsException {
		    Pointer<Character> dsn = Pointer.pointerToWideCString(connection.getDsn());
		    Pointer<Character> username = Pointer.pointerToWideCString(connection.getUsername());
		    Pointer<Character> password = Pointer.pointerToWideCString(connection.getPassword());
		    Pointer<Character> project = Pointer.pointerToWideCString(script.getProjectName());
		    Pointer<Character> testcase = Pointer.pointerToWideCString(script.getTestcaseName());
		    Pointer<Character> scriptName = Pointer.pointerToWideCString(script.getScriptName());
		    Pointer<Integer> pVdrid = Pointer.pointerToInt(vdrid);
		    Pointer<Character> pQualifier = Pointer.pointerToWideCString(qualifier);
		    // Buffer for the cell value; len receives the number of bytes written into it.
		    Pointer<Byte> data = Pointer.allocateBytes(1024L);
		    Pointer<Long> len = Pointer.allocateLong();
		    
		    Pointer<Character> result = fetchScriptDataSetRow(dsn, username, password, project, testcase, scriptName, pVdrid, data, len, pQualifier);
		    if (result != null && !result.equals(Pointer.NULL)) {
		      throw new ODBCBlobsException(result.getWideCString());
		    }
		    
		    // -1 to remove NULL terminator
		    return new String(data.getChars((len.getInt() - 1) / (int) BridJ.sizeOf(Character.class)));
	  }
	  
	  /**
	   * The data and length pointers are output parameters filled by the native side.
	   */
	  private static native Pointer<Character> fetchScriptDataSetRow(Pointer<Character> dsn, Pointer<Character> username, Pointer<Character> password, Pointer<Character> project, Pointer<Character> testcase, Pointer<Character> scriptName, Pointer<Integer> vdrid, Pointer<Byte> data, Pointer<Long> length, Pointer<Character> qualifier);
}
