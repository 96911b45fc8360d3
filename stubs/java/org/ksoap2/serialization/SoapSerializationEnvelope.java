// Stand-in for the ksoap2-android library (org.ksoap2): only what this app's code calls.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/** Writes the request SoapObject as a SOAP 1.1 envelope and reads the reply into bodyIn. */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** true: parameters are written in the operation's namespace, as .NET asmx services expect. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The request document, UTF-8. */
    public byte[] writeRequest() {
        SoapObject op = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:v=\"").append(ENV).append("\">");
        sb.append("<v:Header /><v:Body>");
        String opTag;
        if (dotNet) {
            opTag = op.getName();
            sb.append('<').append(opTag);
            if (op.getNamespace() != null) {
                sb.append(" xmlns=\"").append(escape(op.getNamespace())).append('"');
            }
        } else {
            opTag = "n0:" + op.getName();
            sb.append('<').append(opTag);
            sb.append(" xmlns:n0=\"").append(escape(String.valueOf(op.getNamespace()))).append('"');
        }
        sb.append('>');
        for (int i = 0; i < op.getPropertyCount(); i++) {
            String name = op.propertyNames.get(i);
            Object value = op.propertyValues.get(i);
            if (value == null) {
                sb.append('<').append(name).append(" i:null=\"true\" />");
            } else {
                sb.append('<').append(name).append('>').append(escape(value.toString()))
                        .append("</").append(name).append('>');
            }
        }
        sb.append("</").append(opTag).append('>');
        sb.append("</v:Body></v:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Parses a reply envelope; the Body's first element becomes bodyIn (null if the Body is empty). */
    public void parseResponse(InputStream in) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            try {
                f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // parser without this feature: go on with its defaults
            }
            DocumentBuilder b = f.newDocumentBuilder();
            doc = b.parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("bad SOAP reply: " + e.getMessage(), e);
        }
        Element root = doc.getDocumentElement();
        if (!"Envelope".equals(root.getLocalName())) {
            throw new IOException("not a SOAP envelope: " + root.getTagName());
        }
        Element body = null;
        for (Element e : children(root)) {
            if ("Body".equals(e.getLocalName())) {
                body = e;
            }
        }
        if (body == null) {
            throw new IOException("SOAP reply without Body");
        }
        List<Element> content = children(body);
        if (content.isEmpty()) {
            bodyIn = null;
            return;
        }
        Element first = content.get(0);
        if ("Fault".equals(first.getLocalName()) && ENV.equals(first.getNamespaceURI())) {
            String reason = first.getTextContent();
            for (Element e : children(first)) {
                if ("faultstring".equals(e.getLocalName())) {
                    reason = e.getTextContent();
                }
            }
            throw new IOException("SOAP Fault: " + reason);
        }
        SoapObject result = new SoapObject(first.getNamespaceURI(), first.getLocalName());
        addChildren(result, first);
        bodyIn = result;
    }

    private static void addChildren(SoapObject target, Element parent) {
        for (Element e : children(parent)) {
            target.addProperty(e.getLocalName(), valueOf(e));
        }
    }

    /** nil: null; with child elements: nested anyType; only text: primitive; empty: anyType{}. */
    private static Object valueOf(Element e) {
        String nil = e.getAttributeNS(XSI, "nil");
        if ("true".equals(nil) || "1".equals(nil)) {
            return null;
        }
        List<Element> kids = children(e);
        if (!kids.isEmpty()) {
            SoapObject o = new SoapObject(e.getNamespaceURI(), "anyType");
            addChildren(o, e);
            return o;
        }
        String text = e.getTextContent();
        if (text.isEmpty()) {
            return new SoapObject(e.getNamespaceURI(), "anyType");
        }
        return new SoapPrimitive(e.getNamespaceURI(), e.getLocalName(), text);
    }

    private static List<Element> children(Node parent) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                out.add((Element) n);
            }
        }
        return out;
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
