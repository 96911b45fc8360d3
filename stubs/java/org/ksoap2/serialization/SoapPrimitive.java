// Stand-in for the ksoap2-android library (org.ksoap2): only what this app's code calls.
package org.ksoap2.serialization;

/** A reply element that held only text; toString() is that text. */
public class SoapPrimitive {

    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}
