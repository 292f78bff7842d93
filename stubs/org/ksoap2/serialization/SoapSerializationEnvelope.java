/*
 * Stand-in for the ksoap2 library (not served by any registry here): writes the request body as
 * SOAP 1.1 XML and reads the response body back into SoapObjects and SoapPrimitives.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * No adornments are written whatever setAddAdornments is given, since the flag is stored but never
 * read; ksoap2 adds id and root attributes to the request while it is on.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the request's child elements carry the method's namespace as default. */
    public boolean dotNet;
    /** No xsi:type attributes on the values. */
    public boolean implicitTypes;
    private boolean addAdornments = true;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first value of the response body: a SoapPrimitive, or a SoapObject for a complex one. */
    public Object getResponse() throws IOException {
        // A missing body throws here, where ksoap2 returns null; a fault never reaches this
        // method, because parse throws at once instead of keeping a SoapFault in bodyIn for
        // getResponse to throw as ksoap2 does.
        if (!(bodyIn instanceof SoapObject)) {
            throw new IOException("no response body");
        }
        SoapObject body = (SoapObject) bodyIn;
        return body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    /** The request as a SOAP 1.1 document. */
    public String write() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"")
                .append(implicitTypes ? "" : " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"")
                .append("><soap:Body>");
        SoapObject request = (SoapObject) bodyOut;
        writeObject(xml, request, request.getNamespace(), true);
        return xml.append("</soap:Body></soap:Envelope>").toString();
    }

    private void writeObject(StringBuilder xml, SoapObject object, String namespace, boolean top) {
        xml.append('<').append(object.getName());
        // The top element always gets a default namespace, whatever dotNet holds; ksoap2 does this
        // only when dotNet is set and otherwise writes a prefixed namespace.
        if (top) {
            xml.append(" xmlns=\"").append(escape(namespace)).append('"');
        }
        xml.append('>');
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo info = object.getPropertyInfo(i);
            Object value = info.getValue();
            if (value instanceof SoapObject) {
                writeObject(xml, (SoapObject) value, namespace, false);
                continue;
            }
            xml.append('<').append(info.getName());
            if (!implicitTypes && value != null) {
                xml.append(" xsi:type=\"xsd:").append(value instanceof Integer ? "int" : value instanceof Boolean ? "boolean" : "string").append('"');
            }
            if (value == null) {
                xml.append("/>");
            } else {
                xml.append('>').append(escape(value.toString())).append("</").append(info.getName()).append('>');
            }
        }
        xml.append("</").append(object.getName()).append('>');
    }

    /** Parses a response document into bodyIn; a SOAP fault throws. */
    public void parse(String responseXml) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(responseXml)));
        } catch (Exception e) {
            throw new IOException("unreadable SOAP response: " + e.getMessage(), e);
        }
        NodeList bodies = document.getElementsByTagNameNS(ENV, "Body");
        if (bodies.getLength() == 0) {
            throw new IOException("SOAP response without a Body");
        }
        Element content = firstElement(bodies.item(0));
        if (content == null) {
            throw new IOException("empty SOAP Body");
        }
        if ("Fault".equals(localName(content))) {
            NodeList reason = content.getElementsByTagName("faultstring");
            throw new IOException("SOAP fault: " + (reason.getLength() > 0 ? reason.item(0).getTextContent() : content.getTextContent()));
        }
        bodyIn = read(content);
    }

    private static Object read(Element element) {
        if (firstElement(element) == null) {
            return new SoapPrimitive(element.getNamespaceURI(), localName(element), element.getTextContent());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), localName(element));
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                object.addProperty(localName((Element) child), read((Element) child));
            }
        }
        return object;
    }

    private static Element firstElement(Node node) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        return null;
    }

    private static String localName(Element element) {
        return element.getLocalName() != null ? element.getLocalName() : element.getTagName();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
