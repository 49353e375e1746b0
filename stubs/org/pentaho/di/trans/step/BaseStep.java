// Stand-in for Kettle 3.x.
package org.pentaho.di.trans.step;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.pentaho.di.core.row.RowMetaInterface;
import org.pentaho.di.trans.Trans;
import org.pentaho.di.trans.TransMeta;

public abstract class BaseStep implements StepInterface
{
    public boolean first = true;

    private StepMeta stepMeta;
    private RowMetaInterface inputRowMeta;
    private List<Object[]> input = new ArrayList<Object[]>();
    private List<Object[]> output = new ArrayList<Object[]>();
    private List<String> errors = new ArrayList<String>();

    public BaseStep(StepMeta stepMeta, StepDataInterface stepDataInterface, int copyNr, TransMeta transMeta, Trans trans)
    {
        this.stepMeta = stepMeta;
    }

    public boolean init(StepMetaInterface smi, StepDataInterface sdi)
    {
        return true;
    }

    public void dispose(StepMetaInterface smi, StepDataInterface sdi)
    {
    }

    public StepMeta getStepMeta()
    {
        return stepMeta;
    }

    public void setInput(RowMetaInterface rowMeta, List<Object[]> rows)
    {
        inputRowMeta = rowMeta;
        input.addAll(rows);
    }

    public RowMetaInterface getInputRowMeta()
    {
        return inputRowMeta;
    }

    public Object[] getRow()
    {
        return input.isEmpty() ? null : input.remove(0);
    }

    public void putRow(RowMetaInterface rowMeta, Object[] row)
    {
        output.add(row);
    }

    /**
     * Only the row and description are kept, as one string; Kettle sends the row with its error
     * fields to the error hop.
     */
    public void putError(RowMetaInterface rowMeta, Object[] row, long nrErrors, String errorDescriptions, String fieldNames, String errorCodes)
    {
        errors.add(Arrays.toString(row) + " " + errorDescriptions);
    }

    /**
     * Does nothing here; Kettle marks the output row sets done.
     */
    public void setOutputDone()
    {
    }

    public List<Object[]> getOutputRows()
    {
        return output;
    }

    public List<String> getErrorRows()
    {
        return errors;
    }

    public void logError(String message)
    {
        System.err.println(message);
    }
}
