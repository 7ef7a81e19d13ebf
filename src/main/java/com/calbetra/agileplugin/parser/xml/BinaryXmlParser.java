package com.calbetra.agileplugin.parser.xml;

import android.content.res.XmlResourceParser;

import com.calbetra.agileplugin.utils.ZipUtils2;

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
    private static final int CHUNK_START_ELEMENT = 0x0102;
    private static final int CHUNK_END_ELEMENT = 0x0103;
    private static final int UTF8_FLAG = 0x100;

    private static class Attribute {
        String namespace;
        String name;
        String value;
    }

    private static class Event {
        int type;
        int depth;
        int line;
        String name;
        List<Attribute> attributes = new ArrayList<>();
    }

    private final List<Event> events = new ArrayList<>();
    private int position = -1;

    public void open(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipUtils2.copy(in, out);
        parse(ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN));
        position = -1;
    }

    private void parse(ByteBuffer buf) {
        events.clear();
        String[] strings = new String[0];
        int depth = 0;
        int offset = buf.getShort(2) & 0xffff;
        while (offset + 8 <= buf.limit()) {
            int type = buf.getShort(offset) & 0xffff;
            int headerSize = buf.getShort(offset + 2) & 0xffff;
            int size = buf.getInt(offset + 4);
            if (type == CHUNK_STRING_POOL) {
                strings = readStringPool(buf, offset);
            } else if (type == CHUNK_START_ELEMENT || type == CHUNK_END_ELEMENT) {
                Event event = new Event();
                event.line = buf.getInt(offset + 8);
                int ext = offset + headerSize;
                event.name = string(strings, buf.getInt(ext + 4));
                if (type == CHUNK_START_ELEMENT) {
                    event.type = START_TAG;
                    event.depth = ++depth;
                    int start = buf.getShort(ext + 8) & 0xffff;
                    int attrSize = buf.getShort(ext + 10) & 0xffff;
                    int count = buf.getShort(ext + 12) & 0xffff;
                    for (int i = 0; i < count; i++) {
                        int a = ext + start + i * attrSize;
                        // 只取字符串原值: 调用方读取的 name、scheme、host、path 等都是字符串属性
                        Attribute attribute = new Attribute();
                        attribute.namespace = string(strings, buf.getInt(a));
                        attribute.name = string(strings, buf.getInt(a + 4));
                        attribute.value = string(strings, buf.getInt(a + 8));
                        event.attributes.add(attribute);
                    }
                } else {
                    event.type = END_TAG;
                    event.depth = depth--;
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

    private Event current() {
        return position >= 0 && position < events.size() ? events.get(position) : null;
    }

    private Attribute find(String namespace, String name) {
        Event event = current();
        if (event != null) {
            for (Attribute a : event.attributes) {
                if (name.equals(a.name) && (namespace == null ? a.namespace == null : namespace.equals(a.namespace))) {
                    return a;
                }
            }
        }
        return null;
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
    public int nextTag() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String nextText() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void require(int type, String namespace, String name) {
        throw new UnsupportedOperationException();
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
        throw new UnsupportedOperationException();
    }

    @Override
    public String getText() {
        throw new UnsupportedOperationException();
    }

    @Override
    public char[] getTextCharacters(int[] holderForStartAndLength) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getNamespace() {
        throw new UnsupportedOperationException();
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
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAttributeNamespace(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAttributeName(int index) {
        throw new UnsupportedOperationException();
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
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAttributeValue(String namespace, String name) {
        Attribute a = find(namespace, name);
        return a == null ? null : a.value;
    }

    @Override
    public int getAttributeNameResource(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAttributeListValue(String namespace, String attribute, String[] options, int defaultValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean getAttributeBooleanValue(String namespace, String attribute, boolean defaultValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAttributeResourceValue(String namespace, String attribute, int defaultValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAttributeIntValue(String namespace, String attribute, int defaultValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAttributeUnsignedIntValue(String namespace, String attribute, int defaultValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float getAttributeFloatValue(String namespace, String attribute, float defaultValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAttributeListValue(int index, String[] options, int defaultValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean getAttributeBooleanValue(int index, boolean defaultValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAttributeResourceValue(int index, int defaultValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAttributeIntValue(int index, int defaultValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAttributeUnsignedIntValue(int index, int defaultValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float getAttributeFloatValue(int index, float defaultValue) {
        throw new UnsupportedOperationException();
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
        throw new UnsupportedOperationException();
    }

    @Override
    public int getStyleAttribute() {
        throw new UnsupportedOperationException();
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
        throw new XmlPullParserException("use open(InputStream)");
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
