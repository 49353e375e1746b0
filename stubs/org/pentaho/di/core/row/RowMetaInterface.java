// Stand-in for Kettle 3.x.
package org.pentaho.di.core.row;

public interface RowMetaInterface
{
    public int size();

    public int indexOfValue(String valueName);
}
