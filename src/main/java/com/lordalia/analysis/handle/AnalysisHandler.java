/*
 * Keeps one persistent analytics record per log name on disk and uploads older records. Every
 * event method reloads the current record from its file, updates it, saves it back and then maybe
 * triggers an upload. Analysis calls these methods only from its single worker thread, so these
 * read-modify-write cycles never overlap. Uploads send every file in the log directory except the
 * current one, and a file is deleted only after the server answers success.
 */
package com.lordalia.analysis.handle;

import android.content.Context;

import com.lordalia.analysis.model.AnalysisModel;
import com.lordalia.ysdk.utils.NetworkUtils;
import com.lordalia.analysis.net.AnalysiTaskCallback;
import com.lordalia.analysis.net.impl.AnalsiApi;
import com.lordalia.pay.virtual.utils.LOG;
import com.lordalia.analysis.utils.AnalysiUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class AnalysisHandler {

	private Context mAppContext;
	/**
	 * A lazy singleton: only the context passed on the first call is kept, and later arguments are
	 * ignored.
	 */
	private static AnalysisHandler mInstance;
	/**
	 * Starts at 0, so the first onEvent uploads if init could not upload because there was no
	 * network.
	 */
	private long lastSendDataTime;

	public static AnalysisHandler getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AnalysisHandler(context);
		}
		return mInstance;
	}

	private AnalysisHandler(Context context) {
		this.mAppContext = context;
	}

	public void init() {
		if (LOG.DEBUG) {
			LOG.CC("---AnalysisHandler.init ");
		}
		// Saving immediately ensures the current file exists even before any event arrives.
		AnalysisModel m = getCurrentDateAnalysisModel();
		m.saveToFile(mAppContext, null);
		sendAnalysis();
	}

	public void onGetGpuInfo(String gl_renderer, String gl_vendor, String gl_version, String gl_extensions) {
		AnalysisModel m = getCurrentDateAnalysisModel();
		// When the model lacks device or GPU info, nothing is saved and no upload check happens.
		if (m != null && m.device_info != null && m.device_info.gpu_info != null) {
			m.device_info.gpu_info.gl_renderer = gl_renderer;
			m.device_info.gpu_info.gl_vendor = gl_vendor;
			m.device_info.gpu_info.gl_version = gl_version;
			m.device_info.gpu_info.gl_extensions = gl_extensions;
			m.saveToFile(mAppContext, null);
			onEvent();
		}
	}

	public void pageStart(String paramString) {
		AnalysisModel m = getCurrentDateAnalysisModel();
		m.getEventModel(mAppContext).onPageStart(paramString);
		m.saveToFile(mAppContext, null);
		onEvent();
	}

	public void pageEnd(String paramString) {
		AnalysisModel m = getCurrentDateAnalysisModel();
		m.getEventModel(mAppContext).onPageEnd(paramString);
		m.saveToFile(mAppContext, null);
		onEvent();
	}

	public void addEvent(String name) {
		AnalysisModel m = getCurrentDateAnalysisModel();
		m.getEventModel(mAppContext).event(name);
		m.saveToFile(mAppContext, null);
		onEvent();
	}

	public void addEvent(String name, String value) {
		AnalysisModel m = getCurrentDateAnalysisModel();
		m.getEventModel(mAppContext).event(name, value);
		m.saveToFile(mAppContext, null);
		onEvent();
	}

	public void addEvent(String name, String value, HashMap<String, String> map) {
		AnalysisModel m = getCurrentDateAnalysisModel();
		m.getEventModel(mAppContext).event(name, value, map);
		m.saveToFile(mAppContext, null);
		onEvent();
	}

	// Upload at most once per day
	private void onEvent() {
		// The window is 24 * 3600 * 1000 = 86,400,000 ms. A send at time T blocks uploads until an
		// event arrives after T + 86,400,000.
		if (System.currentTimeMillis() - lastSendDataTime > 24 * 3600 * 1000) {
			sendAnalysis();
		}
	}

	/**
	 * Returns the parsed model from the file named getAnalysisLogName(). If that file is absent or
	 * unparsable, or parsing yields null, it returns a new unsaved model.
	 */
	private AnalysisModel getCurrentDateAnalysisModel() {
		File file = null;
		File logDir = new File(AnalysisModel.getAnalysisLogDir(mAppContext));
		if (logDir.exists()) {
			File[] anFile = logDir.listFiles();
			for (int i = 0; i < anFile.length; i++) {
				File filetemp = anFile[i];
				String name = filetemp.getName();
				if (name.equals(AnalysisModel.getAnalysisLogName())) {
					file = filetemp;
					break;
				}
			}
		}
		if (file != null) {
			try {
				AnalysisModel model = AnalysisModel.getInstanceFromJson(getFileContent(file));
				if (model != null) {
					return model;
				}
				LOG.CC("getCurrentDateAnalysisModel File info : " + file.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new AnalysisModel(mAppContext);
	}

	// Uploads every log file except the current day's one; deletes a file once the server accepts it
	private void sendAnalysis() {
		// Returns before stamping the time, so the next event retries the upload instead of
		// waiting a day.
		if (!NetworkUtils.hasNetwork(mAppContext)) {
			return;
		}
		// Stamped before any response arrives, so a failed post still counts toward the daily
		// limit.
		lastSendDataTime = System.currentTimeMillis();
		File logDir = new File(AnalysisModel.getAnalysisLogDir(mAppContext));
		if (!logDir.exists()) {
			logDir.mkdirs();
		}
		File[] anFile = logDir.listFiles();
		if (anFile == null) {
			return;
		}
		if (LOG.DEBUG) {
			LOG.CC("AnalysisHandler.sendAnalysis anFileSize:" + anFile.length);
		}
		for (int i = 0; i < anFile.length; i++) {
			final File filetemp = anFile[i];
			String name = filetemp.getName();
			// The current file is skipped because later events still write to it.
			if (!name.equals(AnalysisModel.getAnalysisLogName())) {
				String data = getFileContent(filetemp);
				byte[] postData = null;
				try {
					// The content is URL-encoded, then compressed with AnalysiUtils.zip.
					String encodeHex = URLEncoder.encode(data, "UTF-8");
					postData = AnalysiUtils.zip(encodeHex);
				} catch (Exception e) {
					e.printStackTrace();
				}
				AnalsiApi.getInstance(mAppContext).postAnalysisLog(postData, new AnalysiTaskCallback<String>() {

					@Override
					public void onSuccess(String value) {
						if (LOG.DEBUG) {
							LOG.CC("AnalysisHandler.sendAnalysis onSuccess:" + value);
						}
						try {
							JSONObject json = new JSONObject(value);
							String re = json.optString("return");
							boolean del = false;
							// optString gives "" when the key is absent, so equals is safe; any
							// answer other than "success" keeps the file for a later upload.
							if (re.equals("success")) {
								del = filetemp.delete();
							}
							if (LOG.DEBUG) {
								LOG.CC("AnalysisHandler.sendAnalysis del:" + del);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(int error) {
						if (LOG.DEBUG) {
							LOG.CC("AnalysisHandler.sendAnalysis onError:" + error);
						}
					}
				});
			}
		}
	}

	/**
	 * Joins the lines with their separators removed and returns "" for an empty file and null if
	 * reading fails.
	 */
	private String getFileContent(File file) {
		InputStreamReader inputStreamReader = null;
		BufferedReader read = null;
		String str = "";
		try {
			inputStreamReader = new InputStreamReader(new FileInputStream(file));
			read = new BufferedReader(inputStreamReader);
			String s = "";
			StringBuffer stringBuffer = new StringBuffer();
			while ((s = read.readLine()) != null) {
				stringBuffer = stringBuffer.append(s);
			}
			str = stringBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (read != null) {
				try {
					read.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return str;
	}

}
