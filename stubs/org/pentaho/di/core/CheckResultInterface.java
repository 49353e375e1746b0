// Stand-in for Kettle 3.x.
package org.pentaho.di.core;

public interface CheckResultInterface
{
    /**
     * Kettle also defines none (0) and comment (2), which this stub leaves out.
     */
    public static final int TYPE_RESULT_OK = 1;
    public static final int TYPE_RESULT_WARNING = 3;
    public static final int TYPE_RESULT_ERROR = 4;

    public int getType();

    public String getText();
}
