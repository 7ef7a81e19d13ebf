package com.calbetra.agileplugin.parser.xml;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 直接读取 apk 中二进制 xml（AndroidManifest.xml）的解析器，AssetManager 解析失败时使用
 */
public class BinaryXmlParser implements XmlResourceParser {
    private static final int CHUNK_STRING_POOL = 0x0001;
    private static final int CHUNK_RESOURCE_MAP = 0x0180;
    private static final int CHUNK_START_ELEMENT = 0x0102;
    private static final int CHUNK_END_ELEMENT = 0x0103;
    private static final int CHUNK_CDATA = 0x0104;
    private static final int UTF8_FLAG = 0x100;

    private static final int TYPE_REFERENCE = 0x01;
    private static final int TYPE_STRING = 0x03;
    private static final int TYPE_FLOAT = 0x04;
    private static final int TYPE_INT_HEX = 0x11;
    private static final int TYPE_INT_BOOLEAN = 0x12;

    private static class Attribute {
        String namespace;
        String name;
        String value;
        int nameResource;
        int type;
        int data;
    }

    private static class Event {
        int type;
        int depth;
        int line;
        String namespace;
        String name;
        String text;
        List<Attribute> attributes = new ArrayList<>();
    }

    private final List<Event> events = new ArrayList<>();
    private int position = -1;

