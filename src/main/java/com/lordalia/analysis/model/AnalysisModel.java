/*
 * An analytics record that adds a list of installed apps and a lazily created event list to the
 * app, device and locale data filled in by BaseModel. Gson turns all public fields into JSON,
 * which is written to a date-named file in a hidden directory under the app's files directory and
 * can be parsed back.
 */
package com.lordalia.analysis.model;

import android.content.Context;

import com.google.gson.Gson;
import com.lordalia.pay.virtual.utils.LOG;
import com.lordalia.analysis.utils.AnalysiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AnalysisModel extends com.lordalia.analysis.model.BaseModel {
    /**
     * Filled in the constructor by scanning installed packages, so each new AnalysisModel repeats
     * that scan.
     */
    public ApplicationModel device_app_infos;

    public EventModel event_info;

    public AnalysisModel(Context context) {
	super(context);

	device_app_infos = new ApplicationModel(context);
    }

    /**
     * The context is used only when the list is first created; a model parsed from JSON keeps
     * whatever event_info it held.
     */
    public EventModel getEventModel(Context context) {
	if (event_info == null)
	    event_info = new EventModel(context);

	return event_info;
    }

    public static String getAnalysisLogDir(Context ctx) {
	return ctx.getFilesDir() + "/.anis";
    }

    public static String getAnalysisLogName() {
	// The name comes from the current date, so saves that produce the same name replace one
	// another.
	return AnalysiUtils.getCurrentDateLogName() + ".log";
    }

    /**
     * A null logFile selects the default path. Any existing file is deleted and the whole JSON
     * rewritten, so each save replaces the earlier contents rather than appending. Errors are only
     * printed.
     */
    public void saveToFile(Context ctx, File logFile) {
	if (logFile == null)
	    logFile = new File(getAnalysisLogDir(ctx) + "/" + getAnalysisLogName());

	if (logFile.exists()) {
	    logFile.delete();
	    System.gc();
	}
	if (!logFile.getParentFile().exists()) {
	    logFile.getParentFile().mkdirs();
	}

	FileOutputStream f = null;
	try {
	    f = new FileOutputStream(logFile);

	    String json = toJson();
	    if (LOG.DEBUG) {
		LOG.CC("AnalysisModel.saveToFile file:" + logFile.getAbsolutePath());
		LOG.CC("AnalysisModel.saveToFile json:" + json);
	    }

	    f.write(json.getBytes());
	} catch (Exception ex) {
	    ex.printStackTrace();
	} finally {
	    if (f != null) {
		try {
		    f.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    @Override
    public String toString() {
	return toJson();
    }

    /**
     * Gson serializes the public fields of the runtime object, including those inherited from
     * BaseModel.
     */
    public final String toJson() {
	Gson gson = new Gson();
	return gson.toJson(this);
    }

    /**
     * Malformed JSON makes Gson throw, and that exception reaches the caller.
     */
    public static AnalysisModel getInstanceFromJson(String json) throws Exception {
	if (LOG.DEBUG) {
	    LOG.CC("AnalysisModel.getInstanceFromJson json:" + json.replace(" ", ""));
	}

	Gson g = new Gson();
	return g.fromJson(json, AnalysisModel.class);
    }
}
