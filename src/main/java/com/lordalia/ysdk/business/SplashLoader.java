/*
 * Shows a cached, server-chosen splash image on a view and refreshes that cache in the background.
 * setImage reads the last known image URL from default shared preferences and applies the stored
 * file for it if present, and every path through it starts obtainSplashInfo. That request runs on
 * a new thread and takes the first SplashAd picUrl from the server JSON. The URL goes to
 * downloadImgAction, which saves the image in the splash folder under the Base64 of its URL, and
 * then to the subscriber, which stores the new URL and deletes the old file. A newly fetched image
 * is therefore shown only on a later setImage call.
 */
package com.lordalia.ysdk.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.lordalia.analysis.security.Base64Coder;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.pay.virtual.utils.LOG;
import com.lordalia.ysdk.utils.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SplashLoader {
    /**
     * Cache folder: the given base path plus a "splash" subfolder, and every image file sits
     * directly inside it.
     */
    private final String path;

    private SplashLoader(Context context, String path) {
        this.path = path + File.separator + "splash";
        this.context = context;
    }
    private static SplashLoader instance;

    /**
     * Lazy singleton without locking: the context and path from the first call are kept, and the
     * arguments of later calls are ignored.
     */
    public static SplashLoader getInstance(Context context, String path) {
        if (instance == null) {
            instance = new SplashLoader(context, path);
        }

        return instance;
    }

    private Context context;
    /**
     * URL read from preferences by the latest setImage call; the subscriber compares the server
     * URL against it to decide whether the image changed and which old file to remove.
     */
    private String current_splash_img_url;
    /**
     * Assigned only inside setImage, so the subscriber saves a new URL only after setImage has
     * run.
     */
    private SharedPreferences defaultSharedPreferences;


    /**
     * Returns true only when a non-empty cached file for the stored URL was decoded and set as the
     * background. Otherwise it returns false, after showing the bundled xiaoy_bg drawable when no
     * URL is stored and the view is an ImageView.
     */
    public boolean setImage(final View AndroidBackground, String xyappId, String partnerCode) {
        defaultSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        current_splash_img_url = defaultSharedPreferences.getString("SPLASH_IMG_URL", null);
        LOG.CC("current_splash_img_url-->" + current_splash_img_url);

        if (TextUtils.isEmpty(current_splash_img_url)) {

            if (AndroidBackground instanceof ImageView) {
                Glide.with(AndroidBackground.getContext()).load(ResourceUtil.getDrableId(AndroidBackground.getContext(), "xiaoy_bg")).into((ImageView) AndroidBackground);
            }
            // Each branch starts a refresh, so a first launch with no stored URL fetches and
            // caches the image for a later one.
            obtainSplashInfo(xyappId, partnerCode);
            return false;
        }

        File pathDir = new File(path);
        // The file name is the Base64 of the URL, the same name downloadImgAction writes to, so
        // each URL maps to exactly one cache file.
        File imgFile = new File(pathDir, Base64Coder.encodeString(current_splash_img_url));
        LOG.CC("imgFile-->" + imgFile.getAbsolutePath());
        LOG.CC("imgFile.exists()-->" + imgFile.exists());
        LOG.CC("imgFile.isFile()-->" + imgFile.isFile());
        LOG.CC("imgFile.length()-->" + imgFile.length());
        // A zero-length file is skipped because downloadImgAction creates an empty file before its
        // download has written any bytes.
        if (imgFile.exists() && imgFile.isFile() && imgFile.length() > 0) {
            long time_start = System.currentTimeMillis();
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

            AndroidBackground.setBackgroundDrawable(new BitmapDrawable(null, bitmap));

            LOG.CC("设置服务器闪屏耗时-->" + (System.currentTimeMillis() - time_start));
            obtainSplashInfo(xyappId, partnerCode);
            return true;
        }
        obtainSplashInfo(xyappId, partnerCode);
        return false;
    }

    private Subscriber<String> obtainSplashInfoSubscriber = new Subscriber<String>() {
        @Override
        public void onCompleted() {
            LOG.CC("obtain splash info onCompleted");
        }

        @Override
        public void onError(Throwable e) {
            LOG.CC("obtain splash info -1:" + e.getMessage());
        }

        @Override
        public void onNext(String s) {
            LOG.CC("obtain splash info onNext-->" + s);
            // Acts only when the server URL is non-empty and differs from the one read in
            // setImage; the same URL leaves preferences and files untouched.
            if (!TextUtils.isEmpty(s) && !s.equals(current_splash_img_url)) {
                if (defaultSharedPreferences != null) {
                    defaultSharedPreferences
                            .edit()
                            .putString("SPLASH_IMG_URL", s)
                            .apply();
                }

                // With no previous URL there is no old file to remove.
                if (TextUtils.isEmpty(current_splash_img_url)) {
                    return;
                }

                // Deletes the previous image. The new one was already queued for download by
                // doOnNext, which runs before onNext.
                File file = new File(new File(path), Base64Coder.encodeString(current_splash_img_url));
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    };

    private void obtainSplashInfo(String xyappId, String partnerCode) {
        LOG.CC("obtainSplashInfo");
        // Example: xyappId "100" and partnerCode "abc" give splashInfoUrl +
        // "?gameId=100&channel=abc"; an empty partnerCode drops the channel part.
        StringBuilder url = new StringBuilder(ApiConstant.splashInfoUrl);
        if (TextUtils.isEmpty(xyappId)) {
            // gameId falls back to 3 when no id is given.
            url.append("?gameId=3");
        } else {
            url.append("?gameId=" + xyappId);
        }
        if (!TextUtils.isEmpty(partnerCode)) {
            url.append("&channel=" + partnerCode);
        }

        // In RxJava the subscribeOn nearest the source sets the thread, so the request,
        // downloadImgAction and the subscriber all run on a new thread, because no observeOn is
        // set.
        obtainImgUrl(url.toString())
                .doOnNext(downloadImgAction)
                .subscribeOn(Schedulers.newThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(obtainSplashInfoSubscriber);
    }

    /**
     * One client shared by the info request and every image download.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    private Observable<String> obtainImgUrl(final String url) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                Request.Builder requestBuilder = new Request.Builder().url(url);
                requestBuilder.method("GET", null);
                Request request = requestBuilder.build();
                LOG.CC("url:" + url);
                Call mCall = mOkHttpClient.newCall(request);
                try {
                    // execute blocks until the response arrives, which is why this runs on the
                    // background thread chosen in obtainSplashInfo.
                    Response response = mCall.execute();
                    String jsontxt = response.body().string();
                    if (!TextUtils.isEmpty(jsontxt)) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsontxt);
                            // A picUrl is emitted only when status is "success" and placards is
                            // present.
                            if (jsonObject.has("status") && "success".equals(jsonObject.optString("status"))) {
                                if (jsonObject.has("placards")) {
                                    JSONArray jsonArray = jsonObject.optJSONArray("placards");
                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject placardjson = jsonArray.getJSONObject(i);
                                            // The type match ignores case, and the first match
                                            // that has a picUrl ends the call. Example:
                                            // [{type:"banner"},{type:"splashad",picUrl:"u"}] emits
                                            // "u".
                                            if (placardjson.has("type") && placardjson.optString("type").equalsIgnoreCase("SplashAd")) {
                                                if (placardjson.has("picUrl")) {
                                                    subscriber.onNext(placardjson.optString("picUrl"));
                                                    return;
                                                }
                                            }
                                        }
                                    } else {
                                        // No splash configured any more: clear the cached images
                                        File dir_file = new File(path);
                                        // Each plain file is first renamed to a new "temp_" name
                                        // built from the current millis, and then that name is
                                        // deleted; subfolders are left in place.
                                        if (dir_file.exists() && dir_file.isDirectory()) {
                                            File files_tmp[] = dir_file.listFiles();
                                            for (File file_tmp : files_tmp) {
                                                if (file_tmp.isFile()) {
                                                    File tmp = new File(dir_file, "temp_" + System.currentTimeMillis());
                                                    try {
                                                        tmp.createNewFile();
                                                        file_tmp.renameTo(tmp);
                                                        tmp.delete();
                                                    } catch (IOException e) {
                                                        LOG.CC("obtain splash obtainImgUrl -1:" + e.getMessage());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            subscriber.onError(e);
                        }
                    }

                    // Reached whenever no picUrl was emitted: an empty body, a status other than
                    // success, no matching placard, or an empty placards list after the cache was
                    // cleared.
                    subscriber.onError(new Exception("闪屏图片服务器没有配置"));
                } catch (IOException e) {
                    // Network and body-read failures are logged and passed to the subscriber's
                    // onError.
                    LOG.CC("obtain splash obtainImgUrl -1:" + e.getMessage());
                    subscriber.onError(e);
                }
            }
        });
    }

    private Action1<String> downloadImgAction = new Action1<String>() {
        @Override
        public void call(final String url) {
            LOG.CC("loadSplashAction1 -- call-->" + url);
            final File file = new File(path, Base64Coder.encodeString(url));
            // Nothing is fetched when a file for this URL already exists.
            if (file.exists()) {
                return;
            }
            if (!(file.getParentFile().exists() && file.getParentFile().isDirectory())) {
                file.getParentFile().mkdirs();
            }

            if (!(file.exists() && file.isFile())) {

                try {
                    // An empty placeholder exists before the request starts; setImage ignores it
                    // because its length is zero.
                    file.createNewFile();
                } catch (IOException e) {
                    LOG.CC("obtain splash downloadImgAction -1:" + e.getMessage());
                }

            }
            Request request = new Request.Builder().url(url).build();
            Call mCall = mOkHttpClient.newCall(request);
            // enqueue returns at once, so the subscriber's onNext, which may delete the old image,
            // runs while this download is still in progress.
            mCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // Removing the placeholder after a network failure lets a later refresh pass
                    // the exists check and download again.
                    file.delete();
                }

                @Override
                public void onResponse(Response response) throws IOException {

                    InputStream is = null;
                    // The body is copied in 2048-byte chunks; a 5000-byte image is written as
                    // 2048, 2048 and 904 bytes.
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    try {
                        is = response.body().byteStream();
                        fos = new FileOutputStream(file);
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        LOG.CC("文件下载成功");
                    } catch (Exception e) {
                        LOG.CC("obtain splash downloadImgAction -1:" + e.getMessage());
                        LOG.CC("文件下载失败");
                        // A partly written file is deleted so a truncated image does not stay in
                        // the cache.
                        file.delete();
                    } finally {
                        // Each stream is closed in its own try, so a failure closing one still
                        // lets the other be closed.
                        try {
                            if (is != null)
                                is.close();
                        } catch (IOException e) {
                        }
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            });
        }
    };


}
