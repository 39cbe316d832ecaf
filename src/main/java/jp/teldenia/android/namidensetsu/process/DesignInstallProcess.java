/*
 * Installs a design package by unzipping an asset file into the design file directory and
 * recording it as installed in DesignData. startProcess dispatches on mType, whose only value is
 * ASSET, runs the install on the calling thread, and always ends in finish, which posts
 * DesignInstallProcessFinishedEvent with the success flag. installFromAsset skips a design that is
 * already installed unless mIsForce is set, opens the asset, and hands extraction to install.
 * install writes each zip entry to a path given by DesignManager after checking that the path
 * stays inside the design directory. The installed flag is set only when every entry has been
 * written.
 */
package jp.teldenia.android.namidensetsu.process;

import android.content.Context;
import android.content.res.AssetManager;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.DesignData;
import jp.teldenia.android.namidensetsu.db.DesignEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDesign;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.design.DesignManager;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

/**
 * デザインファイルをインストールする.<br>
 * デザインファイルはzip圧縮されているので展開が必要.<br>
 */
public class DesignInstallProcess extends BaseProcess {

    public enum TYPE {
        /** Android assetフォルダ配下から */
        ASSET,
    }

    private TYPE mType;
    private String mFileName;
    private String mDirectory;
    private boolean mIsForce;
    private boolean mIsCancelled;
    private Context mContext;

    public DesignInstallProcess(final TYPE type, final String directory, final String fileName, final Context context, final boolean isForce) {
        this.mType = type;
        this.mDirectory = directory;
        this.mFileName = fileName;
        this.mIsForce = isForce;
        // Holding the application context keeps the process from holding on to the caller's
        // Activity.
        this.mContext = context.getApplicationContext();
    }

    @Override
    public void cancel() {
        super.cancel();
        DebugProcess.putCancelLog(this);
        mIsCancelled = true;
    }

    @Override
    public void startProcess() {
        DebugProcess.putStartLog(this);
        boolean isSucceeded;
        switch (mType) {
            case ASSET:
                isSucceeded = installFromAsset();
                break;
            default:
                DebugDevelopment.throwException();
                // If the debug hook returns, the install is reported as failed.
                isSucceeded = false;
                break;
        }
        // Runs on every path, including an already installed design, which is reported as true.
        finish(isSucceeded);
    }

