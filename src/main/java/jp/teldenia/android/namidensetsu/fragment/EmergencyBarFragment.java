/*
 * Shows a one-row emergency bar built from the header entity of the tsunami check data in
 * DataHolder, and opens the emergency modal window when the bar is tapped. update() reads the
 * header and picks a message, colours and mark from its code. It adds one element row to mLayout
 * and asks TransitionManager to open the bar, or closes the bar when there is no header. It runs
 * on every onResume and on each TsunamiCheckTransactionProcessFinishedEvent that EventBus delivers
 * between onStart and onStop.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.TsunamiCheckHeaderEntity;
import jp.teldenia.android.namidensetsu.process.TsunamiCheckTransactionProcess;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class EmergencyBarFragment extends Fragment {
    private View mRootView;
    private FrameLayout mFrame;
    private LinearLayout mLayout;

    public EmergencyBarFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once per fragment instance, and later calls hand back the same root
        // with its click listener and children still in place.
        if (null != mRootView) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.emergency_bar_fragment, container, false);
        mFrame = ViewUtil.findViewById(mRootView, FrameLayout.class, R.id.emergency_bar_frame);
        mLayout = ViewUtil.findViewById(mRootView, LinearLayout.class, R.id.emergency_bar_layout);

        mFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the quick-operation guard, which EmergencyModalWindowDialogFragment ends
                // with QuickOperationGuardHelper.finish() in its onResume.
                ViewUtil.QuickOperationGuardHelper.start(v);
                TransitionManager.getInstance().openEmergencyModalWindow();
            }
        });

        return mRootView;
    }

    private void update() {
        TsunamiCheckHeaderEntity headerEntity = DataHolder.getInstance().mTsunamiCheckData.getHeaderEntityWithReadDb();

        if (null != headerEntity) {

            // The previous row is cleared first, so repeated updates never stack more than one
            // row.
            mLayout.removeAllViews();

            final int code = headerEntity.mCode;

            String text = null;
            // These are defaults used unless a case overrides them: black text and the
            // icon_caution mark. Cases 62 and 71–73 keep them, while 51, 52 and 53 switch to white
            // text and icon_caution5.
            int textColor = R.color.font_black_color;
            int backgroundColor = 0;
            int barMark = R.mipmap.icon_caution;

            // Codes that share a case share one look; for example, 52 and 53 both give the
            // emergency_oo_tsunami_keiho text and colour.
            switch (code) {
                case 51: {
                    text = getString(R.string.emergency_tsunami_keiho);
                    backgroundColor = R.color.emergency_tsunami_keiho;
                    textColor = R.color.font_white_color;
                    barMark = R.mipmap.icon_caution5;
                    break;
                }

                case 52:
                case 53: {
                    text = getString(R.string.emergency_oo_tsunami_keiho);
                    backgroundColor = R.color.emergency_oo_tsunami_keiho;
                    textColor = R.color.font_white_color;
                    barMark = R.mipmap.icon_caution5;
                    break;
                }

                case 62: {
                    text = getString(R.string.emergency_tsunami_chuiho);
                    backgroundColor = R.color.emergency_tsunami_chuiho;
                    break;
                }

                case 71:
                case 72:
                case 73: {
                    text = getString(R.string.emergency_tsunami_yoho);
                    backgroundColor = R.color.emergency_color_light_yellow;
                    break;
                }

                default: {
                    return;
                }
            }

            addElement(text, textColor, backgroundColor, barMark);

            TransitionManager.getInstance().openEmergencyBar();
        } else {
            // A null header means there is nothing to show, so the bar is closed.
            TransitionManager.getInstance().closeEmergencyBar();
        }
    }

    /**
     * Inflates one emergency_bar_element row, applies the background resource to its frame, and
     * sets the label text with the colour resolved through ViewUtil.getColor. It then sets the
     * mark image and appends the row to mLayout. The row is inflated with no parent, so when it is
     * added it gets default layout params from mLayout.
     */
    private void addElement(String text, int textColorResourceId, int backgroundColorResourceId, int markImageResourceId) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View View = inflater.inflate(R.layout.emergency_bar_element, null);
        ViewUtil.findViewById(View, android.view.View.class, R.id.emergency_bar_element_frame).setBackgroundResource(backgroundColorResourceId);
        TextView label = ViewUtil.findViewById(View, TextView.class, R.id.emergency_bar_element_message);
        label.setText(text);
        label.setTextColor(ViewUtil.getColor(textColorResourceId, this.getResources()));
        ViewUtil.findViewById(View, ImageView.class, R.id.emergency_bar_element_mark).setImageResource(markImageResourceId);
        mLayout.addView(View);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event-driven updates to the time the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes on every return to the foreground, since events posted while the fragment was
        // stopped are not received.
        update();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus calls this on the main thread when a tsunami check transaction finishes, so the
     * views can be changed directly.
     */
    public void onEventMainThread(TsunamiCheckTransactionProcess.TsunamiCheckTransactionProcessFinishedEvent e) {
        update();
    }
}
