// Stand-in for Kettle 3.x.
package org.pentaho.di.trans.step;

public class BaseStepMeta implements Cloneable
{
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            // Kettle returns null here, but this stub throws a RuntimeException instead.
            throw new RuntimeException(e);
        }
    }
}
