// Stand-in for Kettle 3.x.
package org.pentaho.di.trans.step;

import org.pentaho.di.core.exception.KettleException;

/**
 * Only the three calls RunStep makes are declared; Kettle's StepInterface declares many more.
 */
public interface StepInterface
{
    public boolean init(StepMetaInterface smi, StepDataInterface sdi);

    public boolean processRow(StepMetaInterface smi, StepDataInterface sdi) throws KettleException;

    public void dispose(StepMetaInterface smi, StepDataInterface sdi);
}
