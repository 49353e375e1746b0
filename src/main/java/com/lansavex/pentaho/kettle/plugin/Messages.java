package com.lansavex.pentaho.kettle.plugin;

import java.util.ResourceBundle;

public class Messages
{
    // no locale in the file's name: found for any locale
    private static final ResourceBundle bundle = ResourceBundle.getBundle(Messages.class.getPackage().getName() + ".messages.messages");

    public static String getString(String key)
    {
        return bundle.getString(key);
    }
}
