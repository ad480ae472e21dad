/*
 * Reads and deletes saved charts stored in the perform_charts table, matched to a project through
 * its uniqueid. Each public method needs a java.sql.Connection passed as the untyped extra
 * parameter, and it leaves that connection open for the caller. Statements and result sets are
 * closed in finally blocks. Any SQLException is rethrown as a ChartIOException that carries only
 * its message. Both queries share processResults, which builds one ProjectChartModel per row from
 * the chart name, the project uniqueid, the XML chart state and the decoded small image.
 */
package com.talnoro.ghTester.plotting.dao;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.plotting.io.ChartIOException;
import com.talnoro.ghTester.plotting.model.ProjectChartModel;
import com.talnoro.utils.throwable.GHException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class JDBCQueryProjectChartDAO implements QueryProjectChartsDAO {

    /**
     * processResults reads columns by position (1 name, 2 uniqueid, 4 data, 5 image1, 6 image2),
     * so both SELECTs must keep this order; execution_id is selected but not read, and rows come
     * back sorted by chart name.
     */
    private static final String CHART_BY_UUID_SQL =
    		"SELECT c.chart_name, p.uniqueid, c.execution_id, c.data, c.image1, c.image2 "
                    + "FROM perform_charts c, project p "
                    + "WHERE ? = p.uniqueid " + "AND p.id = c.project_id "
                    + "order by c.chart_name";

    /**
     * Adds an execution filter; its value is bound with setObject, so the caller's Java type is
     * passed to the driver unchanged.
     */
    private static final String CHART_BY_UUID_INSTANCE_SQL =
    		"SELECT c.chart_name, p.uniqueid, c.execution_id, c.data, c.image1, c.image2 "
                    + "FROM perform_charts c, project p "
                    + "WHERE ? = p.uniqueid "
                    + "AND p.id = c.project_id "
                    + "AND c.execution_id = ? "
                    + "order by c.chart_name";

    /**
     * The subquery turns the uniqueid into a project id; when no project matches, the comparison
     * is against NULL and no row is deleted. All rows with that chart name are removed, whatever
     * their execution.
     */
    private static final String CHART_DELETE_SQL =
    		" DELETE FROM perform_charts "
                    + "WHERE project_id = ( select id from project where uniqueid = ? ) "
                    + "AND chart_name=?";

    private final Logger log = Logger.getLogger("JDBCQueryProjectChartDAO");

    @Override
    public void deleteChart(String UUId, String chartName,
            Object additionalParm) throws ChartIOException {


        // instanceof is also false for null, so a missing connection is rejected here too.
        if ( !(additionalParm instanceof Connection) )
        {
            throw new ChartIOException("Invalid Argument. Expecting java.sql.Connection");
        }

        Connection con =(Connection)additionalParm;

        try {

            PreparedStatement statement = con.prepareStatement(CHART_DELETE_SQL);
            try {
                statement.setString(1, UUId);
                statement.setString(2, chartName);

                statement.executeUpdate();
            } finally {
                statement.close();
            }

        } catch (SQLException e) {
            throw new ChartIOException("Error Deleting Chart from Database: " + e.getMessage());
        }

    }

    @Override
    public List<ProjectChartModel> getChartByProjectUUId(String UUId, Object additionalParm) throws ChartIOException {

        if ( !(additionalParm instanceof Connection) )
        {
            throw new ChartIOException("Invalid Argument. Expecting java.sql.Connection");
        }

        Connection con =(Connection)additionalParm;

        try {

            PreparedStatement statement = con.prepareStatement(CHART_BY_UUID_SQL);
            try {
                statement.setString(1, UUId);

                ResultSet rSet = statement.executeQuery();
                try {
                    // The return value is computed before the finally blocks close the result set
                    // and then the statement.
                    return processResults(rSet);
                } finally {
                    rSet.close();
                }
            } finally {
                statement.close();
            }

        } catch (SQLException e) {
            throw new ChartIOException("Error Retrieving Results from Database: " + e.getMessage());
        }


    }

    @Override
    public List<ProjectChartModel> getChartsByProjectUUIdAndInstance(
            String UUId, Object ptInstanceId, Object additionalParm) throws ChartIOException {

        if ( !(additionalParm instanceof Connection) )
        {
            throw new ChartIOException("Invalid Argument. Expecting java.sql.Connection");
        }

        Connection con =(Connection)additionalParm;

        try {

            PreparedStatement statement = con.prepareStatement(CHART_BY_UUID_INSTANCE_SQL);
            try {
                statement.setString(1, UUId);
                // Bound with setObject because the instance id type is left to the caller.
                statement.setObject(2, ptInstanceId);


                ResultSet rSet = statement.executeQuery();
                try {
                    return processResults(rSet);
                } finally {
                    rSet.close();
                }
            } finally {
                statement.close();
            }

        } catch (SQLException e) {
            throw new ChartIOException("Error Retrieving Results from Database: " + e.getMessage());
        }

    }

    private BufferedImage getImageFromByte(byte[] bytes) throws IOException
    {
        ByteArrayInputStream byteInput = new ByteArrayInputStream(bytes);
        // ImageIO.read returns null when no installed reader recognises the bytes, so the
        // resulting image may be null.
        BufferedImage resultImage = ImageIO.read(byteInput);;

        return resultImage;
    }

    private List<ProjectChartModel> processResults(ResultSet rSet) throws SQLException
    {
        // Declared outside the loop and reassigned on every row.
        Clob dataClob = null;
        Blob bigBlob = null;
        Blob smallBlob = null;
        List<ProjectChartModel> models = new ArrayList<ProjectChartModel>();

        while(rSet.next())
        {
            ProjectChartModel currentModel = new ProjectChartModel();

            currentModel.setChartName(rSet.getString(1));
            currentModel.setProjectID(rSet.getString(2));

            // The data column holds the chart's XML state; CLOB positions start at 1 and the
            // length is cast to int. getBytes encodes with the platform default charset before
            // parsing.
            dataClob = rSet.getClob(4);
            if (dataClob != null)
            {
                byte[] dataBytes = dataClob.getSubString(1L, (int)dataClob.length())
                        .getBytes();

                log.info("Chart Data Loading for " + currentModel.getChartName() + " size: " + dataBytes.length);

                ByteArrayInputStream is = new ByteArrayInputStream(dataBytes);


                SimpleXMLConfig chartConfig = new SimpleXMLConfig();

                try
                {
                    // If loading fails, the error is only printed and restoreChartState below
                    // still receives this config object.
                    chartConfig.load(is);
                }
                catch(GHException e)
                {
                    System.err.println("Error Loading Chart Config");
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        // An IOException on close is ignored.
                        is.close();
                    }
                    catch (IOException e)
                    {
                    }
                }

                currentModel.restoreChartState(chartConfig);
            }
            // the big image is only read to log its size; it is not set on the model
            bigBlob = rSet.getBlob(5);
            if(bigBlob != null)
            {
                byte[] bigBytes = bigBlob.getBytes(1L, (int)bigBlob.length());
                log.info("Chart BigImage Loading for " + currentModel.getChartName() + " size: " + bigBytes.length);

            }

            // The small image is decoded from image2; if decoding throws, the model is kept
            // without a small image.
            smallBlob = rSet.getBlob(6);
            if(smallBlob != null)
            {
                byte[] smallBytes = smallBlob.getBytes(1L, (int)smallBlob.length());
                log.info("Chart SmallImage Loading for " + currentModel.getChartName() + " size: " + smallBytes.length);
                try {
                    BufferedImage smallImage = getImageFromByte(smallBytes);

                    currentModel.setSmallImage(smallImage);
                } catch (IOException e) {
                    System.err.println("Error Loading Small Image " + e.getMessage());
                    e.printStackTrace();
                }
            }

            // Each row is added even when its data and image columns are null.
            models.add(currentModel);

        }

        // Empty when no chart rows match.
        return models;
    }

}
