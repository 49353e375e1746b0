// Stand-in for Kettle 3.x.
package org.pentaho.di.core;

import org.pentaho.di.trans.step.StepMeta;

public class CheckResult implements CheckResultInterface
{
    private int type;
    private String text;

    /**
     * The step argument is ignored here; Kettle's CheckResult keeps it as the source of the
     * remark.
     */
    public CheckResult(int type, String text, StepMeta stepMeta)
    {
        this.type = type;
        this.text = text;
    }

    public int getType()
    {
        return type;
    }

    public String getText()
    {
        return text;
    }
}
