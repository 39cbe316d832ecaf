package jp.teldenia.android.namidensetsu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Decoded bitmaps of drawable/mipmap resources, keyed by resource id, so a resource drawn in many
 * list rows is decoded once. It holds up to an eighth of the maximum heap.
 */
public class ImageLruCache {
    private static final ImageLruCache sThis = new ImageLruCache();

    private final LruCache<Integer, Bitmap> mCache;

    public static ImageLruCache getInstance() {
        return sThis;
    }

    private ImageLruCache() {
        int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<Integer, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * @param resId 画像リソースID
     * @param context コンテキスト
     * @return ビットマップ。デコードできなければ null
     */
    public Bitmap getBitmap(int resId, Context context) {
        Bitmap bitmap = mCache.get(resId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap != null) {
                mCache.put(resId, bitmap);
            }
        }
        return bitmap;
    }
}
