// Stand-in for Kettle 3.x.
package org.pentaho.di.repository;

import java.util.HashMap;
import java.util.Map;

public class Repository
{
    /**
     * Attributes live only in this map and the transformation id is ignored; Kettle's Repository
     * writes them to its database tables.
     */
    private Map<String, String> attributes = new HashMap<String, String>();

    public void saveStepAttribute(long id_transformation, long id_step, String code, String value)
    {
        saveStepAttribute(id_transformation, id_step, 0, code, value);
    }

    public void saveStepAttribute(long id_transformation, long id_step, long nr, String code, String value)
    {
        attributes.put(id_step + "/" + nr + "/" + code, value);
    }

    public String getStepAttributeString(long id_step, String code)
    {
        return getStepAttributeString(id_step, 0, code);
    }

    public String getStepAttributeString(long id_step, int nr, String code)
    {
        return attributes.get(id_step + "/" + nr + "/" + code);
    }

    public int countNrStepAttributes(long id_step, String code)
    {
        int nr = 0;
        while(attributes.containsKey(id_step + "/" + nr + "/" + code))
            nr++;
        return nr;
    }
}
