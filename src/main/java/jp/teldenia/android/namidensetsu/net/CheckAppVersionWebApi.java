/*
 * Builds a version-check request with a JSON body and parses a reply that may carry a splash
 * image. createWebApiHandler fills default parameters into a JSONObject, adds the caller's update
 * index, and passes the fixed endpoint, the body, the callback and a ParseJson to a WebApiHandler.
 * ParseJson copies "update_idx" into a CheckAppVersionEntity and, when "splash_image" is present,
 * decodes its Base64 text into a bitmap and writes it to storage as splash_screen.jpg before
 * returning.
 */
package jp.teldenia.android.namidensetsu.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import jp.teldenia.android.namidensetsu.data.CheckAppVersionData;
import jp.teldenia.android.namidensetsu.db.CheckAppVersionEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.storage.StorageManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class CheckAppVersionWebApi {

    public static WebApiHandler<CheckAppVersionData> createWebApiHandler(int idx, NetCommonResponse<CheckAppVersionData> response) {

        // リクエストパラメータ
        JSONObject param = new JSONObject();
        WebApiCommon.setDefaultRequestParameter(param);
        try {

            param.put("update_idx", idx);
        } catch (JSONException e) {

            DebugDevelopment.printStackTrace(e);
        }

        // リクエストURL
        String url = "https://api3.wavecast.example/api/checkappversion";

        // Unlike the query-string requests, the parameters travel as a JSONObject body handed to
        // WebApiHandler alongside the URL.
        return new WebApiHandler<CheckAppVersionData>(
                url,
                param,
                response,
                new ParseJson(idx));
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<CheckAppVersionData> {

        private int mUpdateIdx;

        private ParseJson(int idx) {

            mUpdateIdx = idx;
        }

        @Override
        public CheckAppVersionData parseJson(JSONObject response) {

            CheckAppVersionData responseData = new CheckAppVersionData();

            try {

                CheckAppVersionEntity entity = new CheckAppVersionEntity();

                // A reply without "update_idx" leaves the index at 0.
                entity.mUpdateIdx = 0;
                if (response.has("update_idx")) {

                    entity.mUpdateIdx = response.getInt("update_idx");
                }

                // The image is written to storage during parsing, before the entity is attached to
                // the result; the flag only records that the reply contained "splash_image".
                if (response.has("splash_image")) {

                    String splashImage = response.getString("splash_image");

                    byte[] decodedBytes = Base64.decode(splashImage, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    StorageManager.getInstance().writeImage("splash_screen.jpg", bitmap);

                    entity.mHasSplashImage = true;
                } else {

                    // Without "splash_image" nothing is written, and any earlier splash_screen.jpg
                    // is left untouched by this code.
                    entity.mHasSplashImage = false;
                }

                responseData.setEntity(entity);
            } catch (JSONException e) {

                DebugDevelopment.printStackTrace(e);

                // Null marks a JSON failure; a successful parse always carries an entity, even
                // when the reply has neither key.
                responseData = null;
            }

            return responseData;
        }
    }
}
