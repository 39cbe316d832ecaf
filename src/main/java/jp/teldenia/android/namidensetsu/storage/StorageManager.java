/*
 * Keeps one process-wide instance bound to the application context. initialize creates that
 * instance and getInstance returns it, so initialize has to run first or callers get null. The
 * instance writes bitmaps as JPEG files into the app's private file area. It can also report that
 * same area's directory and the absolute path of a file name inside it.
 */
package jp.teldenia.android.namidensetsu.storage;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/**
 * アプリ内ストレージとの情報のやり取りを扱うクラス
 */
public class StorageManager {
    /**
     * Set only by initialize; calling initialize again replaces the instance.
     */
    public static StorageManager sThis;

    private Context mContext;

    /**
     * 初期化する
     * @param context コンテキスト
     */
    public static void initialize(Context context) {
        sThis = new StorageManager();
        // Storing the application context means the long-lived static instance holds no reference
        // to the caller's own context, such as an activity.
        sThis.mContext = context.getApplicationContext();
    }

    /**
     * インスタンスを返す
     * @return インスタンス
     */
    public static StorageManager getInstance() {
        return sThis;
    }

    /**
     * 画像を書き込む
     * @param filename ファイル名
     * @param bitmap ファイルに書き込むビットマップ
     */
    public void writeImage(String filename, Bitmap bitmap) {
        FileOutputStream fileOutputStream = null;
        try {
            // MODE_PRIVATE makes the file private to this app and replaces any existing file of
            // the same name instead of appending.
            fileOutputStream = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
            // Quality 100 is the highest JPEG setting; JPEG has no alpha channel, so any
            // transparency in the bitmap is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        } catch (FileNotFoundException e) {
            // A failed open is only logged, and the method returns normally with no file written.
            DebugDevelopment.printStackTrace(e);
        } finally {
            // The stream is still null when openFileOutput threw, so there is nothing to close in
            // that case.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    DebugDevelopment.printStackTrace(e);
                }
            }
        }
    }

    /**
     * このアプリのファイルディレクトリを返す
     * @return ファイルディレクトリ
     */
    public File getFileDirectory() {
        return mContext.getFilesDir();
    }

    /**
     * フルパスを返す
     * @param fileName ファイル名
     * @return フルパス
     */
    public String getFullPath(String fileName) {
        // getFileStreamPath resolves the name inside the same directory that getFilesDir returns
        // and openFileOutput writes to, so the result points at a file written by writeImage.
        return mContext.getFileStreamPath(fileName).getAbsolutePath();
    }
}
