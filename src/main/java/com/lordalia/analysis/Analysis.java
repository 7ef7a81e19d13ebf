/*
 * Collects app analytics through a single static entry point that the app configures with setters
 * and then starts with init. Init creates a FIFO queue and one worker thread. Each public event or
 * exception call wraps its work in a Runnable and puts it on that queue, so the handlers run one
 * at a time, off the caller's thread, in the order the calls were made. Calls made before init
 * find the handlers null, log an error and are dropped rather than buffered.
 */
package com.lordalia.analysis;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lordalia.analysis.handle.AnalysisHandler;
import com.lordalia.analysis.handle.UncaughtExceptionHandler;
import com.lordalia.analysis.onlineconfig.OnlineConfig;
import com.lordalia.pay.virtual.utils.LOG;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class Analysis {
	
	public static final int VERSION = 1;
	private static Handler mHandel = new Handler();
	private static Thread mHandelThread;
	private static Context mAppContext;
	/**
	 * Defaults to a non-empty value, so init proceeds even when setAppID was never called;
	 * setAppID ignores empty input, so this can never become empty.
	 */
	private static String mAppId = "-1";
	private static String mChannel;
	private static OnlineConfig mOnlineConfig;
	private static AnalysisHandler mAnalysisHandler;
	private static boolean mExceptionAnalysis;
	private static UncaughtExceptionHandler mUncaughtExceptionHandler;
	private static boolean mDebug;

	/**
	 * Stays null until the first init and doubles as the "already initialized" flag; a second init
	 * only logs "Has init".
	 */
	private static LinkedBlockingQueue<Runnable> mQueue;

	public static void init(Context ctx) {
		if (LOG.DEBUG) {
			LOG.CC("---com.lordalia.analysis.Analysis.init() start");
		}
		if (TextUtils.isEmpty(mAppId)) {
			LOG.e("Analysis", "AppId is null!");
			return;
		}
		// Falls back to the "guan" channel when none was set before init.
		if (TextUtils.isEmpty(mChannel)) {
			mChannel = "guan";
		}
		if (mQueue == null) {
			mQueue = new LinkedBlockingQueue<Runnable>();
			// The worker blocks on take until something is queued, so starting it before the first
			// put is harmless.
			startHandel();
			mAppContext = ctx.getApplicationContext();
			mOnlineConfig = OnlineConfig.getInstance(mAppContext);
			mUncaughtExceptionHandler = UncaughtExceptionHandler.getInstance(mAppContext);
			mAnalysisHandler = AnalysisHandler.getInstance(mAppContext);
			try {
				// Component initialization runs on the worker, not the caller. Because the queue
				// is FIFO, it runs before any event queued after init returns.
				mQueue.put(new Runnable() {

					@Override
					public void run() {
						mOnlineConfig.init();
						mAnalysisHandler.init();
						// The flag is read when this task runs on the worker, so
						// setExceptionAnalysis should be called before init for it to apply
						// reliably.
						if (mExceptionAnalysis) {
							mUncaughtExceptionHandler.init();
						}
					}
				});
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (LOG.DEBUG) {
				LOG.CC("---com.lordalia.analysis.Analysis.init() end");
			}
		} else {
			LOG.e("Analysis", "Has init");
		}

	}

	// Worker thread that runs queued tasks one after another
	private static void startHandel() {
		mHandelThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					try {
						Runnable r = mQueue.take();
						if (r != null) {
							r.run();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		mHandelThread.start();
	}

	/**
	 * The null check is the init guard: mAnalysisHandler is assigned only in init, and mQueue is
	 * created just before it.
	 */
	public static void onPageEnd(final String paramString) {
		if (mAnalysisHandler == null) {
			LOG.e("Analysis", "mAnalysisHandler is null!!!!!!!");
			return;
		}
		try {
			mQueue.put(new Runnable() {

				@Override
				public void run() {
					mAnalysisHandler.pageEnd(paramString);
				}
			});
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void onPageStart(final String paramString) {
		if (mAnalysisHandler == null) {
			LOG.e("Analysis", "mAnalysisHandler is null!!!!!!!");
			return;
		}
		try {
			mQueue.put(new Runnable() {

				@Override
				public void run() {
					mAnalysisHandler.pageStart(paramString);
				}
			});
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void event(final String name) {
		if (mAnalysisHandler == null) {
			LOG.e("Analysis", "mAnalysisHandler is null!!!!!!!");
			return;
		}
		try {
			mQueue.put(new Runnable() {

				@Override
				public void run() {
					mAnalysisHandler.addEvent(name);
				}
			});
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike its siblings, it has no early return, but a null handler likewise queues nothing; the
	 * debug logs bracket only the enqueue, not the handler work.
	 */
	public static void event(final String name, final String value) {
		if (LOG.DEBUG) {
			LOG.CC("event start");
		}
		if (mAnalysisHandler == null) {
			LOG.e("Analysis", "mAnalysisHandler is null!!!!!!!");
		} else {
			try {
				mQueue.put(new Runnable() {

					@Override
					public void run() {
						mAnalysisHandler.addEvent(name, value);
					}
				});
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (LOG.DEBUG) {
			LOG.CC("event end");
		}
	}

	public static void event(final String name, final String value, final HashMap<String, String> map) {
		if (mAnalysisHandler == null) {
			LOG.e("Analysis", "mAnalysisHandler is null!!!!!!!");
			return;
		}
		try {
			// The same map object is handed to the worker without a copy, so changes the caller
			// makes before the task runs can reach the handler.
			mQueue.put(new Runnable() {

				@Override
				public void run() {
					mAnalysisHandler.addEvent(name, value, map);
				}
			});
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void onJniException(final String msg) {
		if (LOG.DEBUG) {
			LOG.CC("Analysis.onJniException msg:" + msg);
		}
		// mUncaughtExceptionHandler is created by init whether or not exception analysis is
		// enabled, so these reports are queued in both cases.
		if (mUncaughtExceptionHandler == null) {
			LOG.e("Analysis", "mUncaughtExceptionHandler is null!!!!!!!");
			return;
		}
		try {
			mQueue.put(new Runnable() {

				@Override
				public void run() {
					mUncaughtExceptionHandler.onJniException(msg);
				}
			});
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void onException(final Throwable ex) {
		if (mUncaughtExceptionHandler == null) {
			LOG.e("Analysis", "mUncaughtExceptionHandler is null!!!!!!!");
			return;
		}
		try {
			mQueue.put(new Runnable() {

				@Override
				public void run() {
					mUncaughtExceptionHandler.onException(ex);
				}
			});
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static Map<String, String> getOnlineConfig() {
		// Before init this returns a new empty map, so getOnlineConfigParams then yields null for
		// every key.
		return mOnlineConfig == null ? new HashMap<String, String>() : mOnlineConfig.getValues();
	}
	
	public static String getOnlineConfigParams(String key){
		Map<String, String> data = getOnlineConfig();
		return data.get(key);
	}

	public static void setAppID(String appID) {
		if (TextUtils.isEmpty(appID))
			return;
		mAppId = appID;
	}

	public static String getStvAppID() {
		return mAppId;
	}

	public static void setChannel(String channel) {
		mChannel = channel;
	}

	public static String getChannel() {
		return mChannel;
	}

	public static void setExceptionAnalysis(boolean enable) {
		mExceptionAnalysis = enable;
	}

	public static boolean isExceptionAnalysis() {
		return mExceptionAnalysis;
	}

	public static void setDebug(boolean enable) {
		mDebug = enable;
		// Also switches the shared LOG.DEBUG flag, which affects every other user of LOG.
		LOG.DEBUG = enable;
	}

	public static boolean isDebug() {
		return mDebug;
	}

	public static Handler getHandler() {
		return mHandel;
	}
}
