/*
 * Records exceptions to log files through ExceptionFileModel, uploads every file in the exception
 * log directory through AnalsiApi, and can end the process afterwards. Call init first: it uploads
 * leftover files without ending the process, then installs a process-wide default handler once. On
 * a crash the handler reads a timestamp file kept in the same directory; if the last recorded
 * crash was under 3000 ms ago it ends the process at once, otherwise it stores the new time, saves
 * the exception and uploads. The timestamp file shares the directory with the logs and is skipped
 * when uploading.
 */
package com.lordalia.analysis.handle;

import android.content.Context;
import android.text.TextUtils;

import com.lordalia.analysis.model.ExceptionFileModel;
import com.lordalia.ysdk.utils.NetworkUtils;
import com.lordalia.analysis.net.AnalysiTaskCallback;
import com.lordalia.analysis.net.impl.AnalsiApi;
import com.lordalia.pay.virtual.utils.LOG;
import com.lordalia.analysis.utils.AnalysiUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * 
 * Catch error
 * 
 */
public class UncaughtExceptionHandler {
    /**
     * Lazily created singleton with no locking; it keeps the context from the first getInstance
     * call.
     */
    private static UncaughtExceptionHandler mInstance;

    private Context mAppContext;

    /**
     * Built only once inside init, so calling init again does not install a second handler.
     */
    private Thread.UncaughtExceptionHandler handler;

    private UncaughtExceptionHandler(Context context) {
	mAppContext = context;
    }

    /**
     * Later calls return the same instance and ignore their context argument.
     */
    public static UncaughtExceptionHandler getInstance(Context context) {
	if (mInstance == null)
	    mInstance = new UncaughtExceptionHandler(context);

	return mInstance;
    }

