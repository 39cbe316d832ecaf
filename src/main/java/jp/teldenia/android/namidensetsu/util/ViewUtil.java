/*
 * View-related helpers for the app: typed view lookup, resource and dp/px/sp conversion, styling
 * the first regex match in a string, unique view ids, hardware layers, inset padding, and showing
 * a DialogFragment after state has been saved. HtmlTextViewImageGetter returns an empty
 * UrlDrawable at once and fills it after a background image load, then re-sets the TextView text
 * so it redraws. QuickOperationGuardHelper disables views on start and registers on the default
 * EventBus; a later finish posts an event that every registered helper handles by re-enabling its
 * views after a delay and unregistering.
 */
package jp.teldenia.android.namidensetsu.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.net.ImageLoaderManager;

public final class ViewUtil {

  /**
   * Counter behind generateViewId; starts at 1000 and is shared by all threads, hence atomic.
   */
  private static final AtomicInteger
      sNextGeneratedId = new AtomicInteger(1000);

  public static <T extends View> T findViewById(Activity parent, Class<T> classObj, int id) {
    // The class argument is not used; the cast is unchecked, so a wrong type surfaces as a
    // ClassCastException at the caller's assignment.
    T child = (T)parent.findViewById(id);
    return child;
  }

  public static <T extends View> T findViewById(View parent, Class<T> classObj, int id) {
    T child = (T) parent.findViewById(id);
    return child;
  }

  public static <T extends View> T findViewById(Dialog parent, Class<T> classObj, int id) {
    T child = (T)parent.findViewById(id);
    return child;
  }

  public static Drawable getDrawable(int drawable, Resources resources) {
    return resources.getDrawable(drawable, null);
  }

  public static int getColor(int color, Resources resources) {
    return resources.getColor(color, null);
  }

  /**
   * ドローアブルを反映する
   * @param view
   * @param drawable
   */
  public static void setBackground(View view, Drawable drawable) {
    view.setBackground(drawable);
  }

  /**
   * DP->Pxを取得する
   * @param dp
   * @param context
   * @return
   */
  public static float getPxFromDp(float dp, Context context) {
    // Multiplies by the display density; for example 16 dp at density 2.0 gives 32 px.
    float scale = context.getResources().getDisplayMetrics().density;
    return dp * scale;
  }

  public static float getDpFromDimenResId(int dimenResId, Context context) {
    Resources resources = context.getResources();
    float scale = resources.getDisplayMetrics().density;
    // getDimension returns pixels, so dividing by density gives dp; for example 48 px at density
    // 3.0 gives 16 dp.
    return resources.getDimension(dimenResId) / scale;
  }
  public static float getSpFromDimenResId(int dimenResId, Context context) {
    Resources resources = context.getResources();
    float scaledDensity = resources.getDisplayMetrics().scaledDensity;
    // getDimensionPixelSize rounds to whole pixels before dividing by the font scale density, so
    // the sp value can differ slightly from the declared one.
    return (float) resources.getDimensionPixelSize(dimenResId) / scaledDensity;
  }
  /**
   * HTML中の画像をテキストビューにセットする
   */
  public static class HtmlTextViewImageGetter implements Html.ImageGetter {

    private TextView mTarget;
    private Context mContext;

    public HtmlTextViewImageGetter(TextView textView, Context context) {
      mTarget = textView;
      mContext = context;
    }

    public Drawable getDrawable(final String source) {
      // Sources starting with a slash or a dot are not loaded; the empty mipmap drawable is
      // returned instead.
      if (source.startsWith("/") || source.startsWith(".")) { return ViewUtil.getDrawable(R.mipmap.empty, mContext.getResources()); }

      // Returned immediately as a placeholder that draws nothing until the background load sets
      // its inner drawable.
      final UrlDrawable d = new UrlDrawable();

      new AsyncTask<Void, Void, Bitmap>() {

        @Override
        protected Bitmap doInBackground(Void... params) {
          return ImageLoaderManager.get(source);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
          Bitmap resizedBitmap = bitmap;
          int bitmapWidth = bitmap.getWidth();
          int bitmapHeight = bitmap.getHeight();
          // Usable width is the TextView width minus its compound paddings; it is 0 or less before
          // layout, in which case no scaling happens.
          int width = mTarget.getWidth() - mTarget.getCompoundPaddingLeft() - mTarget.getCompoundPaddingRight();
          if (width > 0 && bitmapWidth > width) {
            // Scales down to fit while keeping the aspect ratio; for example width 500 and a
            // 1000x600 bitmap give ratio 0.5 and a 500x300 result.
            float mRatio = (float)width / (float)bitmapWidth;
            int dstHeight = Math.round(bitmapHeight * mRatio);
            resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, dstHeight, false);
          }

          BitmapDrawable bmpdrawable = new BitmapDrawable(mContext.getResources(), resizedBitmap);
          Rect rect = new Rect(0, 0, bmpdrawable.getIntrinsicWidth(), bmpdrawable.getIntrinsicHeight());
          bmpdrawable.setBounds(rect);
          d.mDrawable = bmpdrawable;
          // The placeholder's bounds must match the loaded image, since the TextView lays it out
          // by these bounds.
          d.setBounds(0, 0, bmpdrawable.getIntrinsicWidth(), bmpdrawable.getIntrinsicHeight());
          // Setting the same text again makes the TextView lay out and draw again, picking up the
          // placeholder's new size and content.
          mTarget.setText(mTarget.getText());
        }
      }.execute((Void) null);
      return d;
    }

