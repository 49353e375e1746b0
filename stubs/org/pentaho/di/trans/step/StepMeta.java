// Stand-in for Kettle 3.x.
package org.pentaho.di.trans.step;

public class StepMeta
{
    private boolean doingErrorHandling;

    /**
     * A plain flag here; Kettle derives it from the step's error-handling settings.
     */
    public boolean isDoingErrorHandling()
    {
        return doingErrorHandling;
    }

    public void setDoingErrorHandling(boolean doingErrorHandling)
    {
        this.doingErrorHandling = doingErrorHandling;
    }
}
