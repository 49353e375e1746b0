/*
 * Tests the step's settings and its runs against an in-memory cube server, started once for the
 * class on a port the system picks. Settings are checked through XML and repository round trips,
 * clone independence and check remarks; runs go through RunStep with input columns in a different
 * order from the configured fields. The server's maps are shared by all tests, so the loading test
 * uses cities no other test sends, and every run that logs in also logs out in dispose.
 */
package com.lansavex.pentaho.kettle.plugin;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kettle.RunStep;

import org.junit.BeforeClass;
import org.junit.Test;
import org.pentaho.di.core.CheckResultInterface;
import org.pentaho.di.core.exception.KettleException;
import org.pentaho.di.core.row.RowMeta;
import org.pentaho.di.core.xml.XMLHandler;
import org.pentaho.di.repository.Repository;
import org.pentaho.di.trans.step.BaseStep;

import cube.CubeServer;

public class SISP4IPOCMetaTest
{
    private static CubeServer server = new CubeServer("admin", "secret");
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // Port 0 lets the system choose a free port; start returns the one actually bound.
        port = server.start(0);
    }

    // each field: "name,dimension,parent,weight,cube"; empty stays null
    private static SISP4IPOCMeta meta(String password, String... fields)
    {
        SISP4IPOCMeta meta = new SISP4IPOCMeta();
        meta.setConnectionServer("127.0.0.1");
        meta.setConnectionPort(String.valueOf(port));
        meta.setConnectionDatabase("Shop & Co");
        meta.setConnectionLogin("admin");
        meta.setConnectionPassword(password);
        meta.setConnectionCube("Sales");
        meta.allocate(fields.length);
        // Values are written straight into the arrays the getters return, as sized by allocate.
        String[][] arrays = {meta.getFieldName(), meta.getDimensionName(), meta.getParentName(), meta.getWeight(), meta.getCubeName()};
        for(int i = 0; i < fields.length; i++)
        {
            // The limit -1 keeps trailing empty parts, so "amount,,,,Sales" still yields five
            // entries.
            String[] f = fields[i].split(",", -1);
            for(int k = 0; k < arrays.length; k++)
                arrays[k][i] = f[k].length() == 0 ? null : f[k];
        }
        return meta;
    }

    private static SISP4IPOCMeta sales(String password)
    {
        // city is a child of country with weight 2, product has no parent, and amount, having no
        // dimension, is the value written into Sales.
        return meta(password, "city,Region,country,2,Sales", "country,Region,,,Sales", "product,Product,,,Sales", "amount,,,,Sales");
    }

    private static BaseStep load(SISP4IPOCMeta meta, boolean errors, Object[]... rows) throws KettleException
    {
        // Input columns are ordered product, city, amount, country, unlike the fields, so values
        // must be found by name.
        return RunStep.run(meta, errors, new RowMeta(new String[] {"product", "city", "amount", "country"}), Arrays.asList(rows));
    }

    @Test
    public void xmlRoundTrip() throws Exception
    {
        // A password with <, & and > checks that getXML escapes it and loadXML reads it back.
        SISP4IPOCMeta meta = sales("p<&>w");
        SISP4IPOCMeta read = new SISP4IPOCMeta();
        // getXML gives tags with no root, so they are wrapped in a step element for loadXML.
        read.loadXML(XMLHandler.getSubNode(XMLHandler.loadXMLString("<step>" + meta.getXML() + "</step>"), "step"), null, null);
        assertEquals("Sales", read.getConnectionCube());
        assertEquals(meta.getXML(), read.getXML());
    }

    @Test
    public void repositoryRoundTrip() throws Exception
    {
        SISP4IPOCMeta meta = sales("secret");
        Repository rep = new Repository();
        meta.saveRep(rep, 1, 7);
        SISP4IPOCMeta read = new SISP4IPOCMeta();
        read.readRep(rep, 7, null, null);
        assertEquals("Sales", read.getConnectionCube());
        assertEquals(meta.getXML(), read.getXML());
    }

    @Test
    public void cloneHasItsOwnArrays()
    {
        SISP4IPOCMeta meta = sales("secret");
        SISP4IPOCMeta copy = (SISP4IPOCMeta)meta.clone();
        assertEquals(meta.getXML(), copy.getXML());
        // Index 3 is amount's cube; the original still holding "Sales" shows that clone copied the
        // arrays.
        copy.getCubeName()[3] = "Costs";
        assertEquals("Sales", meta.getCubeName()[3]);
    }

    @Test
    public void checkRemarksOnFieldsAndInfoSteps()
    {
        List<CheckResultInterface> remarks = new ArrayList<CheckResultInterface>();
        SISP4IPOCMeta meta = sales("secret");
        // One check with no input fields and no info steps, one with two input fields and one info
        // step.
        meta.check(remarks, null, null, null, new String[0], null, null);
        meta.check(remarks, null, null, new RowMeta(new String[] {"city", "amount"}), new String[] {"info"}, null, null);
        String types = "";
        for(CheckResultInterface remark : remarks)
            types += remark.getType();
        // Remark types in order: a warning (3), an error (4), then two OKs (1); the third remark
        // reports the two received fields.
        assertEquals("3411", types);
        assertTrue(remarks.get(2).getText().contains("receiving 2 fields"));
    }

    @Test
    public void loadsRowsIntoTheCube() throws Exception
    {
        // The second row's amount is the Integer 4; value turns it into "4", which the server
        // stores as 4.0.
        BaseStep step = load(sales("secret"), false, new Object[] {"Tea", "Paris", "3.5", "France"}, new Object[] {"Coffee", "Lyon", 4, "France"});
        assertEquals("France", server.parents.get("Shop & Co/Region/Paris"));
        assertEquals(Double.valueOf(2), server.weights.get("Shop & Co/Region/Lyon"));
        assertEquals(Double.valueOf(4), server.cells.get("Shop & Co/Sales/Lyon,Coffee"));
        assertEquals(2, step.getOutputRows().size());
        // No session left shows that dispose logged out.
        assertTrue(server.sessions.isEmpty());
    }

    @Test
    public void refusedLoginFailsInitAndRefusedRowGoesToTheErrorHop() throws Exception
    {
        // A wrong password makes init fail, so RunStep.run returns null.
        assertNull(load(sales("wrong"), false, new Object[] {"Tea", "Rome", "1", "Italy"}));
        // The server refuses "abc" with 400; with error handling the Rome row goes to the error
        // rows, its reply text after the row, and the Milan row still passes.
        BaseStep step = load(sales("secret"), true, new Object[] {"Tea", "Rome", "abc", "Italy"}, new Object[] {"Tea", "Milan", "5", "Italy"});
        assertEquals(1, step.getOutputRows().size());
        assertEquals(Arrays.asList("[Tea, Rome, abc, Italy] value is no number: abc"), step.getErrorRows());
    }

    @Test(expected = KettleException.class)
    public void refusedRowStopsTheStepWithoutErrorHop() throws Exception
    {
        // Without error handling the refusal escapes RunStep.run as a KettleException, after
        // dispose has run.
        load(sales("secret"), false, new Object[] {"Tea", "Rome", "abc", "Italy"});
    }

    @Test
    public void ancestorsComeFirstForFieldsListedChildFirst() throws Exception
    {
        SISP4IPOCMeta meta = meta("secret", "city,Region,state,1,Sales", "state,Region,country,1,Sales", "country,Region,,,Sales", "amount,,,,Sales");
        meta.computeParentNode();
        meta.computeElementNode();
        meta.computeValueNode();
        // Listed child first (city, state, country), the parents come back ancestor first, country
        // (2) before state (1), and only city stays an element field.
        assertEquals(Arrays.asList(2, 1), meta.parentNode);
        assertEquals(Arrays.asList(0), meta.elementNode);
        assertEquals(Arrays.asList(3), meta.valueNode);
    }
}
