/*
 * Wraps android.view.LayoutInflater.inflate so that when a plugin context asks for a layout whose
 * id carries the host's package byte, the layout is inflated through a clone of the inflater bound
 * to the host Application instead. The parser-based overloads have no id to check and inflate with
 * the given inflater unchanged.
 */
package com.calbetra.agileplugin.redirect;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.calbetra.agileplugin.R;
import com.calbetra.agileplugin.runtime.PluginRuntime;

import org.xmlpull.v1.XmlPullParser;

public class LayoutInflater {
    // True when the inflater belongs to a plugin context and the layout id carries the host's package id.
    private static boolean isForceReplaceInflater(
            android.view.LayoutInflater inflate, int resId) {
        Context context = inflate.getContext();
        // An inflater already backed by the host's Resources needs no swap.
        if (context.getResources() == HostRedirect.getContext()
                .getResources()) {
            return false;
        }
        // Unwraps ContextWrapper layers until a PluginRuntime is found or there is nothing left to
        // unwrap.
        while (context instanceof ContextWrapper) {
            if (context instanceof PluginRuntime) {
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Compares the top byte, which is the package id of an Android resource id: for example
        // 0x7f010203 & 0xff000000 gives 0x7f000000, so any two ids that share that byte match.
        return (context instanceof PluginRuntime)
                && ((R.string.agile_plugin_host_resource & 0xff000000) == (resId & 0xff000000));
    }

    public static View inflate(android.view.LayoutInflater inflate,
            int resId, ViewGroup parent) {
        // Checking getApplication first keeps isForceReplaceInflater from calling getResources on
        // a null host context before init has run.
        if (HostRedirect.getApplication() != null && isForceReplaceInflater(inflate, resId)) {
            return inflate.cloneInContext(HostRedirect.getApplication())
                    .inflate(resId, parent);
        }
        return inflate.inflate(resId, parent);
    }
    public static View inflate(android.view.LayoutInflater inflate,
            XmlPullParser parser, ViewGroup parent) {
        return inflate.inflate(parser, parent);
    }
    public static View inflate(android.view.LayoutInflater inflate,
            int resId, ViewGroup parent,
            boolean attachToRoot) {
        if (HostRedirect.getApplication() != null && isForceReplaceInflater(inflate, resId)) {
            return inflate.cloneInContext(HostRedirect.getApplication())
                    .inflate(resId, parent, attachToRoot);
        }
        return inflate.inflate(resId, parent, attachToRoot);
    }
    public static View inflate(android.view.LayoutInflater inflate,
            XmlPullParser parser, ViewGroup parent,
            boolean attachToRoot) {
        return inflate.inflate(parser, parent, attachToRoot);
    }

}
