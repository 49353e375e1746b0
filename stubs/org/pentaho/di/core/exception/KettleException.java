// Stand-in for Kettle 3.x.
package org.pentaho.di.core.exception;

/**
 * getMessage here is the plain message; Kettle's KettleException overrides it to add line breaks
 * and the cause's message.
 */
public class KettleException extends Exception
{
    public KettleException(String message)
    {
        super(message);
    }

    public KettleException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
