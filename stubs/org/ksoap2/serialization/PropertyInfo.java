/*
 * Stand-in for the ksoap2 library (not served by any registry here): a named request value.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
    private String name;
    private Object value;
    private Object type;

    public void setName(String name) { this.name = name; }

    public String getName() { return name; }

    public void setValue(Object value) { this.value = value; }

    public Object getValue() { return value; }

    public void setType(Object type) { this.type = type; }
}