      /**
       * テキストビューの画像に差し替える
       */
    public static class UrlDrawable extends BitmapDrawable {
      @SuppressWarnings("deprecation")
      private Drawable mDrawable;

      @Override
      public void draw(final Canvas canvas) {
        if (mDrawable != null) {
          mDrawable.draw(canvas);
        }
      }
    }
  }

  /**
   *
   * @param context コンテキスト
   * @param valueText 対象の文字列
   * @param resource 適用するテキストスタイルのリソースID
   * @param styleList スタイルを適用する箇所の正規表現のリスト(最初に一致したもののみ適用)
   * @return スタイルを適用した文字列
   */
  public static SpannableString formatStyles(Context context, String valueText,int resource, String[] styleList) {
    SpannableString spannableString = new SpannableString(valueText);
    List<String> skipList = new ArrayList<String>();
    skipList.add("mm/h");
    for (int i=0; i<styleList.length; i++) {

      // Patterns are tried in array order, and only the first match of the first pattern that
      // matches is styled; if none match, the text is returned with no spans.
      Matcher matcher = Pattern.compile(styleList[i]).matcher(valueText);
      if (matcher.find()) {
        int start = matcher.start();
        int end = matcher.end();
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the match outside the style.
        spannableString.setSpan(new TextAppearanceSpan(context, resource), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        break;
      }
    }
    return spannableString;
  }

  // Generate a value suitable for use in setId; will never return View.NO_ID.
  public static int generateViewId() {
    for (;;) {
      // Reads the current value, computes the next one and publishes it with compareAndSet; if
      // another thread changed it in between, the loop retries with the fresh value.
      final int result = sNextGeneratedId.get();
      // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
      int newValue = result + 1;
        // Values stay in 1000..0x00FFFFFF; after 0x00FFFFFF is handed out the next id is 1000
        // again.
        if (newValue > 0x00FFFFFF) newValue = 1000; // Roll over to 1000, skip aapt-generated IDs.
        if (sNextGeneratedId.compareAndSet(result, newValue)) {
          return result;
        }
    }
  }

  public static void setHardwareLayerRecursive(View rootView) {
    // Visits the whole tree depth first, giving each view a hardware layer.
    if (rootView == null) return;

    rootView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    if (rootView instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) rootView;
      for (int i = 0; i < viewGroup.getChildCount(); i++) {
        setHardwareLayerRecursive(viewGroup.getChildAt(i));
      }
    }
  }

  /**
   * DialogFragment.show()の代替
   *
   * Activity復帰時に DialogFragment.show()を呼出すとIllegalStateException(Can not perform this action after onSaveInstanceState)が発生することがある
   *
   * リフレクションでDialogFragmentの表示状態フラグを設定し、commitAllowingStateLossで追加する
   * フラグを設定できない場合は通常のshowを呼び出す
   *
   * @param dialogFragment
   * @param manager
   * @param tag
   */
  public static void showAllowingStateLoss(DialogFragment dialogFragment, FragmentManager manager, String tag) {
    try {
      // Setting these two fields reproduces the flags show() would set, so the dialog treats
      // itself as shown by this call.
      Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
      dismissed.setAccessible(true);
      dismissed.set(dialogFragment, false);

      Field shownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
      shownByMe.setAccessible(true);
      shownByMe.set(dialogFragment, true);
    } catch (NoSuchFieldException e) {
      DebugDevelopment.printStackTrace(e);
      //mDismissedが存在しない場合は仕方が無いので通常のshowを呼び出す
      dialogFragment.show(manager, tag);
      return;
    } catch (IllegalAccessException e) {
      DebugDevelopment.printStackTrace(e);
      dialogFragment.show(manager, tag);
      return;
    }
    // commitAllowingStateLoss does not throw when the manager has already saved its state; the
    // transaction may be lost if the activity is restored from that saved state.
    manager.beginTransaction().add(dialogFragment, tag).commitAllowingStateLoss();
  }

  /**
   * 中間保存フラグメントの状態を取得する
   *
   * @param fragmentManager
   * @return
   */
  public static boolean isSavedFragmentState(FragmentManager fragmentManager) {
    try {
      // Reads the manager's mStateSaved flag by reflection from the named implementation class.
      Class<?> cls = Class.forName("android.support.v4.app.FragmentManagerImpl");
      Field mStateSaved = cls.getDeclaredField("mStateSaved");
      mStateSaved.setAccessible(true);
      return mStateSaved.getBoolean(fragmentManager);
    } catch (ClassNotFoundException e) {
      DebugDevelopment.printStackTrace(e);
    } catch (NoSuchFieldException e) {
      DebugDevelopment.printStackTrace(e);
    } catch (IllegalAccessException e) {
      DebugDevelopment.printStackTrace(e);
    }
    // On any reflection failure the state is read from the manager itself.
    return fragmentManager.isStateSaved();
  }



    /**
     * 通知領域などの領域分だけ、上下にパディングを設定する
     * @param target
     * @param isTop
     * @param isBottom
     * @param color 背景色(nullの場合は変更しない)
     */
  public static void applyEdgeToEdge(View target, boolean isTop, boolean isBottom, Integer color) {
      // The listener runs each time insets are dispatched, so padding follows changes in the
      // system bars.
      ViewCompat.setOnApplyWindowInsetsListener(target, (v, insets) -> {
          int padTop = isTop ? insets.getInsets(WindowInsetsCompat.Type.statusBars()).top : 0;
          int padBottom = isBottom ? insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom : 0;
          // Left and right padding are always set to 0, replacing any horizontal padding the view
          // had.
          v.setPadding(0, padTop, 0, padBottom);
          if (color != null) {
              v.setBackgroundColor(color);
          }
          // Insets are returned unconsumed, so child views still receive them.
          return insets;
      });
  }

  public static void applyEdgeToEdgeBottom(View target) {
      applyEdgeToEdge(target, false, true, null);
  }

  public static void applyEdgeToEdgeTop(View target) {
      applyEdgeToEdge(target, true, false, null);
  }

  public static void applyEdgeToEdgeTopWithColor(View target, int color) {
      applyEdgeToEdge(target, true, false, color);
  }

    /**
   * 高速な操作を防ぐヘルパ
   * このヘルパは以下を、押下個所に設定する
   * {@link #start(List)}
   * 割り当てるViewを所有してないとつかいにくい
   */
  public static class QuickOperationGuardHelper {
    /**
     * Weak references let the guarded views be collected while the helper waits, registered on the
     * EventBus, for the finish event.
     */
    private List<WeakReference<View>> mTargetRefs = new ArrayList<WeakReference<View>>();

    /**
     * 特定オブジェクト操作をガードする
     * @param target ガードするターゲットオブジェクト
     */
    public static void start(View target) {
      // The instance is not kept by the caller; the EventBus registration in the constructor is
      // what keeps it reachable until finish.
      new QuickOperationGuardHelper(target);
    }

    /**
     * 特定オブジェクト操作をガードする
     * @param targets ガードするターゲットオブジェクトのリスト
     */
    public static void start(List<View> targets) {
      new QuickOperationGuardHelper(targets);
    }

    /**
     * 終了イベント通知
     */
    public static void finish() {
      // The posted event reaches every helper still registered, so one finish ends all guards that
      // are active at that time.
      EventBus.getDefault().post(new QuickOperationGuardFinishedEvent());
    }

    /**
     * コンストラクタ
     * 1件のターゲットオブジェクトを対象とする
     * @param target ガードするターゲットオブジェクト
     */
    private QuickOperationGuardHelper(View target) {
      // Wraps the single view in a one-element list built by an anonymous subclass's initializer.
      this(new ArrayList<View>() {{add(target);}});
    }

    /**
     * コンストラクタ
     * 複数件のターゲットオブジェクトを対象とする
     * @param targets ガードするターゲットオブジェクトのリスト
     */
    private QuickOperationGuardHelper(List<View> targets) {
      // Viewを無効にし、弱参照で保存
      for (View target: targets) {
        target.setEnabled(false);
        mTargetRefs.add(new WeakReference<View>(target));
      }

      // EventBusに登録
      EventBus.getDefault().register(this);
    }

    /**
     * 実処理終了イベント
     */
    public void onEventMainThread(QuickOperationGuardFinishedEvent unuse) {
      // Invoked on the main thread by EventBus, because view state is changed from here.
      finished();
    }

    /**
     * 実処理終了時に呼び出される
     */
    private void finished() {
      // The first view's handler schedules re-enabling of all of them; if that view has already
      // been collected, nothing is scheduled and the other views stay disabled.
      View target = mTargetRefs.get(0).get();
      if (target != null) {
        // 少し遅延させてから有効に戻す
        target.postDelayed(new Runnable() {
          @Override
          public void run() {
            // Viewを有効にする
            for (WeakReference<View> target : mTargetRefs) {
              View targetView = target.get();
              if (targetView != null) {
                targetView.setEnabled(true);
              }
            }
          }
        }, 300);
      }

      // EventBusを解除
      EventBus.getDefault().unregister(this);
    }
  }

  /**
   * 実処理終了時に通知されるイベント
   */
  public static class QuickOperationGuardFinishedEvent {
  }


}
