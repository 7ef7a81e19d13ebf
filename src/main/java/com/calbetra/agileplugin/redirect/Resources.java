/*
 * Static counterparts of android.content.res.Resources getters that take the Resources as the
 * first argument and try the lookup there. On NotFoundException they repeat the lookup once on the
 * Resources that AgilePluginHost returns for the id. getActiveResources falls back to the given
 * Resources when the host returns null, so in that case the retry fails the same way and the
 * NotFoundException reaches the caller. Results, out-parameters and other exceptions pass through
 * unchanged, except in the themed getDrawableForDensity, which retries on any Exception.
 */
package com.calbetra.agileplugin.redirect;

import android.annotation.TargetApi;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import com.calbetra.agileplugin.AgilePluginHost;

import java.io.InputStream;

public class Resources {
    /**
     * Picks the Resources for the retry: whatever AgilePluginHost.getResourcesByPackageId returns
     * for resId, or the caller's own Resources when that is null. Nothing is cached here, so each
     * fallback asks the host again.
     */
    private static android.content.res.Resources getActiveResources(
            android.content.res.Resources resources, int resId) {
        android.content.res.Resources r = AgilePluginHost
                .getResourcesByPackageId(resId);
        return r == null ? resources : r;
    }

    /**
     * Only NotFoundException triggers the second lookup; the first Resources always gets the first
     * try, so an id it knows is never served from the host's table.
     */
    public static CharSequence getText(android.content.res.Resources resources,int id)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getText(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            // If the host hands back the same Resources, or another one that also lacks id, this
            // second call throws and the exception leaves the method uncaught.
            return getActiveResources(resources, id).getText(id);
        }
    }

    /**
     * quantity is passed unchanged to both attempts; the plural form is chosen by whichever
     * Resources finds id.
     */
    public static CharSequence getQuantityText(android.content.res.Resources resources, int id, int quantity)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getQuantityText(id, quantity);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getQuantityText(id,
                    quantity);
        }
    }

    /**
     * Styled text is flattened to a plain String here, as with Resources.getString.
     */
    public static String getString(android.content.res.Resources resources, int id)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getString(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getString(id);
        }
    }

    /**
     * formatArgs go to both attempts; a formatting failure such as IllegalFormatException is not a
     * NotFoundException and propagates without a retry.
     */
    public static String getString(android.content.res.Resources resources, int id,
            Object... formatArgs) throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getString(id, formatArgs);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getString(id, formatArgs);
        }
    }

    /**
     * Same retry as the other quantity lookups, with formatArgs applied to the chosen plural
     * string.
     */
    public static String getQuantityString(android.content.res.Resources resources,
            int id, int quantity, Object... formatArgs)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getQuantityString(id, quantity, formatArgs);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getQuantityString(id,
                    quantity, formatArgs);
        }
    }

    public static String getQuantityString(android.content.res.Resources resources,
            int id, int quantity)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getQuantityString(id, quantity);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getQuantityString(id,
                    quantity);
        }
    }

    /**
     * The first attempt ignores def, so a miss there always moves to the fallback; def is what the
     * fallback's getText(id, def) yields when it has no text for id, and this overload declares no
     * NotFoundException.
     */
    public static CharSequence getText(android.content.res.Resources resources,
            int id, CharSequence def) {
        try {
            return resources.getText(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getText(id, def);
        }
    }

    /**
     * Array results come whole from whichever Resources succeeds; entries from the two tables are
     * not merged.
     */
    public static CharSequence[] getTextArray(android.content.res.Resources resources, int id)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getTextArray(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getTextArray(id);
        }
    }

    public static String[] getStringArray(android.content.res.Resources resources, int id)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getStringArray(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getStringArray(id);
        }
    }

    public static int[] getIntArray(android.content.res.Resources resources, int id)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getIntArray(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getIntArray(id);
        }
    }

    /**
     * The caller owns the returned TypedArray and recycles it, as with Resources.obtainTypedArray.
     */
    public static TypedArray obtainTypedArray(android.content.res.Resources resources, int id)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.obtainTypedArray(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).obtainTypedArray(id);
        }
    }

    /**
     * The value is in pixels for the display metrics of the Resources that answers; for example
     * 8dp at density 2.0 gives 16.0f.
     */
    public static float getDimension(android.content.res.Resources resources, int id)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getDimension(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getDimension(id);
        }
    }

    /**
     * The offset truncates the pixel value (16.7 becomes 16), while getDimensionPixelSize below
     * rounds and turns any non-zero size into at least 1 pixel; both use the answering Resources'
     * metrics.
     */
    public static int getDimensionPixelOffset(android.content.res.Resources resources, int id)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getDimensionPixelOffset(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getDimensionPixelOffset(
                    id);
        }
    }

    public static int getDimensionPixelSize(android.content.res.Resources resources, int id)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getDimensionPixelSize(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getDimensionPixelSize(id);
        }
    }

    /**
     * base and pbase scale plain and parent-relative fractions as in Resources.getFraction; for
     * example 50%p with pbase 200 gives 100.0f.
     */
    public static float getFraction(android.content.res.Resources resources, int id, int base,
            int pbase) {
        try {
            return resources.getFraction(id, base, pbase);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getFraction(id, base,
                    pbase);
        }
    }

    /**
     * Uses no theme; the themed overload below covers API 21 and later.
     */
    public static Drawable getDrawable(android.content.res.Resources resources, int id)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getDrawable(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getDrawable(id);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getDrawable(android.content.res.Resources resources, int id,
            android.content.res.Resources.Theme theme)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getDrawable(id, theme);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getDrawable(id, theme);
        }
    }

    public static Drawable getDrawableForDensity(android.content.res.Resources resources, int id,
            int density) throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getDrawableForDensity(id, density);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getDrawableForDensity(id,
                    density);
        }
    }

    /**
     * Unlike the other wrappers, any Exception from the first call, not only NotFoundException,
     * sends the lookup to the fallback Resources.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getDrawableForDensity(android.content.res.Resources resources, int id,
            int density, android.content.res.Resources.Theme theme) {
        try {
            return resources.getDrawableForDensity(id, density, theme);
        } catch (Exception e) {
            return getActiveResources(resources, id).getDrawableForDensity(id,
                    density, theme);
        }
    }

    public static Movie getMovie(android.content.res.Resources resources, int id)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getMovie(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getMovie(id);
        }
    }

    /**
     * Returns a packed ARGB int.
     */
    public static int getColor(android.content.res.Resources resources, int id)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getColor(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getColor(id);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static int getColor(android.content.res.Resources resources, int id,
            android.content.res.Resources.Theme theme)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getColor(id, theme);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getColor(id, theme);
        }
    }

    public static ColorStateList getColorStateList(android.content.res.Resources resources,
            int id) throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getColorStateList(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getColorStateList(id);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static ColorStateList getColorStateList(android.content.res.Resources resources,
            int id, android.content.res.Resources.Theme theme)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getColorStateList(id, theme);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getColorStateList(id,
                    theme);
        }
    }

    /**
     * A resource of the wrong type also throws NotFoundException, which triggers the retry just
     * like a missing id.
     */
    public static boolean getBoolean(android.content.res.Resources resources, int id)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getBoolean(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getBoolean(id);
        }
    }

    public static int getInteger(android.content.res.Resources resources, int id)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getInteger(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getInteger(id);
        }
    }

    /**
     * Layout, animation and XML parsers come from whichever Resources holds id; the caller closes
     * the returned XmlResourceParser.
     */
    public static XmlResourceParser getLayout(android.content.res.Resources resources, int id)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getLayout(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getLayout(id);
        }
    }

    public static XmlResourceParser getAnimation(android.content.res.Resources resources, int id)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getAnimation(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getAnimation(id);
        }
    }

    public static XmlResourceParser getXml(android.content.res.Resources resources, int id)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getXml(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).getXml(id);
        }
    }

    /**
     * The caller closes the returned InputStream; nothing is opened unless one of the two lookups
     * succeeds.
     */
    public static InputStream openRawResource(android.content.res.Resources resources, int id)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.openRawResource(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).openRawResource(id);
        }
    }

    /**
     * value receives the resource's TypedValue from the attempt that succeeds.
     */
    public static InputStream openRawResource(android.content.res.Resources resources, int id,
            TypedValue value) throws android.content.res.Resources.NotFoundException {
        try {
            return resources.openRawResource(id, value);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).openRawResource(id, value);
        }
    }

    /**
     * Works only for raw resources stored uncompressed in the package; the caller closes the
     * AssetFileDescriptor.
     */
    public static AssetFileDescriptor openRawResourceFd(android.content.res.Resources resources,
            int id) throws android.content.res.Resources.NotFoundException {
        try {
            return resources.openRawResourceFd(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, id).openRawResourceFd(id);
        }
    }

    /**
     * Fills outValue instead of returning a result; it holds what the successful attempt wrote,
     * and resolveRefs true follows reference chains to the final value.
     */
    public static void getValue(android.content.res.Resources resources, int id, TypedValue outValue,
            boolean resolveRefs) throws android.content.res.Resources.NotFoundException {
        try {
            resources.getValue(id, outValue, resolveRefs);
        } catch (android.content.res.Resources.NotFoundException e) {
            getActiveResources(resources, id).getValue(id, outValue,
                    resolveRefs);
        }
    }

    /**
     * density selects the density to resolve the value for, for example
     * DisplayMetrics.DENSITY_XHIGH, in both attempts.
     */
    public static void getValueForDensity(android.content.res.Resources resources, int id,
            int density, TypedValue outValue, boolean resolveRefs)
            throws android.content.res.Resources.NotFoundException {
        try {
            resources.getValueForDensity(id, density, outValue, resolveRefs);
        } catch (android.content.res.Resources.NotFoundException e) {
            getActiveResources(resources, id).getValueForDensity(id, density,
                    outValue, resolveRefs);
        }
    }

    /**
     * Returns the package:type/entry form, such as com.example:string/title, as recorded by
     * whichever Resources knows the id.
     */
    public static String getResourceName(android.content.res.Resources resources, int resId)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getResourceName(resId);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, resId).getResourceName(resId);
        }
    }

    public static String getResourceTypeName(android.content.res.Resources resources, int resId)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getResourceTypeName(resId);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, resId)
                    .getResourceTypeName(resId);
        }
    }

    /**
     * Returns only the entry name, without package or type; a miss in both Resources ends with the
     * fallback's NotFoundException.
     */
    public static String getResourceEntryName(android.content.res.Resources resources, int resId)
            throws android.content.res.Resources.NotFoundException {
        try {
            return resources.getResourceEntryName(resId);
        } catch (android.content.res.Resources.NotFoundException e) {
            return getActiveResources(resources, resId)
                    .getResourceEntryName(resId);
        }
    }

}
