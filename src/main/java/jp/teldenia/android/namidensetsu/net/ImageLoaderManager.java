/*
 * Wraps Picasso for image loading, with two kinds of instance. The default instance is built by
 * initialize. Authenticated instances are built on demand, one for each user/password pair, and
 * cached in a map; their OkHttp client adds a Basic Authorization header to every request.
 * initialize must run before any static method, because each one dereferences sThis. All drawing
 * and preloading decodes to RGB_565.
 */
package jp.teldenia.android.namidensetsu.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ImageLoaderManager {

    /**
     * Holder for the single instance; each initialize call replaces it, which also drops the
     * cached authenticated instances.
     */
    private static ImageLoaderManager sThis;

    /**
     * Keyed by "user:pass" and guarded by synchronizing on the map itself; entries are never
     * removed.
     */
    private final Map<String, Picasso> mMap = new HashMap<>();
    private Picasso mPicasso;
    private ImageLoaderManager(Context context) {
        // Uses the application context so the Picasso instance does not hold on to the caller's
        // Activity.
        mPicasso = new Picasso.Builder(context.getApplicationContext()).build();
    }

    public static void initialize(Context context) {
        sThis = new ImageLoaderManager(context);
    }

    public static Picasso getPicasso() {
        return sThis.mPicasso;
    }

    public static Picasso getPicasso(final String user, final String pass, Context context) {
        // For user "a" and password "b", the key is "a:b"; the same string is later Base64-encoded
        // into the header.
        final String key = SharedStringBuilder.get().append(user).append(':').append(pass).toString();
        // The check and the insert happen under one lock, so concurrent callers with the same
        // credentials share a single Picasso instance.
        synchronized (sThis.mMap) {
            Picasso picasso = sThis.mMap.get(key);
            if (picasso == null) {
                Interceptor interceptor = chain -> {
                    // NO_WRAP keeps line breaks out of the header value; getBytes() uses the
                    // platform default charset.
                    String s = SharedStringBuilder.get().append("Basic ").append(Base64.encodeToString(key.getBytes(), Base64.NO_WRAP)).toString();
                    Request request = chain.request().newBuilder().addHeader("Authorization", s).build();
                    return chain.proceed(request);
                };
                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
                picasso = new Picasso.Builder(context.getApplicationContext()).downloader(new OkHttp3Downloader(client)).build();
                sThis.mMap.put(key, picasso);
            }
            return picasso;
        }
    }

    /**
     * 事前読み込み
     *
     * @param url リソース
     */
    public static void preload(String url) {
        // fetch() only warms Picasso's cache and targets no view.
        getPicasso().load(url).config(Bitmap.Config.RGB_565).fetch();
    }

    /**
     * イメージを取得
     *
     * @param url リソース
     * @return イメージ
     */
    public static Bitmap get(String url) {
        try {
            // Blocks the calling thread until the bitmap arrives; returns null when the download
            // fails with an IOException.
            return getPicasso().load(url).get();
        } catch (IOException e) {
            DebugDevelopment.printStackTrace(e);
        }
        return null;
    }

    /**
     * イメージ描画
     *
     * @param url       リソース
     * @param imageView イメージビュー
     */
    public static void draw(String url, ImageView imageView) {
        // RGB_565 uses two bytes per pixel and drops the alpha channel.
        getPicasso().load(url).config(Bitmap.Config.RGB_565).into(imageView);
    }

    /**
     * イメージ描画
     *
     * @param resource  リソース
     * @param imageView イメージビュー
     */
    public static void draw(int resource, ImageView imageView) {
        getPicasso().load(resource).config(Bitmap.Config.RGB_565).into(imageView);
    }

    public static void draw(File file, ImageView imageView) {
        getPicasso().load(file).config(Bitmap.Config.RGB_565).into(imageView);
    }

    /**
     * イメージ描画
     *
     * @param url       リソース
     * @param imageView イメージビュー
     * @param width     イメージ幅
     * @param height    イメージ高さ
     */
    public static void draw(String url, ImageView imageView, int width, int height) {
        // Scales the decoded bitmap to exactly width by height, without keeping the aspect ratio.
        getPicasso().load(url).config(Bitmap.Config.RGB_565).resize(width, height).into(imageView);
    }

    /**
     * イメージ描画
     *
     * @param resId     リソース
     * @param imageView イメージビュー
     * @param width     イメージ幅
     * @param height    イメージ高さ
     */
    public static void draw(int resId, ImageView imageView, int width, int height) {
        getPicasso().load(resId).config(Bitmap.Config.RGB_565).resize(width, height).into(imageView);
    }

    /**
     * 処理を中止する
     *
     * @param imageView イメージビュー
     */
    public static void cancel(ImageView imageView) {
        // Cancels only requests made through the default instance; loads started with credentials
        // need the four-argument cancel.
        getPicasso().cancelRequest(imageView);
    }

    public static void preload(String url, String user, String pass, Context context) {
        getPicasso(user, pass, context).load(url).config(Bitmap.Config.RGB_565).fetch();
    }

    public static void preload(String url, String user, String pass, Context context, Callback callback) {
        getPicasso(user, pass, context).load(url).config(Bitmap.Config.RGB_565).fetch(callback);
    }

    public static void drawNoPlaceHolder(String url, ImageView imageView, String user, String pass, int error, Context context) {
        // noPlaceholder leaves the view's current content in place while loading; the error
        // resource is shown if the load fails.
        getPicasso(user, pass, context).load(url).config(Bitmap.Config.RGB_565).noPlaceholder().error(error).into(imageView);
    }

    public static void cancel(ImageView imageView, String user, String pass, Context context) {
        // If no instance is cached for these credentials, getPicasso builds one just for this
        // cancel.
        getPicasso(user, pass, context).cancelRequest(imageView);
    }
}
