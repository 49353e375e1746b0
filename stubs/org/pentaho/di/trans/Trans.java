// Stand-in for Kettle 3.x.
package org.pentaho.di.trans;

public class Trans
{
}