    public void init() {
	if (LOG.DEBUG) {
	    LOG.CC("---UncaughtExceptionHandler.init " + java.lang.Thread.getDefaultUncaughtExceptionHandler());
	}

	// Upload logs left over from earlier runs
	sendException(false);

	if (handler == null) {
	    handler = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
		    if (LOG.DEBUG) {
			LOG.CC(">>>>>>>>>>>>>uncaughtException<<<<<<<<<<<<<<<<");
			ex.printStackTrace();
		    }

		    // Ignore exceptions raised within 3 seconds of the last recorded one
		    try {
			// Example: a saved "1000" with a current time of 3500 gives 1000 + 3000 > 3500, so the
			// process ends without recording this crash. A missing file yields null and skips the
			// check, and an unparsable value is swallowed by the catch, so the crash is recorded
			// as usual.
			java.lang.String savedTime = getFileContent(getExctptionTime(mAppContext));
			if (!TextUtils.isEmpty(savedTime)) {
			    long time = Long.valueOf(savedTime);
			    if (time + 3000 > System.currentTimeMillis()) {
				killApp();
				return;
			    }
			}
		    } catch (Exception e) {
		    }
		    // The time is written before saving and uploading, so a second crash raised during
		    // that work falls inside the 3000 ms window.
		    saveExctptionTime(mAppContext);

		    saveException(ex);

		    // Passing true makes the no-network branch or the upload callbacks end the process.
		    sendException(true);
		}
	    };
	    java.lang.Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	if (LOG.DEBUG) {
	    LOG.CC("---UncaughtExceptionHandler.init end " + java.lang.Thread.getDefaultUncaughtExceptionHandler());
	}
    }

    /**
     * Wraps the native message in an Exception so it is stored in the same file format, then
     * uploads and asks for the process to end.
     */
    public void onJniException(java.lang.String message) {
	Exception e = new Exception(message);
	saveException(e);

	sendException(true);
    }

    /**
     * Like a crash, this ends the process once sending finishes.
     */
    public void onException(Throwable ex) {
	saveException(ex);

	sendException(true);
    }

    /**
     * Uses a new ExceptionFileModel for each exception and passes a null file, so
     * ExceptionFileModel chooses the target file.
     */
    private void saveException(Throwable ex) {
	ExceptionFileModel exFileModel = new ExceptionFileModel(mAppContext);
	exFileModel.appendException(new ExceptionFileModel.UncatchException(ex));
	exFileModel.saveToFile(mAppContext, null);
    }

    /**
     * When compKillApp is true, the process ends either in the no-network branch or in the first
     * upload callback that completes.
     */
    private void sendException(final boolean compKillApp) {
	boolean isHasnetwork = NetworkUtils.hasNetwork(mAppContext);
	if (!isHasnetwork) {
	    if (compKillApp)
		killApp();
	    return;
	}

	File logDir = new File(ExceptionFileModel.getExecptionLogDir(mAppContext));
	if (!logDir.exists()) {
	    logDir.mkdirs();
	}

	final File[] exFiles = logDir.listFiles();
	if (exFiles == null) {
	    return;
	}

	if (LOG.DEBUG) {
	    LOG.CC("UncaughtExceptionHandler.sendException exFileSize:" + exFiles.length);
	}

	for (int i = 0; i < exFiles.length; i++) {
	    final File exFile = exFiles[i];

	    // Skips the crash timestamp file so it is neither uploaded nor deleted.
	    if (exFile.getName().equals(getExcpTimeFileName()))
		continue;

	    byte[] bytesZip = null;
	    // The text is read with line breaks removed. A compression failure is only printed, and
	    // the post still goes ahead with null bytes.
	    java.lang.String content = getFileContent(exFile);
	    try {
		bytesZip = AnalysiUtils.zip(content);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    AnalsiApi.getInstance(mAppContext).postStackTrance(bytesZip, new AnalysiTaskCallback<java.lang.String>() {

		@Override
		public void onSuccess(java.lang.String id) {
		    if (LOG.DEBUG) {
			LOG.CC("UncaughtExceptionHandler.sendException onSuccess:" + id);
		    }

		    // Delete the log file once the server confirms receipt
		    try {
			// The reply must be a JSON object such as {"return":"success"}. Any other value, or
			// unparsable text, keeps the file so a later init call retries it.
			JSONObject jobj = new JSONObject(id);
			java.lang.String returnResult = jobj.optString("return");

			boolean isOk = false;
			if ("success".equals(returnResult)) {
			    isOk = exFile.delete();
			}

			if (LOG.DEBUG) {
			    LOG.CC("UncaughtExceptionHandler.sendException onSuccess result:" + id + " del:" + isOk);
			}
		    } catch (Exception e) {
			e.printStackTrace();
		    }

		    if (compKillApp)
			killApp();
		}

		@Override
		public void onError(int ErrorCode) {
		    if (LOG.DEBUG) {
			LOG.CC("UncaughtExceptionHandler.sendException onError:" + ErrorCode);
		    }

		    if (compKillApp)
			killApp();
		}
	    });
	}
    }

    /**
     * Returns all lines joined with no separators. Returns null if the file is absent or cannot be
     * read.
     */
    private java.lang.String getFileContent(File logFile) {
	if (!logFile.exists())
	    return null;

	InputStreamReader inputReader = null;
	BufferedReader bufReader = null;

	try {
	    inputReader = new InputStreamReader(new FileInputStream(logFile));
	    bufReader = new BufferedReader(inputReader);

	    StringBuffer sb = new StringBuffer();

	    java.lang.String line = "";
	    while ((line = bufReader.readLine()) != null) {
		sb.append(line);
	    }

	    return sb.toString();
	} catch (Exception ex) {
	    ex.printStackTrace();
	} finally {
	    if (inputReader != null) {
		try {
		    inputReader.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	    if (bufReader != null) {
		try {
		    bufReader.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}

	return null;
    }

    private void killApp() {
	if (LOG.DEBUG) {
	    LOG.CC("UncaughtExceptionHandler kill_app");
	}

	// Exits with status 0 even when called after a crash.
	System.exit(0);
	android.os.Process.killProcess(android.os.Process.myPid());
    }

    // File holding the time of the last recorded exception
    private File getExctptionTime(Context ctx) {
	// Path of the timestamp file read by the crash handler's 3000 ms check.
	return new File(ExceptionFileModel.getExecptionLogDir(ctx) + "/" + getExcpTimeFileName());
    }

    private java.lang.String getExcpTimeFileName() {
	return "exceptionTime";
    }

    /**
     * Replaces the file with the current epoch milliseconds as decimal text, creating parent
     * directories if needed. Write errors are only printed.
     */
    public void saveExctptionTime(Context ctx) {
	File logFile = getExctptionTime(ctx);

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

	    java.lang.String timeContent = java.lang.String.valueOf(System.currentTimeMillis());
	    f.write(timeContent.getBytes());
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
}
