/*
 * Checks a server for a newer full app package and either downloads and hands it to a confirmation
 * dialog or sends the user to a third-party store, finally reporting through
 * CheckUpdateCallback.checkComplete. init builds the request context, fetches UpdateInfo on an IO
 * thread and branches on the result on the main thread; confirming the dialog runs doUpdate, which
 * chains remote length lookup, local file reuse and download. All of this shares one singleton
 * whose fields (updateInfo, mContext, mCallback, comfirmDialog) are filled by init and read by the
 * later steps, so init must run before any dialog or download step.
 */
package com.lordalia.ysdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.lordalia.ysdk.bridge.SDKInterface;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.constant.UMEventKey;
import com.lordalia.ysdk.exception.UpdateException;
import com.lordalia.ysdk.model.UpdateInfo;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.CloudUtil;
import com.lordalia.ysdk.utils.FileUtil;
import com.lordalia.ysdk.utils.GsonUtil;
import com.lordalia.pay.virtual.utils.LOG;
import com.lordalia.ysdk.utils.NetworkUtils;
import com.lordalia.ysdk.utils.Security;
import com.lordalia.ysdk.window.ComfirmDialog;
import com.lordalia.ysdk.window.ShowDialogRunnable;
import com.lordalia.ysdk.window.UpdateFromStore;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * app的整包更新, 如果有应用市场版本就跳转到应用市场里面升级，否则就进行版本升级; 
 * 	这里都是从线上直接下载新版本
 */
public class CheckUpdate {

	/**
	 * Status codes passed to the dialog or kept in status; -1 in the field below means no check
	 * has finished as newest.
	 */
	private static final int STATUS_IS_NEWEST = 0;
	private static final int STATUS_EXIST = 1;
	private static final int STATUS_SOTRE = 2;
	
	public static final String TAG = "CheckUpdate";
	
	/**
	 * 实例
	 */
	private static CheckUpdate instance = new CheckUpdate();
	
	/**
	 * 更新检测状态
	 */
	private int status = -1;
	private static final String THIRD_APP_STORE = "thirdAppStore";
	private OkHttpClient mOkHttpClient;
	
	private CheckUpdateCallback mCallback;
	private ComfirmDialog comfirmDialog;
	private String downloadApkFile;
	private UpdateFromStore updateFromStore;
	/**
	 * Created with the singleton, so it is bound to the Looper of the thread that first loads this
	 * class.
	 */
	private Handler handler = new Handler();
	
	private ShowDialogRunnable loadingDialog;
	
	private String mVersionCode;
	private String mAppid;
	private String mChannel;
	private Context mContext;
	
	private UpdateInfo updateInfo;
	
	/**
	 * Set only after a check completes with no update, so later init calls report completion at
	 * once without a request; a failed check leaves it false and the next init checks again.
	 */
	private boolean isChecked;
	
	public static CheckUpdate getInstance(){
		
		return instance;
	}
	/**
	 * Every request made through this client, including the package length lookup, may wait up to
	 * 30 seconds for connect, read and write.
	 */
	private CheckUpdate(){
		mOkHttpClient = new OkHttpClient();
		mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
		mOkHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
		mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
	}
	
	public void init(Context context, CheckUpdateCallback callback){
		// Resolves the app id from ApiConstant and delegates to the three-argument init.
		String appid = String.valueOf(ApiConstant.getAppid(context));
		init(context, appid, callback);
	}
	
