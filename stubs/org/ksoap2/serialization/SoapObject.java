/*
 * Stand-in for the ksoap2 library (not served by any registry here): an element with named
 * properties, used for requests and for complex values of responses.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() { return namespace; }

    public String getName() { return name; }

    /**
     * Leaves the property's type unset, whereas ksoap2 sets it from the value's class, or to its
     * object type when the value is null.
     */
    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.setName(name);
        info.setValue(value);
        return addProperty(info);
    }

    public SoapObject addProperty(PropertyInfo info) {
        properties.add(info);
        return this;
    }

    public int getPropertyCount() { return properties.size(); }

    public Object getProperty(int index) { return properties.get(index).getValue(); }

    public PropertyInfo getPropertyInfo(int index) { return properties.get(index); }

    public Object getProperty(String name) {
        for (PropertyInfo info : properties) {
            if (info.getName().equals(name)) {
                return info.getValue();
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append("{");
        for (PropertyInfo info : properties) {
            sb.append(info.getName()).append("=").append(info.getValue()).append("; ");
        }
        return sb.append("}").toString();
    }
}