    /**
     * Asset配下から.<br>
     * @return 実行結果（エラーがあればfalse）.
     */
    private boolean installFromAsset() {
        final DesignData designData = DataHolder.getInstance().mDesignData;
        final AssetManager assetManager = mContext.getAssets();

        // デザインID
        final String designId = DesignManager.getDesignIdFromAssetFileName(mFileName);

        // デザイン情報が既にありインストール済みの場合は終了
        final DesignEntity entity = designData.getEntity(designId);
        // With an installed entity and mIsForce true, execution falls through and re-extracts, and
        // Files.newOutputStream truncates any existing files.
        if (entity != null && entity.mIsInstalled) {
            if (!mIsForce) {
                DebugDesign.putLog(designId, "インストール済み");
                return true;
            } else {
                DebugDesign.putLog(designId, "インストール済みだが強制インストール");
            }
        }

        // インストール開始
        InputStream inputStream = null;
        boolean isSuccess;
        // The asset path is relative to the assets folder. For example, directory "design" and
        // file "a.zip" give "design/a.zip".
        final String fullPath = SharedStringBuilder.get().append(mDirectory).append('/').append(mFileName).toString();
        DebugDesign.putLog(designId, SharedStringBuilder.get().append("インストール開始(").append(fullPath).append(')').toString());
        try {
            inputStream = assetManager.open(fullPath);
            isSuccess = install(inputStream, designId);

        } catch (IOException e) {
            // assetのファイルを開けなかった
            DebugDevelopment.throwException();
            isSuccess = false;

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    DebugDevelopment.throwException();
                }
            }
        }

        if (isSuccess) {
            DebugDesign.putLog(designId, "インストール成功");
            // The flag is written only after a full extraction. A failed run leaves the stored
            // flag unchanged, so a forced reinstall that fails keeps an earlier true.
            designData.setIsInstalled(designId, true);
        } else {
            DebugDesign.putLog(designId, "インストール失敗");
        }

        return isSuccess;
    }

    /**
     * zipの展開
     * @param inputStream zip元情報.
     * @return 展開に成功したか.
     */
    private boolean install(final InputStream inputStream, final String designId) {
        ZipInputStream zipInputStream = null;
        OutputStream outputStream = null;
        try {
            // Zip操作
            zipInputStream = new ZipInputStream(inputStream);
            ZipEntry entry;
            // getNextEntry returns null at the end of the archive, so an empty zip writes nothing
            // and still returns true.
            while ((entry = zipInputStream.getNextEntry()) != null) {

                // ディレクトリの場合は例外
                if (entry.isDirectory()) {
                    // このアプリの設計的にないはず
                    DebugDevelopment.throwException();
                    // Directory entries are skipped rather than created. A file whose parent
                    // folder does not exist makes newOutputStream throw, and the install then
                    // fails.
                    continue;
                }

                // zipの元となるファイル名.
                final String fileName = entry.getName();

                // 展開後のパスを生成
                final String desPath = DesignManager.createFullPath(designId, fileName);
                DebugDesign.putLog(designId, SharedStringBuilder.get().append(fileName).append("→").append(desPath).toString());

                // ベースディレクトリとファイルパスから
                File folder = DesignManager.getFileDirectory();
                File file = new File(desPath);
                // The ZipException it throws is an IOException, so the catch below returns false
                // before this entry is written. Entries written earlier stay on disk.
                ensureZipPathSafety(file, folder);

                // ファイル書き込み準備
                outputStream = new BufferedOutputStream(Files.newOutputStream(file.toPath()));
                byte[] buf = new byte[8192];
                int size = 0;
                // read returns -1 at the end of the current entry, not at the end of the whole
                // archive.
                while ((size = zipInputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, size);
                }
                // 閉じる
                zipInputStream.closeEntry();
                // Each file is closed before the next entry opens a new stream. The finally block
                // closes a stream that an exception left open.
                outputStream.close();
            }
            // Reached only after every entry has been copied.
            return true;
        } catch (IOException e) {
            DebugDevelopment.throwException();
            return false;
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.closeEntry();
                    zipInputStream.close();
                } catch (IOException e) {
                    DebugDevelopment.throwException();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    DebugDevelopment.throwException();
                }
            }
        }
    }

    /**
     * Zip Path traversal　対策
     * @throws IOException 展開先がディレクトリの外になる場合.
     */
    private static void ensureZipPathSafety(final File destinationFile, final File destinationDirectory) throws IOException {
        // Canonical paths resolve "." and ".." segments and symbolic links, so the comparison is
        // made on the real locations.
        String destinationDirectoryCanonicalPath = destinationDirectory.getCanonicalPath();
        String destinationFileCanonicalPath = destinationFile.getCanonicalPath();

        // The trailing separator stops a sibling such as "/a/bc" from passing for directory
        // "/a/b", and it also rejects the directory itself. For example, entry "../x.png" under
        // "/a/b" resolves to "/a/x.png" and throws.
        if (!destinationFileCanonicalPath.startsWith(destinationDirectoryCanonicalPath + File.separator)) {
            throw new ZipException(
                    String.format("Found Zip Path Traversal Vulnerability with %s", destinationFileCanonicalPath)
            );
        }
    }

    @Override
    protected boolean isCheckContinuousLogin() {
        return false;
    }

    /**
     * 完了時の処理.
     * @param isSuccess 成功したか.
     */
    private void finish(final boolean isSuccess) {
        DebugProcess.putEndLog(this);
        final DesignInstallProcessFinishedEvent event = new DesignInstallProcessFinishedEvent();
        event.mType = mType;
        event.mFileName = mFileName;
        // Also true when the design was skipped because it was already installed.
        event.mIsInstalled = isSuccess;
        EventBus.getDefault().post(event);
    }

    /**
     * デザインのインストールが完了したときに送るイベント.
     */
    public static class DesignInstallProcessFinishedEvent implements BaseProcess.BaseProcessEvent {
        public TYPE mType;
        public String mFileName;
        /** インストール成功したか、既にインストールされていたかなら成功.*/
        public boolean mIsInstalled;
    }
}
