// Stand-in for Kettle 3.x.
package org.pentaho.di.core;

public interface CheckResultInterface
{
    public int getType();

    public String getText();
}
