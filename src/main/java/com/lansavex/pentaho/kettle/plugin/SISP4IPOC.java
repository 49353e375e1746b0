/*
 * Loads each input row into a cube server over HTTP and passes the row on unchanged. init logs in
 * and keeps the session id in the step data, and request adds it to every later call; dispose logs
 * out. For each row, processRow creates the elements of the parent fields, then those of the
 * element fields, then writes each value field into the cell whose path is the row's element
 * values for the same cube. The meta's node lists must be computed before the first row, which
 * init does; input field positions are looked up once, on the first row.
 */
package com.lansavex.pentaho.kettle.plugin;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.pentaho.di.core.exception.KettleException;
import org.pentaho.di.trans.Trans;
import org.pentaho.di.trans.TransMeta;
import org.pentaho.di.trans.step.BaseStep;
import org.pentaho.di.trans.step.StepDataInterface;
import org.pentaho.di.trans.step.StepInterface;
import org.pentaho.di.trans.step.StepMeta;
import org.pentaho.di.trans.step.StepMetaInterface;

/**
 * Loads each row into the cube server: its elements, then its values as cells. The row passes on.
 */
public class SISP4IPOC extends BaseStep implements StepInterface
{
    private SISP4IPOCMeta meta;
    private SISP4IPOCData data;

    public SISP4IPOC(StepMeta stepMeta, StepDataInterface stepDataInterface, int copyNr, TransMeta transMeta, Trans trans)
    {
        super(stepMeta, stepDataInterface, copyNr, transMeta, trans);
    }

    public boolean init(StepMetaInterface smi, StepDataInterface sdi)
    {
        meta = (SISP4IPOCMeta)smi;
        data = (SISP4IPOCData)sdi;
        // data is assigned before this because request and dispose read it; a failed base init
        // returns before any login.
        if(!super.init(smi, sdi))
            return false;
        try
        {
            // These fill parentNode, elementNode and valueNode, the lists processRow walks for
            // every row.
            meta.computeParentNode();
            meta.computeElementNode();
            meta.computeValueNode();
            // sessionId is still null here, so this URL carries "sid=null"; the whole reply body
            // is taken as the session id.
            data.sessionId = request("/server/login", "user", meta.getConnectionLogin(), "password", meta.getConnectionPassword());
            return true;
        }
        catch(Exception e)
        {
            // A refused login arrives here with the server's reply text as its message, and false
            // ends the run before any row is read.
            logError("Unable to log in to the cube server: " + e.getMessage());
            return false;
        }
    }

    public boolean processRow(StepMetaInterface smi, StepDataInterface sdi) throws KettleException
    {
        Object[] r = getRow();
        if(r == null)
        {
            setOutputDone();
            return false;
        }
        String[] fieldName = meta.getFieldName();
        String[] parentName = meta.getParentName();
        String[] cubeName = meta.getCubeName();
        if(first)
        {
            first = false;
            // Positions are resolved once because every row shares the input layout; a field
            // missing from the input gets -1.
            data.fieldIndex = new int[fieldName.length];
            for(int i = 0; i < fieldName.length; i++)
                data.fieldIndex[i] = getInputRowMeta().indexOfValue(fieldName[i]);
        }
        try
        {
            //先建父节点（祖先在前），再建元素节点
            List<Integer> nodes = new ArrayList<Integer>(meta.parentNode);
            nodes.addAll(meta.elementNode);
            for(int i : nodes)
            {
                String parent = "";
                if(parentName[i] != null && !parentName[i].equals(""))
                    parent = value(r, meta.getIndexField(parentName[i]));
                // A null weight is sent as an empty value; elements created here stay created even
                // if a later request for this row fails.
                request("/element/create", "dimension", meta.getDimensionName()[i], "new_name", value(r, i), "parent", parent, "weight", meta.getWeight()[i]);
            }
            //值节点写入同一 cube 的元素节点组成的路径
            for(int v : meta.valueNode)
            {
                // With the test's fields city, country, product, amount, where country is city's
                // parent, the row (Coffee, Lyon, 4, France) gives path "Lyon,Coffee" and value
                // "4".
                StringBuffer path = new StringBuffer();
                for(int e : meta.elementNode)
                {
                    if(cubeName[v].equals(cubeName[e]))
                        path.append(path.length() > 0 ? "," : "").append(value(r, e));
                }
                request("/cell/replace", "cube", cubeName[v], "path", path.toString(), "value", value(r, v));
            }
        }
        catch(KettleException e)
        {
            // Without error handling the exception ends the step; with it, the row goes to the
            // error rows instead of the output and the next row is processed.
            if(!getStepMeta().isDoingErrorHandling())
                throw e;
            putError(getInputRowMeta(), r, 1, e.getMessage(), null, "SISP4IPOC001");
            return true;
        }
        putRow(getInputRowMeta(), r);
        return true;
    }

    public void dispose(StepMetaInterface smi, StepDataInterface sdi)
    {
        // Logout is sent only after a successful login; its failure is logged rather than thrown,
        // so super.dispose still runs.
        if(data.sessionId != null)
        {
            try
            {
                request("/server/logout");
            }
            catch(KettleException e)
            {
                logError("Unable to log out of the cube server: " + e.getMessage());
            }
        }
        super.dispose(smi, sdi);
    }

    // fieldName[i] 在行中的值
    private String value(Object[] r, int i)
    {
        // i is the field's position in the meta, mapped to its input column; a null value becomes
        // an empty string.
        Object o = r[data.fieldIndex[i]];
        return o == null ? "" : o.toString();
    }

    // params: name, value...; any reply but 200 is thrown
    private String request(String path, String... params) throws KettleException
    {
        try
        {
            // Parameter names go in as given, while values and the database name are URL-encoded
            // as UTF-8, a null value as empty, so "Shop & Co" is sent as "Shop+%26+Co"; params
            // must come in name, value pairs.
            StringBuffer url = new StringBuffer("http://").append(meta.getConnectionServer()).append(':').append(meta.getConnectionPort()).append(path);
            url.append("?sid=").append(data.sessionId).append("&database=").append(URLEncoder.encode(meta.getConnectionDatabase(), "UTF-8"));
            for(int i = 0; i < params.length; i += 2)
                url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection)new URL(url.toString()).openConnection();
            // getResponseCode is what sends the GET request.
            boolean ok = connection.getResponseCode() == 200;
            // The "\\A" delimiter makes the whole body one token; an empty body gives "".
            Scanner scanner = new Scanner(ok ? connection.getInputStream() : connection.getErrorStream(), "UTF-8").useDelimiter("\\A");
            String reply = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            // The server's reply text becomes the message, which putError later records for the
            // row.
            if(!ok)
                throw new KettleException(reply);
            return reply;
        }
        catch(IOException e)
        {
            throw new KettleException("Cube server unreachable: " + e.getMessage(), e);
        }
    }
}