    public void open(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        parse(ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN));
        position = -1;
    }

    private void parse(ByteBuffer buf) {
        events.clear();
        String[] strings = new String[0];
        int[] resourceIds = new int[0];
        int depth = 0;
        int offset = buf.getShort(2) & 0xffff;
        while (offset + 8 <= buf.limit()) {
            int type = buf.getShort(offset) & 0xffff;
            int headerSize = buf.getShort(offset + 2) & 0xffff;
            int size = buf.getInt(offset + 4);
            if (type == CHUNK_STRING_POOL) {
                strings = readStringPool(buf, offset);
            } else if (type == CHUNK_RESOURCE_MAP) {
                resourceIds = new int[(size - headerSize) / 4];
                for (int i = 0; i < resourceIds.length; i++) {
                    resourceIds[i] = buf.getInt(offset + headerSize + i * 4);
                }
            } else if (type == CHUNK_START_ELEMENT || type == CHUNK_END_ELEMENT || type == CHUNK_CDATA) {
                Event event = new Event();
                event.line = buf.getInt(offset + 8);
                int ext = offset + headerSize;
                if (type == CHUNK_CDATA) {
                    event.type = TEXT;
                    event.text = string(strings, buf.getInt(ext));
                    event.depth = depth;
                } else {
                    event.namespace = string(strings, buf.getInt(ext));
                    event.name = string(strings, buf.getInt(ext + 4));
                    if (type == CHUNK_START_ELEMENT) {
                        event.type = START_TAG;
                        event.depth = ++depth;
                        int start = buf.getShort(ext + 8) & 0xffff;
                        int attrSize = buf.getShort(ext + 10) & 0xffff;
                        int count = buf.getShort(ext + 12) & 0xffff;
                        for (int i = 0; i < count; i++) {
                            int a = ext + start + i * attrSize;
                            Attribute attribute = new Attribute();
                            attribute.namespace = string(strings, buf.getInt(a));
                            int nameIndex = buf.getInt(a + 4);
                            attribute.name = string(strings, nameIndex);
                            attribute.nameResource = nameIndex >= 0 && nameIndex < resourceIds.length ? resourceIds[nameIndex] : 0;
                            int raw = buf.getInt(a + 8);
                            attribute.type = buf.get(a + 15) & 0xff;
                            attribute.data = buf.getInt(a + 16);
                            attribute.value = raw >= 0 ? string(strings, raw) : format(strings, attribute.type, attribute.data);
                            event.attributes.add(attribute);
                        }
                    } else {
                        event.type = END_TAG;
                        event.depth = depth--;
                    }
                }
                events.add(event);
            }
            if (size <= 0) {
                break;
            }
            offset += size;
        }
    }

    private static String[] readStringPool(ByteBuffer buf, int offset) {
        int count = buf.getInt(offset + 8);
        boolean utf8 = (buf.getInt(offset + 16) & UTF8_FLAG) != 0;
        int stringsStart = offset + buf.getInt(offset + 20);
        String[] strings = new String[count];
        for (int i = 0; i < count; i++) {
            int p = stringsStart + buf.getInt(offset + 28 + i * 4);
            if (utf8) {
                p += (buf.get(p) & 0x80) != 0 ? 2 : 1;
                int length = buf.get(p) & 0xff;
                if ((length & 0x80) != 0) {
                    length = ((length & 0x7f) << 8) | (buf.get(p + 1) & 0xff);
                    p += 2;
                } else {
                    p += 1;
                }
                byte[] bytes = new byte[length];
                for (int j = 0; j < length; j++) {
                    bytes[j] = buf.get(p + j);
                }
                strings[i] = new String(bytes, StandardCharsets.UTF_8);
            } else {
                int length = buf.getShort(p) & 0xffff;
                if ((length & 0x8000) != 0) {
                    length = ((length & 0x7fff) << 16) | (buf.getShort(p + 2) & 0xffff);
                    p += 4;
                } else {
                    p += 2;
                }
                char[] chars = new char[length];
                for (int j = 0; j < length; j++) {
                    chars[j] = buf.getChar(p + j * 2);
                }
                strings[i] = new String(chars);
            }
        }
        return strings;
    }

    private static String string(String[] strings, int index) {
        return index >= 0 && index < strings.length ? strings[index] : null;
    }

    private static String format(String[] strings, int type, int data) {
        switch (type) {
            case TYPE_STRING:
                return string(strings, data);
            case TYPE_REFERENCE:
                return "@" + data;
            case TYPE_INT_BOOLEAN:
                return data != 0 ? "true" : "false";
            case TYPE_INT_HEX:
                return "0x" + Integer.toHexString(data);
            case TYPE_FLOAT:
                return String.valueOf(Float.intBitsToFloat(data));
            default:
                return String.valueOf(data);
        }
    }

    private Event current() {
        return position >= 0 && position < events.size() ? events.get(position) : null;
    }

    private Attribute attribute(int index) {
        Event event = current();
        if (event == null || index < 0 || index >= event.attributes.size()) {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
        return event.attributes.get(index);
    }

    private int indexOf(String namespace, String name) {
        Event event = current();
        if (event != null) {
            for (int i = 0; i < event.attributes.size(); i++) {
                Attribute a = event.attributes.get(i);
                if (name.equals(a.name) && (namespace == null ? a.namespace == null : namespace.equals(a.namespace))) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void close() {
        events.clear();
        position = -1;
    }

    @Override
    public int getEventType() {
        if (position < 0) {
            return START_DOCUMENT;
        }
        Event event = current();
        return event == null ? END_DOCUMENT : event.type;
    }

    @Override
    public int next() {
        if (position < events.size()) {
            position++;
        }
        return getEventType();
    }

    @Override
    public int nextToken() {
        return next();
    }

    @Override
    public int nextTag() throws XmlPullParserException {
        int type = next();
        if (type == TEXT && isWhitespace()) {
            type = next();
        }
        if (type != START_TAG && type != END_TAG) {
            throw new XmlPullParserException("expected start or end tag", this, null);
        }
        return type;
    }

    @Override
    public String nextText() throws XmlPullParserException {
        if (getEventType() != START_TAG) {
            throw new XmlPullParserException("parser must be on START_TAG", this, null);
        }
        int type = next();
        if (type == TEXT) {
            String text = getText();
            next();
            return text;
        }
        return "";
    }

    @Override
    public void require(int type, String namespace, String name) throws XmlPullParserException {
        if (type != getEventType() || (namespace != null && !namespace.equals(getNamespace()))
                || (name != null && !name.equals(getName()))) {
            throw new XmlPullParserException("expected " + TYPES[type], this, null);
        }
    }

    @Override
    public int getDepth() {
        Event event = current();
        return event == null ? 0 : event.depth;
    }

    @Override
    public String getPositionDescription() {
        return "Binary XML line #" + getLineNumber();
    }

    @Override
    public int getLineNumber() {
        Event event = current();
        return event == null ? -1 : event.line;
    }

    @Override
    public int getColumnNumber() {
        return -1;
    }

    @Override
    public boolean isWhitespace() {
        String text = getText();
        return text != null && text.trim().isEmpty();
    }

    @Override
    public String getText() {
        Event event = current();
        return event == null ? null : event.text;
    }

    @Override
    public char[] getTextCharacters(int[] holderForStartAndLength) {
        String text = getText();
        if (text == null) {
            return null;
        }
        holderForStartAndLength[0] = 0;
        holderForStartAndLength[1] = text.length();
        return text.toCharArray();
    }

    @Override
    public String getNamespace() {
        Event event = current();
        return event == null ? null : event.namespace;
    }

    @Override
    public String getName() {
        Event event = current();
        return event == null ? null : event.name;
    }

    @Override
    public String getPrefix() {
        return null;
    }

    @Override
    public boolean isEmptyElementTag() {
        return false;
    }

    @Override
    public int getAttributeCount() {
        Event event = current();
        return event == null || event.type != START_TAG ? -1 : event.attributes.size();
    }

    @Override
    public String getAttributeNamespace(int index) {
        return attribute(index).namespace;
    }

    @Override
    public String getAttributeName(int index) {
        return attribute(index).name;
    }

    @Override
    public String getAttributePrefix(int index) {
        return null;
    }

    @Override
    public String getAttributeType(int index) {
        return "CDATA";
    }

    @Override
    public boolean isAttributeDefault(int index) {
        return false;
    }

    @Override
    public String getAttributeValue(int index) {
        return attribute(index).value;
    }

    @Override
    public String getAttributeValue(String namespace, String name) {
        int index = indexOf(namespace, name);
        return index < 0 ? null : getAttributeValue(index);
    }

    @Override
    public int getAttributeNameResource(int index) {
        return attribute(index).nameResource;
    }

    @Override
    public int getAttributeListValue(String namespace, String attribute, String[] options, int defaultValue) {
        int index = indexOf(namespace, attribute);
        return index < 0 ? defaultValue : getAttributeListValue(index, options, defaultValue);
    }

    @Override
    public boolean getAttributeBooleanValue(String namespace, String attribute, boolean defaultValue) {
        int index = indexOf(namespace, attribute);
        return index < 0 ? defaultValue : getAttributeBooleanValue(index, defaultValue);
    }

    @Override
    public int getAttributeResourceValue(String namespace, String attribute, int defaultValue) {
        int index = indexOf(namespace, attribute);
        return index < 0 ? defaultValue : getAttributeResourceValue(index, defaultValue);
    }

    @Override
    public int getAttributeIntValue(String namespace, String attribute, int defaultValue) {
        int index = indexOf(namespace, attribute);
        return index < 0 ? defaultValue : getAttributeIntValue(index, defaultValue);
    }

    @Override
    public int getAttributeUnsignedIntValue(String namespace, String attribute, int defaultValue) {
        return getAttributeIntValue(namespace, attribute, defaultValue);
    }

    @Override
    public float getAttributeFloatValue(String namespace, String attribute, float defaultValue) {
        int index = indexOf(namespace, attribute);
        return index < 0 ? defaultValue : getAttributeFloatValue(index, defaultValue);
    }

    @Override
    public int getAttributeListValue(int index, String[] options, int defaultValue) {
        String value = getAttributeValue(index);
        for (int i = 0; options != null && i < options.length; i++) {
            if (options[i].equals(value)) {
                return i;
            }
        }
        return defaultValue;
    }

    @Override
    public boolean getAttributeBooleanValue(int index, boolean defaultValue) {
        Attribute a = attribute(index);
        return a.type == TYPE_STRING ? Boolean.parseBoolean(a.value) : a.data != 0;
    }

    @Override
    public int getAttributeResourceValue(int index, int defaultValue) {
        Attribute a = attribute(index);
        return a.type == TYPE_REFERENCE ? a.data : defaultValue;
    }

    @Override
    public int getAttributeIntValue(int index, int defaultValue) {
        Attribute a = attribute(index);
        return a.type == TYPE_STRING ? defaultValue : a.data;
    }

    @Override
    public int getAttributeUnsignedIntValue(int index, int defaultValue) {
        return getAttributeIntValue(index, defaultValue);
    }

    @Override
    public float getAttributeFloatValue(int index, float defaultValue) {
        Attribute a = attribute(index);
        return a.type == TYPE_FLOAT ? Float.intBitsToFloat(a.data) : defaultValue;
    }

    @Override
    public String getIdAttribute() {
        return getAttributeValue(null, "id");
    }

    @Override
    public String getClassAttribute() {
        return getAttributeValue(null, "class");
    }

    @Override
    public int getIdAttributeResourceValue(int defaultValue) {
        return getAttributeResourceValue(null, "id", defaultValue);
    }

    @Override
    public int getStyleAttribute() {
        return getAttributeResourceValue(null, "style", 0);
    }

    @Override
    public void setFeature(String name, boolean state) throws XmlPullParserException {
        throw new XmlPullParserException("setFeature not supported");
    }

    @Override
    public boolean getFeature(String name) {
        return false;
    }

    @Override
    public void setProperty(String name, Object value) throws XmlPullParserException {
        throw new XmlPullParserException("setProperty not supported");
    }

    @Override
    public Object getProperty(String name) {
        return null;
    }

    @Override
    public void setInput(Reader in) throws XmlPullParserException {
        throw new XmlPullParserException("use open(InputStream)");
    }

    @Override
    public void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException {
        try {
            open(inputStream);
        } catch (IOException e) {
            throw new XmlPullParserException(e.toString(), this, e);
        }
    }

    @Override
    public String getInputEncoding() {
        return null;
    }

    @Override
    public void defineEntityReplacementText(String entityName, String replacementText) throws XmlPullParserException {
        throw new XmlPullParserException("defineEntityReplacementText not supported");
    }

    @Override
    public int getNamespaceCount(int depth) {
        return 0;
    }

    @Override
    public String getNamespacePrefix(int pos) {
        return null;
    }

    @Override
    public String getNamespaceUri(int pos) {
        return null;
    }

    @Override
    public String getNamespace(String prefix) {
        return null;
    }
}
