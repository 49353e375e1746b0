// Stand-in for Kettle 3.x.
package org.pentaho.di.core.row;

import java.util.Arrays;

public class RowMeta implements RowMetaInterface
{
    private String fieldNames[];

    /**
     * Only field names are held here; Kettle's RowMeta holds value metadata for each field and has
     * no such constructor.
     */
    public RowMeta(String[] fieldNames)
    {
        this.fieldNames = fieldNames;
    }

    public int size()
    {
        return fieldNames.length;
    }

    public int indexOfValue(String valueName)
    {
        return Arrays.asList(fieldNames).indexOf(valueName);
    }
}
