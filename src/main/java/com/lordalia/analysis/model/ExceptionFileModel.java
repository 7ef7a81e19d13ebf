package com.lordalia.analysis.model;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class ExceptionFileModel extends BaseModel {
    public ArrayList<UncatchException> exceptions;

    public ExceptionFileModel(Context context) {
	super(context);

	exceptions = new ArrayList<UncatchException>();
    }

    public void appendException(UncatchException ex) {
	exceptions.add(ex);
    }

    public static String getExecptionLogDir(Context ctx) {
	return ctx.getFilesDir() + "/.exce";
    }

    // Each report gets a file of its own, named by its time, until it is uploaded
    public void saveToFile(Context ctx, File logFile) {
	if (logFile == null)
	    logFile = new File(getExecptionLogDir(ctx) + "/" + System.currentTimeMillis() + ".log");

	if (!logFile.getParentFile().exists()) {
	    logFile.getParentFile().mkdirs();
	}

	FileOutputStream f = null;
	try {
	    f = new FileOutputStream(logFile);
	    f.write(new Gson().toJson(this).getBytes());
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

    public static final class UncatchException {
	public String name;
	public String message;
	public String stack_trace;
	public long time;

	public UncatchException(Throwable ex) {
	    StringWriter trace = new StringWriter();
	    ex.printStackTrace(new PrintWriter(trace));
	    this.name = ex.getClass().getName();
	    this.message = ex.getMessage();
	    this.stack_trace = trace.toString();
	    this.time = System.currentTimeMillis();
	}
    }
}
