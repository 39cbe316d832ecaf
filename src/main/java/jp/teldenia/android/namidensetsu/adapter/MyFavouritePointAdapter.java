/*
 * Shows a list of favourite weather points in a RecyclerView, one row per
 * WeatherPointInfoListEntity. The adapter keeps its own copy of the entities and replaces it
 * through updateData or notifyDataAt. onBindViewHolder hands the entity and the context to the row
 * holder, which blanks its text fields and then fills the texts and custom views. Tapping a row
 * posts a choosePointDetailFinishedEvent on the default EventBus, carrying the point id and the
 * row's adapter position.
 */
package jp.teldenia.android.namidensetsu.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.WeatherWaveWindCustomView;
import jp.teldenia.android.namidensetsu.db.WeatherPointInfoListEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.process.BaseProcess;
import jp.teldenia.android.namidensetsu.util.ImageLruCache;

public class MyFavouritePointAdapter extends RecyclerView.Adapter<MyFavouritePointAdapter.FavouritePointViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Declared as Object but filled only with WeatherPointInfoListEntity in this class, which
     * onBindViewHolder relies on when it casts.
     */
    private List<Object> mListPointAdapter;

    /**
     * The entities are copied into a new list, so later edits to the caller's list are not shown
     * until updateData runs; passing null makes addAll throw.
     */
    public MyFavouritePointAdapter(Context context, List<WeatherPointInfoListEntity> listPointAdapter) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mListPointAdapter = new ArrayList<>();
        mListPointAdapter.addAll(listPointAdapter);
    }

    @Override
    public FavouritePointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout; viewType is not consulted.
        final View itemView = mInflater.inflate(R.layout.weather_point_brief_custom_view_layout_header, parent, false);
        FavouritePointViewHolder viewHolder = new FavouritePointViewHolder(itemView);
        viewHolder.mHolderTag = "";
        return viewHolder;
    }

    /**
     * Replaces the whole content and triggers a full rebind of every visible row.
     */
    public void updateData(List<WeatherPointInfoListEntity> listPointAdapter) {
        mListPointAdapter.clear();
        mListPointAdapter.addAll(listPointAdapter);
        notifyDataSetChanged();
    }

    public void notifyDataAt(int position, WeatherPointInfoListEntity mData){
        // Only positions inside the current list are replaced; for example, position 3 on a 3-item
        // list is ignored and no change is notified.
        if (mListPointAdapter != null && mListPointAdapter.size() > position) {
            mListPointAdapter.set(position, mData);
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(FavouritePointViewHolder holder, int position) {
        // The cast assumes the entry is a WeatherPointInfoListEntity, which holds for every entry
        // this adapter adds.
        holder.onBindViewHolder((WeatherPointInfoListEntity) mListPointAdapter.get(position), mContext);
    }

    @Override
    public int getItemCount() {
        if (mListPointAdapter != null) {
            return mListPointAdapter.size();
        } else {
            return 0;
        }
    }

    public static class FavouritePointViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View mRootView;

        TextView mTxtPointName;

        TextView mTxtPointUpdateTime;

        TextView mTxtRainFall;

        TextView mTxtRainTemperature;

        TextView mTxtRainThunder;

        WeatherWaveWindCustomView mImgRain;

        WeatherWaveWindCustomView mImgWind;

        WeatherWaveWindCustomView mImgWave;

        ImageView mImgMoon;

        TextView mTxtWindFieldValue;

        TextView mTxtWaveFieldValue;

        TextView mTxtTideStartTimeValue;

        TextView mTxtTideEndTimeValue;

        TextView mTxtSeaTemperatureFieldValue1;

        TextView mTxtSeaTemperatureFieldValue2;

        /**
         * Kept so that onClick can read the point id of whatever entity this recycled holder last
         * showed.
         */
        WeatherPointInfoListEntity mWeatherPoint;
        private String mHolderTag;

        /**
         * ButterKnife.bind must run before setOnClickListener, because mRootView stays null until
         * the binder fills it.
         */
        public FavouritePointViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            mRootView.setOnClickListener(this);
        }

        /**
         * mRootView.invalidate runs after updateWeather, so the row is redrawn even when
         * updateWeather stopped early on an exception.
         */
        public void onBindViewHolder(WeatherPointInfoListEntity mWeatherPoint, Context mContext) {
            this.mWeatherPoint = mWeatherPoint;

            updateWeather(mWeatherPoint, mContext);

            mRootView.invalidate();
        }

        /**
         * The whole fill runs inside one try block; an exception from any setter skips the
         * remaining fields and is only logged.
         */
        private void updateWeather(WeatherPointInfoListEntity mData, Context context) {
            try {
                // The entity's change flag is reset on every bind, including binds that fail
                // further down.
                mData.mDataChange = false;
                for (TextView view : new TextView[]{mTxtWindFieldValue, mTxtWaveFieldValue, mTxtTideStartTimeValue, mTxtTideEndTimeValue,
                        mTxtRainFall, mTxtRainTemperature, mTxtRainThunder, mTxtSeaTemperatureFieldValue1, mTxtSeaTemperatureFieldValue2}) {
                    // Cleared first, so a setter that throws leaves blanks, not another point's values.
                    view.setText(null);
                }
                // Name and update time are set as plain text, while most value fields below are
                // set as spannable text built by the entity.
                mTxtPointName.setText(mData.mName);
                mTxtPointUpdateTime.setText(mData.mUpdateTime);

                // create for dynamic UI, wind wave and rain
                mImgWind.setControlType(WeatherWaveWindCustomView.WEATHER_VIEW_TYPE.WIND);
                // Control types are set on every bind, before the update calls, because recycled
                // holders reuse the same custom views for different points.
                mImgWave.setControlType(WeatherWaveWindCustomView.WEATHER_VIEW_TYPE.WAVE);
                mImgRain.setControlType(WeatherWaveWindCustomView.WEATHER_VIEW_TYPE.RAIN);

                mTxtWindFieldValue.setText(mData.getWindFieldValueText(context), TextView.BufferType.SPANNABLE);
                mImgWind.updateWindStatus(mData.mWindSpeed, mData.mWindDirectionId, mData.mPointDirectionId, context);

                mTxtWaveFieldValue.setText(mData.getWaveFieldValueText(context), TextView.BufferType.SPANNABLE);
                mImgWave.updateWaveStatus(mData.mTideHeight, mData.mTideDirectionId, mData.mPointDirectionId, context);

                // The moon bitmap comes from the shared ImageLruCache, keyed by the entity's
                // resource id, so rows with the same phase share the same cached image.
                mImgMoon.setImageBitmap(ImageLruCache.getInstance().getBitmap(mData.mMoonPhareResId, context));

                mTxtTideStartTimeValue.setText(mData.mTideFieldStartTimeText);
                mTxtTideEndTimeValue.setText(mData.mTideFieldEndTimeText);

                mImgRain.updateRainStatus(mData.mRainLevel, mData.mTemperature, false, context);
                mTxtRainFall.setText(mData.getRainFallText(context), TextView.BufferType.SPANNABLE);
                mTxtRainTemperature.setText(mData.getRainTemperatureText(context), TextView.BufferType.SPANNABLE);
                // The thunder value is parsed as HTML markup before display, unlike the other
                // fields.
                mTxtRainThunder.setText(Html.fromHtml(mData.mRainThunderValueText));

                mTxtSeaTemperatureFieldValue1.setText(mData.getSeaTemperatureFieldValue1Text(context), TextView.BufferType.SPANNABLE);
                mTxtSeaTemperatureFieldValue2.setText(mData.getSeaTemperatureFieldValue2Text(context), TextView.BufferType.SPANNABLE);

            } catch ( Exception e) {
                // Errors go only to the debug printer, so a row with bad data still shows, with
                // blanks where the fill stopped.
                DebugDevelopment.printStackTrace(e);
            }
        }

        @Override
        public void onClick(View v) {
            // Only the root view is registered with this listener, so this check passes only for
            // root clicks.
            if (v.getId() == R.id.layoutRoot) {
                try {
                    // mWeatherPoint is null until the first bind, so clicks before that post
                    // nothing.
                    if ( mWeatherPoint != null ) {
                        choosePointDetailFinishedEvent event = new choosePointDetailFinishedEvent();
                        event.point = mWeatherPoint.mPointId;
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a removal
                        // is pending, and the event then carries that value.
                        event.index = getAdapterPosition();
                        EventBus.getDefault().post(event);
                    }
                } catch ( Exception e) {
                    DebugDevelopment.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Posted on EventBus when a row is tapped: point holds the tapped entity's mPointId and index
     * its adapter position.
     */
    public static class choosePointDetailFinishedEvent implements BaseProcess.BaseProcessEvent {
        public String point;
        public int index;
    }
}
