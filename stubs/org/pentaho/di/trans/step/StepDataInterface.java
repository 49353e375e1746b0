// Stand-in for Kettle 3.x.
package org.pentaho.di.trans.step;

public interface StepDataInterface
{
}
