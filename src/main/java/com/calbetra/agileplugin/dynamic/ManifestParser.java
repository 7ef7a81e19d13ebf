/*
 * Reads a plugin's compiled manifest through a pull parser and attaches intent filters to the
 * component records a PluginPackage already holds. parseManifest walks forward to the application
 * element and hands off to parseApplication, which looks up each named activity, service and
 * receiver in the package and calls parseIntentFilters on it. Each intent-filter element becomes
 * an IntentFilter through parseIntentFilter; for receivers, every action is also indexed back into
 * the package. All loops share one parser and are bounded by the depth of the tag they started on,
 * so each leaves the parser at the end of its own element.
 */
package com.calbetra.agileplugin.dynamic;

import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.PatternMatcher;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.log.PluginLog;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ManifestParser {
  private static final String TAG = "ManifestParser";
  private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

  /**
   * Returns true right after the first application start tag, at any depth, has been fully
   * consumed by parseApplication; returns false if the document ends without one, which
   * PluginPackage treats as a cue to retry with another parser.
   */
  public static boolean parseManifest(XmlResourceParser parser, PluginPackage pluginPackage) throws Exception {
    int type;
    int outerDepth = parser.getDepth();
    // Ends at END_DOCUMENT or at an end tag back at or above the starting depth; when started at
    // the document root (depth 0) only END_DOCUMENT can end it.
    while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
            && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
      if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
        continue;
      }

      String tagName = parser.getName();
      if (tagName != null && tagName.equals("application")) {
        parseApplication(parser, pluginPackage);
        return true;
      }
    }
    return false;
  }

  /**
   * Expects the parser on the application start tag and reads every descendant until its end tag.
   * Only activity, service and receiver tags whose android:name is an exact key in the package's
   * maps get their filters parsed; unmatched names and other tags are passed over.
   */
  public static void parseApplication(XmlResourceParser parser, PluginPackage pluginPackage) throws Exception {
    int type;
    int outerDepth = parser.getDepth();

    while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
            && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
      if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
        continue;
      }

      String tagName = parser.getName();
      if (tagName == null) {
        continue;
      }
      ReceiverRecord receiverRecord;
      String name;
      switch (tagName) {
        case "activity":
          name = parser.getAttributeValue(ANDROID_NS, "name");
          if (!TextUtils.isEmpty(name)) {
            receiverRecord = pluginPackage.getActivity(name);
            if (receiverRecord != null) {
              parseIntentFilters(receiverRecord, parser);
            }
          }
          break;
        case "service":
          name = parser.getAttributeValue(ANDROID_NS, "name");
          if (!TextUtils.isEmpty(name)) {
            receiverRecord = pluginPackage.getService(name);
            if (receiverRecord != null) {
              parseIntentFilters(receiverRecord, parser);
            }
          }
          break;
        case "receiver":
          name = parser.getAttributeValue(ANDROID_NS, "name");
          if (!TextUtils.isEmpty(name)) {
            receiverRecord = pluginPackage.getReceiver(name);
            if (receiverRecord != null) {
              parseIntentFilters(receiverRecord, parser);
              // Every action of every kept filter indexes this receiver, so a receiver with two
              // filters both declaring action X is added twice under X.
              if (receiverRecord.filters != null) {
                for (IntentFilter filter : receiverRecord.filters) {
                  for (int i = 0; i < filter.countActions(); i++) {
                    String action = filter.getAction(i);
                    pluginPackage.addReceiverAction(action, receiverRecord);
                  }
                }
              }
            }
          }
          break;
      }
    }
  }

  /**
   * Expects the parser on a component start tag and reads to its end tag. Bad or throwing filters
   * are logged and dropped while later filters are still read; after a false return the parser
   * sits inside the rejected filter, and its leftover children are ignored here because they are
   * not intent-filter tags.
   */
  private static void parseIntentFilters(ReceiverRecord receiverRecord, XmlResourceParser parser) throws Exception {
    int type;
    int outerDepth = parser.getDepth();

    while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
            && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
      if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
        continue;
      }

      String tagName = parser.getName();
      if (tagName == null) {
        continue;
      }

      if (tagName.equals("intent-filter")) {
        // The list is created on the first intent-filter tag even if that filter is then rejected,
        // so filters can be non-null yet empty.
        if (receiverRecord.filters == null) {
          receiverRecord.filters = new ArrayList<>();
        }
        IntentFilter intentFilter = new IntentFilter();

        try {
          // One-element array used as an out parameter for the failure message.
          String[] errorStr = new String[1];
          boolean ret = parseIntentFilter(parser, intentFilter, errorStr);
          if (ret) {
            receiverRecord.filters.add(intentFilter);
          } else {
            Log.e(TAG, "parse intent filter err: " + errorStr[0]);
          }
        } catch (Exception e) {
          Log.e(TAG, "parse intent filter exception: ", e);
        }
      }
    }
  }

  /**
   * Returns true at the intent-filter end tag. Returns false, with outError set, when an action or
   * category lacks android:name or a mimeType is malformed; the filter may then already hold
   * earlier entries.
   */
  private static boolean parseIntentFilter(XmlResourceParser parser, IntentFilter intentFilter, String[] outError) throws XmlPullParserException, IOException {
    // Parse the intent filter
    int outerDepth = parser.getDepth();
    while (true) {
      int type = parser.next();
      if (type == XmlPullParser.END_DOCUMENT
              || (type == XmlPullParser.END_TAG
              && parser.getDepth() <= outerDepth)) {
        return true;
      }
      if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
        continue;
      }

      String nodeName = parser.getName();
      if (nodeName.equals("action")) {
        String value = parser.getAttributeValue(ANDROID_NS, "name");
        if (value == null || value.equals("")) {
          outError[0] = "No value supplied for <android:name>";
          return false;
        }
        // The name is already read, so the element can be consumed first; this leaves the next
        // next() call on a sibling rather than inside this tag.
        skipElement(parser);
        intentFilter.addAction(value);

      } else if (nodeName.equals("category")) {
        String value = parser.getAttributeValue(ANDROID_NS, "name");
        if (value == null || value.equals("")) {
          outError[0] = "No value supplied for <android:name>";
          return false;
        }
        skipElement(parser);
        intentFilter.addCategory(value);

      } else if (nodeName.equals("data")) {
        // Each attribute present is added to the filter independently, so data elements combine:
        // scheme="http" on one and host="x.com" on another give one scheme and one authority.
        String str = parser.getAttributeValue(ANDROID_NS, "mimeType");
        if (str != null) {
          try {
            intentFilter.addDataType(str);
          } catch (IntentFilter.MalformedMimeTypeException e) {
            outError[0] = e.toString();
            return false;
          }
        }

        str = parser.getAttributeValue(ANDROID_NS, "scheme");
        if (str != null) {
          intentFilter.addDataScheme(str);
        }
        // Scheme-specific parts need API 19; on older devices these attributes are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          str = parser.getAttributeValue(ANDROID_NS, "ssp");
          if (str != null) {
            intentFilter.addDataSchemeSpecificPart(str, PatternMatcher.PATTERN_LITERAL);
          }

          str = parser.getAttributeValue(ANDROID_NS, "sspPrefix");
          if (str != null) {
            intentFilter.addDataSchemeSpecificPart(str, PatternMatcher.PATTERN_PREFIX);
          }

          str = parser.getAttributeValue(ANDROID_NS, "sspPattern");
          if (str != null) {
            intentFilter.addDataSchemeSpecificPart(str, PatternMatcher.PATTERN_SIMPLE_GLOB);
          }
        }
        String host = parser.getAttributeValue(ANDROID_NS, "host");
        // port is passed through even when null, which IntentFilter takes as no port constraint.
        String port = parser.getAttributeValue(ANDROID_NS, "port");
        if (host != null) {
          intentFilter.addDataAuthority(host, port);
        }

        str = parser.getAttributeValue(ANDROID_NS, "path");
        if (str != null) {
          intentFilter.addDataPath(str, PatternMatcher.PATTERN_LITERAL);
        }

        str = parser.getAttributeValue(ANDROID_NS, "pathPrefix");
        if (str != null) {
          intentFilter.addDataPath(str, PatternMatcher.PATTERN_PREFIX);
        }

        str = parser.getAttributeValue(ANDROID_NS, "pathPattern");
        if (str != null) {
          intentFilter.addDataPath(str, PatternMatcher.PATTERN_SIMPLE_GLOB);
        }
        skipElement(parser);

      } else {
        // Unknown children are logged and skipped with their whole subtree rather than failing the
        // filter.
        PluginLog.w(TAG, "Unknown element under <intent-filter>: "
                + parser.getName() + " "
                + parser.getPositionDescription());
        skipElement(parser);
      }
    }
  }

  /**
   * Must be called with the parser on a start tag; it records that depth and advances to the
   * matching end tag, or to document end.
   */
  public static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
    int outerDepth = parser.getDepth();
    int type;
    while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
            && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
    }
  }
}
