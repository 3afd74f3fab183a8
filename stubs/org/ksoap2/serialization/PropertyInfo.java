// Stand-in for ksoap2's PropertyInfo: only the type constants the app passes to addProperty.
package org.ksoap2.serialization;

public class PropertyInfo {
    public static final Class INTEGER_CLASS = Integer.class;
    public static final Class LONG_CLASS = Long.class;
    public static final Class STRING_CLASS = String.class;
}
