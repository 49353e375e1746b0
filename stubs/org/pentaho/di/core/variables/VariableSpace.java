// Stand-in for Kettle 3.x.
package org.pentaho.di.core.variables;

public interface VariableSpace
{
}