	public void init(final Context context, String appId, final CheckUpdateCallback callback){
		//云游戏或者串流应用,默认始终是进入游戏
		boolean isCloudApp = CloudUtil.isCloud();
		boolean isStreamApp = CloudUtil.isStreamApp();
		if(isCloudApp || isStreamApp){
			if(callback != null){
				callback.checkComplete();
			}
			return;
		}
		
		// A finished check is not repeated in the same process unless setChecked(false) is called.
		if(isChecked){
			if(callback != null){
				callback.checkComplete();
			}
			return;
		}
		
		LOG.i(TAG, "checkupdate...init...");
		mChannel = ChannelUtils.getXiaoYSDKChannel(context);
		mAppid = appId;
		mVersionCode = String.valueOf(getVersionCode(context));
		mCallback = callback;
		mContext = context;
		
		loadingDialog = new ShowDialogRunnable(context);
		// Fields above must be set before the request starts, because getUpdateUrl and the dialogs
		// read them from the singleton.
		showLoadingDialog();
		getUpdateUrl(context).subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<String>() {

					// Reached only when the server returned no update URL, so the app is
					// considered current.
					@Override
					public void onCompleted() {
						dismissLoadingDialog();
						if (callback != null) {
							callback.checkComplete();
						}
						isChecked = true;
					}

					@Override
					public void onError(Throwable e) {
						dismissLoadingDialog();
						LOG.i("整包更新检测异常", "异常信息："+e.getMessage());
						if (callback != null) {
							callback.checkComplete();
						}
					}

					@Override
					public void onNext(String updateUrl) {
						dismissLoadingDialog();
						//updateUrl需要入队升级
						if (!TextUtils.isEmpty(updateUrl)) {
							if (updateUrl.startsWith("http")) {
								showUpdateDialog();
							}else if(updateUrl.equals(THIRD_APP_STORE)){
								// updateInfo was assigned by getUpdateUrl on the IO thread before
								// it emitted this value, so it is non-null here.
								LOG.i(TAG, "需要跳转到三方市场里面去升级->" + updateInfo.getJumpUrl());
								updateFromStore = new UpdateFromStore(context, new UpdateFromStore.UpdateFormStoreCallback() {

									@Override
									public void ok() {
										if(callback != null)callback.checkComplete();
									}
								});
								updateFromStore.setUpdateInfo(updateInfo);
								updateFromStore.show();
							}
						}
					}
			
		});
	}
	
	private void showLoadingDialog(){
    	// The loading view only appears if the check takes longer than 2 seconds; a faster result
    	// removes the pending post before it runs.
    	handler.postDelayed(loadingDialog, 2000);
    }
    
    private void dismissLoadingDialog(){
    	// Removing the pending post first keeps a late-running post from showing the view after
    	// the result arrived.
    	handler.removeCallbacks(loadingDialog);
    	if(loadingDialog != null){
    		loadingDialog.dismissLoadingView();
    	}
    }
	
	/**
	 * Returns 0 when the package info cannot be read, and that 0 is sent to the server as the
	 * version code.
	 */
	private static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
        	PackageManager packageManager = context.getPackageManager();
        	PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }
	
	private void showUpdateDialog(){
		comfirmDialog = new ComfirmDialog(mContext, new ComfirmDialog.ComfirmCallback() {
			
			@Override
			public void setting(int settingID) {
				
			}
			
			@Override
			public void goOn() {
				doUpdate();
			}
			
			@Override
			public void cancle() {
				if (mCallback != null) mCallback.checkComplete();
			}
		});
		comfirmDialog.show();
	}
	
	public void dismissDialog(){
		if (comfirmDialog != null && comfirmDialog.isShowing()) {
			comfirmDialog.dismiss();
		}
	}
	
	private void doUpdate(){
		// updateInfo must already hold the result of getUpdateUrl; each stage below emits one
		// value that feeds the next.
		getRemoteFileLength(updateInfo.getUpdateUrl())
		.flatMap(
				new Func1<Long, Observable<File>>() {//期望一个文件, 如果本地存在直接传递一个文件即可

					@Override
					public Observable<File> call(Long length) {
						return searchSuitableFile(length);
					}
				}).flatMap(new Func1<File, Observable<File>>() {

					@Override
					public Observable<File> call(File file) {
						return toDownload(file);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<File>() {

					@Override
					public void onCompleted() {
						LOG.i("下载apk完成", "onComplete");
					}

					@Override
					public void onError(Throwable e) {
						// UpdateException with code 1 comes from getRemoteFileLength failing; any
						// UpdateException is also reported as a user stop event.
						if (e instanceof UpdateException) {
							UpdateException exception = (UpdateException) e;
							LOG.i("UpdateException", "--------");
							if (exception.getErrorCode() == 1) {// 文件不存在
								//停止了下载
								comfirmDialog.setStatus(STATUS_EXIST);
							}
							try{
								// mContext may not implement SDKInterface; the failed cast is
								// caught by the Throwable handler and only logged.
								SDKInterface sdkInterface = (SDKInterface)mContext;
								if(sdkInterface != null){
									UMEventKey.onEvent(sdkInterface, "DOWNLOAD_PLUGIN_user_stop");
								}
							}catch(Throwable throwable){
								LOG.i("统计下载中断", "app统计异常");
							}
						}else {
							LOG.i(TAG, "更新异常："+e.getMessage());
							e.printStackTrace();
							dismissDialog();
							if (mCallback != null) {
								mCallback.checkComplete();
								Toast.makeText(mContext, "更新应用异常", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onNext(File file) {
						// Without external storage the file lives in internal app storage, so its
						// permissions are changed through FileUtil before the dialog uses it.
						if (!FileUtil.isExternalStorageExist()) {
							FileUtil.chmodFile(mContext, file);
						}
						comfirmDialog.setCompleteFile(file);
						comfirmDialog.setStatus(5);
					}
		});
	}
	
	/**
	 * 获取url下载地址
	 * @param context
	 * @return
	 */
	private Observable<String> getUpdateUrl(final Context context){
		return Observable.create(new Observable.OnSubscribe<String>() {
			
			@Override
			public void call(Subscriber<? super String> subscriber) {
				// Fails fast without network; init's onError then dismisses loading and still
				// calls checkComplete.
				if (!NetworkUtils.hasNetwork(context)) {
					subscriber.onError(new Exception("请检查您的网络连接"));
					return;
				}
				LOG.i(TAG, "getUpdateUrl...call");
				Request.Builder builder = new Request.Builder();
				builder.addHeader("Accept-Encoding", "identity");
				
				// The version name is sent empty; only the channel and the numeric version code
				// identify the installed build.
				ApiContext apiContext = new ApiContext
						.ApiContextBuilder(context)
						.channel(mChannel)
						.versionName("")
						.versionCode(mVersionCode)
						.build();
				
				Map<String, String> headers = apiContext.getHeaders();
				if(headers.keySet().size() > 0){
					for(String key : headers.keySet()){
						builder.addHeader(key, headers.get(key));
					}
				}
				LOG.i(TAG, headers.toString());
				
				// Query parameters are appended by getUrl in HashMap order, which is not fixed.
				Map<String, String> params = new HashMap<String, String>();
				params.put("appId", mAppid);
				params.put("resType", String.valueOf(1));
				String packType = CloudUtil.getCloudType();
				packType = packType == null ? "": packType;
				params.put("packType", packType);
				
				Request request = builder.url(getUrl(ApiConstant.UPDATE_URL, params)).build();
				try {
					Response response = mOkHttpClient.newCall(request).execute();
					String json = response.body().string();
					LOG.i(TAG, "getUpdateUrl...json:"+json);
					updateInfo = GsonUtil.json2Bean(json, UpdateInfo.class);
					// A missing body or an empty update URL means no update, so the stream
					// completes without emitting.
					if (updateInfo == null || TextUtils.isEmpty(updateInfo.getUpdateUrl())) {
						callOnComplete(subscriber);
					}else {
						//被禁止更新的应用跳转到三方市场去下载
						if(!TextUtils.isEmpty(updateInfo.getIsForbidden()) && updateInfo.getIsForbidden().equals("1")){
							subscriber.onNext(THIRD_APP_STORE);
						}else{
							// The server sends the URL encoded, so it is decoded before init tests
							// it for the http prefix.
							subscriber.onNext(URLDecoder.decode(updateInfo.getUpdateUrl(), "UTF-8"));
						}
						
					}
				} catch (Exception e) {
					subscriber.onError(e);
					LOG.i(TAG, "getUpdateUrl...Exception:"+e.toString());
				}
			}
		});
	}

	/**
	 * Records the newest status before completing so the field matches what init's onCompleted
	 * does next.
	 */
	private void callOnComplete(Subscriber<? super String> subscriber) {
		status = STATUS_IS_NEWEST;
		subscriber.onCompleted();
	}
	
	/**
	 * 获取远程文件的长度
	 * @param updateUrl
	 * @return
	 */
	private Observable<Long> getRemoteFileLength(final String updateUrl){
		return Observable.create(new Observable.OnSubscribe<Long>() {

			@Override
			public void call(Subscriber<? super Long> subscriber) {
				Request.Builder builder = new Request.Builder();
				// Identity encoding asks the server not to compress, so contentLength is the
				// package size that searchSuitableFile compares with the local file.
				builder.addHeader("Accept-Encoding", "identity");
				
				Request request = builder.url(updateUrl).build();
				try {
					Response response = mOkHttpClient.newCall(request).execute();
					// Only the header length is read; an unknown length gives -1, which never
					// equals a file length and so forces a download.
					long length = response.body().contentLength();
					subscriber.onNext(length);
				} catch (Exception e) {
					// Any network failure is reported as UpdateException code 1, which doUpdate
					// maps to STATUS_EXIST.
					subscriber.onError(new UpdateException(1));
				}
			}
		});
		
	}
	
	private Observable<File> searchSuitableFile(final long fileLength){
		return Observable.create(new Observable.OnSubscribe<File>() {
			
			@Override
			public void call(Subscriber<? super File> subscriber) {
				// The local name is the server MD5 when present, else the URL's hashCode; with MD5
				// abc the path is root/lordalia/apk/abc.apk.
				File apkFile = new File(getRootDir(), "/apk/"+(TextUtils.isEmpty(updateInfo.getMd5()) ? String.valueOf(updateInfo.getUpdateUrl().hashCode()) : updateInfo.getMd5())+".apk");
				// A file is reused only if its length equals the remote length and, when an MD5 is
				// given, its MD5 matches ignoring case.
				if(apkFile != null && apkFile.exists() && apkFile.isFile() && fileLength == apkFile.length()
						&& (TextUtils.isEmpty(updateInfo.getMd5()) || updateInfo.getMd5().equalsIgnoreCase(Security.md5(apkFile)))){
					CheckUpdateDownloader downloader = CheckUpdateDownloader.getInstance();
					CheckUpdateDownloader.UpdateState state = downloader.getUpdateState();
					// Marks the shared downloader state as fully downloaded, since no download
					// will run for this file.
					state.currentLength = state.fileLength = fileLength;
					subscriber.onNext(apkFile);
				}else{
					subscriber.onNext(null);
				}
			}
		});
	}
	
	/**
	 * 本地已有完整文件时直接使用, 否则开始下载
	 * @return
	 */
	private Observable<File> toDownload(final File file){
		return Observable.create(new Observable.OnSubscribe<File>() {

			@Override
			public void call(final Subscriber<? super File> subscriber) {
				// A non-null file came from searchSuitableFile and is passed on without any
				// network work.
				if(file != null){
					subscriber.onNext(file);
				}else{
					//开始下载直到完成为止;
					CheckUpdateDownloader.getInstance().download(updateInfo, mContext, new File(getRootDir()), new CheckUpdateDownloader.Callback() {
						
						@Override
						public void onError(Throwable t) {
							subscriber.onError(t);
						}
						
						@Override
						public void onComplete(File file) {
							subscriber.onNext(file);
							subscriber.onCompleted();
						}
					});
				}
			}
		});
	}
	
	/**
	 * 下载apk的根目录
	 * @return
	 */
	private String getRootDir(){
		String rootDir = null;
		
		// Internal files dir is used when FileUtil reports no external storage, otherwise the SD
		// path; both get the lordalia folder appended.
		if (!FileUtil.isExternalStorageExist()) {
			File file = mContext.getFilesDir();
			rootDir = file.getAbsolutePath();
		}else {
			rootDir = FileUtil.getSDPath();
		}
		LOG.i(TAG, "下载apk的根目录->" + rootDir);
		rootDir = rootDir + "/"+ SD_ROOT;
		return rootDir;
	}
	private static final String SD_ROOT = "lordalia";
	/**
	 * 获取get方式的url链接
	 * @param url
	 * @param params
	 * @return
	 */
	private String getUrl(String url, Map<String, String> params){
		try {
			for (String key : params.keySet()) {
				// The first parameter starts the query with ?, later ones use &; for base/u with
				// appId 5 the first step gives base/u?appId=5.
				if (!url.contains("?")) {
					url = url + "?" + key + "=" + URLEncoder.encode(params.get(key), "UTF-8");
				}else {
					url = url + "&" + key + "=" + URLEncoder.encode(params.get(key), "UTF-8");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * Passing false lets the next init run a new server check.
	 */
	public void setChecked(boolean isChecked){
		this.isChecked = isChecked;
	}
	
	public interface CheckUpdateCallback{
		
		void checkComplete();
	}
	
}
