// Stand-in for Kettle 3.x.
package org.pentaho.di.core.exception;

public class KettleXMLException extends KettleException
{
    /**
     * Kettle's class also has constructors taking nothing, only a message or only a cause; this
     * stub keeps just this one.
     */
    public KettleXMLException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
