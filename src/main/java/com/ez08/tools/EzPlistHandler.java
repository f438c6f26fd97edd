/*
 * SAX handler that builds a tree of nested MapItem objects from plist XML. A stack holds the open
 * dicts, and the text of the last key element names the next value. String and integer text is
 * stored as a String in the top dict, true/false as a Boolean, and a nested dict is stored under
 * the key and then pushed. Read getMapResult after parsing finishes. Elements other than these are
 * ignored.
 */
package com.ez08.tools;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EzPlistHandler extends DefaultHandler {

    private String key;

    private Object root;

    /**
     * Set by the plist element and cleared by the first dict, so only that outermost dict is left
     * unattached to a parent.
     */
    private boolean isRootElement = false;

    private boolean keyElementBegin = false;

    private boolean valueElementBegin = false;

    Stack<Object> stack = new Stack<Object>();

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        System.out.println("characters:");
        // Each call replaces the stored key rather than appending, so only the text of the last
        // chunk delivered is kept.
        if (length > 0) {
            if (this.keyElementBegin) {
                this.key = new String(ch, start, length);
                System.out.println("key:" + this.key);
            }
            if (this.valueElementBegin) {
                // A string or integer outside any dict finds the stack empty, and peek throws
                // EmptyStackException.
                if (MapItem.class.equals(this.stack.peek().getClass())) {
                    MapItem mapItem = (MapItem) this.stack.peek();
                    String value = new String(ch, start, length);
                    mapItem.getMap().put(this.key, value);
                }
                System.out.println("value:" + new String(ch, start, length));
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
        System.out.println("结束解析");
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if ("plist".equals(qName)) {
        }
        if ("key".equals(qName)) {
            this.keyElementBegin = false;
        }
        if ("string".equals(qName)) {
            this.valueElementBegin = false;
        }
        if ("integer".equals(qName)) {
            this.valueElementBegin = false;
        }
        if ("dict".equals(qName)) {
            // Inner dicts close first, so the last pop, which is the outermost dict, is what
            // remains in root.
            this.root = this.stack.pop();
        }
    }

    /**
     * Returns null until a dict has closed.
     */
    public MapItem getMapResult() {
        return (MapItem) root;
    }

    @Override
    public void startDocument() throws SAXException {
        System.out.println("开始解析");
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if ("plist".equals(qName)) {
            isRootElement = true;
        }
        if ("dict".equals(qName)) {

            if (isRootElement) {
                stack.push(new MapItem());
                isRootElement = !isRootElement;
            } else {
                Object peekItem = stack.peek();
                MapItem newMapItem = new MapItem();
                // A nested dict becomes the value of the key read just before it.
                if (peekItem instanceof MapItem) {
                    ((MapItem) peekItem).getMap().put(key, newMapItem);

                }
                stack.push(newMapItem);
            }

        }
        if ("key".equals(qName)) {
            this.keyElementBegin = true;
        }
        if ("true".equals(qName)) {
            // true and false are empty elements, so their value is stored when they open.
            MapItem peekItem = (MapItem) stack.peek();
            peekItem.getMap().put(key, true);
        }
        if ("false".equals(qName)) {
            MapItem peekItem = (MapItem) stack.peek();
            peekItem.getMap().put(key, false);
        }
        if ("string".equals(qName)) {
            this.valueElementBegin = true;
        }
        if ("integer".equals(qName)) {
            this.valueElementBegin = true;
        }

    }
}
