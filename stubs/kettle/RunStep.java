// Does the host's part of a run, as Kettle 3.x's runner would, and no more:
// java -cp target/classes kettle.RunStep plugin.xml STEP.xml ROWS.csv [errors]
package kettle;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.pentaho.di.core.exception.KettleException;
import org.pentaho.di.core.row.RowMeta;
import org.pentaho.di.core.row.RowMetaInterface;
import org.pentaho.di.core.xml.XMLHandler;
import org.pentaho.di.trans.step.BaseStep;
import org.pentaho.di.trans.step.StepDataInterface;
import org.pentaho.di.trans.step.StepMeta;
import org.pentaho.di.trans.step.StepMetaInterface;

public class RunStep
{
    public static void main(String[] args) throws Exception
    {
        String classname = XMLHandler.loadXMLFile(args[0]).getDocumentElement().getAttribute("classname");
        StepMetaInterface meta = (StepMetaInterface)Class.forName(classname).newInstance();
        meta.loadXML(XMLHandler.getSubNode(XMLHandler.loadXMLFile(args[1]), "step"), null, null);
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(args[2]), "UTF-8"));
        RowMetaInterface rowMeta = new RowMeta(in.readLine().split(","));
        List<Object[]> rows = new ArrayList<Object[]>();
        for(String line = in.readLine(); line != null; line = in.readLine())
            rows.add(line.split(",", -1));
        in.close();
        BaseStep step = null;
        try
        {
            step = run(meta, args.length > 3 && args[3].equals("errors"), rowMeta, rows);
        }
        catch(KettleException e)
        {
            System.err.println("Step failed: " + e.getMessage());
        }
        if(step == null)
            System.exit(1);
        for(Object[] row : step.getOutputRows())
            System.out.println("passed on: " + Arrays.toString(row));
        for(String row : step.getErrorRows())
            System.out.println("error row: " + row);
    }

    // init, processRow until false, dispose; null when init fails
    public static BaseStep run(StepMetaInterface meta, boolean errors, RowMetaInterface rowMeta, List<Object[]> rows) throws KettleException
    {
        StepMeta stepMeta = new StepMeta();
        stepMeta.setDoingErrorHandling(errors);
        StepDataInterface data = meta.getStepData();
        BaseStep step = (BaseStep)meta.getStep(stepMeta, data, 0, null, null);
        step.setInput(rowMeta, rows);
        if(!step.init(meta, data))
            return null;
        // processRow runs here on the caller's thread until it returns false; Kettle 3.x runs each
        // step copy in a thread of its own.
        try
        {
            while(step.processRow(meta, data));
        }
        finally
        {
            step.dispose(meta, data);
        }
        return step;
    }
}
