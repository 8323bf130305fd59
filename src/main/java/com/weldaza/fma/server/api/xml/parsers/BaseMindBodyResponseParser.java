/*
 * Turns a SOAP answer string into a response object in one pass. parse builds a DOM and searches
 * depth-first for the first element whose tag ends in Result. It hands that element to the
 * subclass's parseResult, then sets Status, ErrorCode and Messages on what the subclass returned.
 * The protected static readers look only at direct children: a missing or empty tag gives null,
 * false for bool, or an empty list for list tags. client and classes build the model objects that
 * several subclasses share.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.Client;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Parses a SOAP answer: finds the action's Result element, reads its Status, ErrorCode and
 * Messages, and leaves the rest to the subclass.
 *
 * @param <T> the response it builds
 */
public abstract class BaseMindBodyResponseParser<T extends BaseMindBodyResponse> {

    /**
     * Same pattern the request builder writes; text is read in the default time zone.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public T parse(String xml) throws Exception {
        // A default factory is not namespace aware, so getTagName returns prefixed names such as
        // soap:Envelope. This is why findResult matches by suffix rather than by exact name.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        Element result = findResult(root);
        // An answer with no element ending in Result, such as a fault body, stops here with error
        // offset 0.
        if (result == null) {
            throw new ParseException("No result in the SOAP answer", 0);
        }
        // The subclass runs first and creates the response object; the common fields are set on it
        // afterwards. A ParseException from the subclass skips setResult entirely.
        T response = parseResult(result);
        // A missing ErrorCode becomes 0, while non-numeric text throws NumberFormatException out
        // of parse.
        Integer errorCode = integer(result, "ErrorCode");
        response.setResult(text(result, "Status"), errorCode != null ? errorCode : 0, strings(result, "Messages"));
        return response;
    }

    protected abstract T parseResult(Element result) throws ParseException;

    /**
     * Pre-order depth-first search: an element is tested before its children, so the outermost
     * match along the first branch in document order wins.
     */
    private static Element findResult(Element element) {
        if (element.getTagName().endsWith("Result")) {
            return element;
        }
        for (Element child : elements(element)) {
            Element result = findResult(child);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Skips text, comment and other non-element nodes, so whitespace between tags never counts as
     * a child.
     */
    private static List<Element> elements(Element parent) {
        List<Element> elements = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    /**
     * @return the first child element with the tag, or null
     */
    protected static Element child(Element parent, String tag) {
        // Checks direct children only and compares the full tag name exactly.
        for (Element element : elements(parent)) {
            if (element.getTagName().equals(tag)) {
                return element;
            }
        }
        return null;
    }

    /**
     * @return the elements of the list element with the tag, none when it is missing
     */
    protected static List<Element> children(Element parent, String listTag) {
        Element list = child(parent, listTag);
        return list != null ? elements(list) : new ArrayList<Element>();
    }

    /**
     * @return the text of the child with the tag, or null when it is missing or empty
     */
    protected static String text(Element parent, String tag) {
        Element element = child(parent, tag);
        // getTextContent joins the text of all descendants and does not trim it, so
        // whitespace-only text is returned as is.
        String text = element != null ? element.getTextContent() : null;
        return text == null || text.isEmpty() ? null : text;
    }

    protected static Integer integer(Element parent, String tag) {
        String text = text(parent, tag);
        // Text such as 1.5 or abc throws NumberFormatException.
        return text != null ? Integer.valueOf(text) : null;
    }

    protected static Double decimal(Element parent, String tag) {
        String text = text(parent, tag);
        return text != null ? Double.valueOf(text) : null;
    }

    protected static boolean bool(Element parent, String tag) {
        // parseBoolean is true only for "true" in any letter case. Missing, empty or any other
        // text gives false.
        return Boolean.parseBoolean(text(parent, tag));
    }

    protected static Date date(Element parent, String tag) throws ParseException {
        String text = text(parent, tag);
        // Parsing stops once the pattern is matched, so a trailing fraction or zone after the
        // seconds is ignored. Text that does not fit the pattern throws ParseException.
        return text != null ? new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(text) : null;
    }

    protected static ArrayList<String> strings(Element parent, String listTag) {
        ArrayList<String> strings = new ArrayList<>();
        for (Element element : children(parent, listTag)) {
            // An empty message element gives an empty string here, unlike text, which turns it
            // into null.
            strings.add(element.getTextContent());
        }
        return strings;
    }

    protected static Client client(Element element) {
        // Null in gives null out, so callers can pass the result of child straight in.
        if (element == null) {
            return null;
        }
        return new Client(text(element, "ID"), text(element, "FirstName"), text(element, "LastName"),
                bool(element, "Inactive"), text(element, "CreditCardLastFour"));
    }

    protected static List<ClassData> classes(Element result) throws ParseException {
        List<ClassData> classes = new ArrayList<>();
        // Each child of the Classes list is read as one class, whatever its tag.
        for (Element element : children(result, "Classes")) {
            // A class without ClassDescription gets a null description, which later code must
            // allow for.
            Element description = child(element, "ClassDescription");
            ClassData classData = new ClassData(integer(element, "ID"), integer(element, "ClassScheduleID"),
                    date(element, "StartDateTime"), date(element, "EndDateTime"),
                    description == null ? null : new ClassDescription(integer(description, "ID"),
                            text(description, "Name"), bool(description, "Workshop")),
                    text(element, "Staff"), bool(element, "Substitute"), integer(element, "MaxCapacity"), integer(element, "TotalBooked"),
                    bool(element, "IsCanceled"), bool(element, "IsEnrolled"));
            List<Client> clients = new ArrayList<>();
            // A missing or empty Clients list gives an empty list, not null.
            for (Element client : children(element, "Clients")) {
                clients.add(client(client));
            }
            classData.setClients(clients);
            classData.setMessages(strings(element, "Messages"));
            classes.add(classData);
        }
        return classes;
    }
}
