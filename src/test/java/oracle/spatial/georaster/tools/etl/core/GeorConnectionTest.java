/*
 * Checks GeorConnection against a new database on the shared TCP test server. It covers the GDAL
 * connection string, the catalogue lookups for GeoRaster tables, column descriptions and raster
 * data tables, and the rows that SDO_GEOR.INIT leaves behind. A second test checks that a wrong
 * password makes the constructor throw.
 */
package oracle.spatial.georaster.tools.etl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EmptyStackException;

import org.junit.Test;

import oracle.spatial.georaster.tools.TestDatabase;

public class GeorConnectionTest {

  @Test
  public void readsTheCatalogueOfANewUsersRasters() throws Exception {
    String port = TestDatabase.port();
    String db = TestDatabase.newDatabase();
    GeorConnection gc = new GeorConnection("localhost", port, db, "scott", "tiger", null);
    // The GDAL string takes the form geor:user/password@host:port:database.
    assertEquals("geor:scott/tiger@localhost:" + port + ":" + db, gc.toGDAL);
    Connection c = gc.getConnection();
    try (Statement st = c.createStatement()) {
      st.execute("create table images (id number, raster sdo_georaster)");
      st.execute("create table rdt_1 (rasterid number, pyramidlevel number, bandblocknumber number,"
          + " rowblocknumber number, columnblocknumber number, blockmbr sdo_geometry, rasterblock blob)");
      // Both the schema-qualified and the bare SDO_GEOR.INIT calls are tried. Each one gets the
      // next raster id in RDT_1, so the rows read back as 1 and 2.
      st.execute("insert into images values (1, mdsys.sdo_geor.init('RDT_1'))");
      st.execute("insert into images values (2, sdo_geor.init('RDT_1'))");
    }
    // Names come back upper-case even though the tables were created in lower case.
    assertEquals(Arrays.asList("IMAGES"), gc.getGeorasterTableNames("scott"));
    ArrayList<ArrayList<String>> columns = gc.getTableDescription("scott", "images");
    // Each description row starts with the column name and its type, in table order.
    assertEquals(Arrays.asList("ID", "NUMBER"), columns.get(0).subList(0, 2));
    assertEquals(Arrays.asList("RASTER", "SDO_GEORASTER"), columns.get(1).subList(0, 2));
    // Only RDT_1 has the raster data table layout, so it is the single name found.
    assertEquals(Arrays.asList("RDT_1"), gc.getRDTTableNames());

    try (Statement st = c.createStatement();
        ResultSet rs = st.executeQuery("select t.raster.rasterdatatable, t.raster.rasterid from SCOTT.IMAGES t"
            + " order by t.raster.rasterid")) {
      assertTrue(rs.next());
      assertEquals("RDT_1 1", rs.getString(1) + " " + rs.getInt(2));
      assertTrue(rs.next());
      assertEquals("RDT_1 2", rs.getString(1) + " " + rs.getInt(2));
    }
    // Both rasters belong to SCOTT, so the distinct owner list holds exactly one row.
    try (Statement st = c.createStatement();
        ResultSet rs = st.executeQuery("select distinct owner from all_sdo_geor_sysdata order by owner")) {
      assertTrue(rs.next());
      assertEquals("SCOTT", rs.getString(1));
    }
    gc.close();
  }

  @Test(expected = EmptyStackException.class)
  public void aWrongPasswordFails() throws Exception {
    String port = TestDatabase.port();
    String db = TestDatabase.newDatabase();
    // The first connection, with the right password, is opened and closed so that the database
    // exists before the wrong password is tried.
    new GeorConnection("localhost", port, db, "scott", "tiger", null).close();
    // The test expects this constructor to throw EmptyStackException.
    new GeorConnection("localhost", port, db, "scott", "wrong", null);
  }
}
