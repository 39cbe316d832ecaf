/*
 * A collapsible panel made from an inflated header, body and footer. Callers fetch these three
 * containers and register buttons, and openExpand and closeExpand then switch the body between
 * VISIBLE and GONE while swapping button visibility or icons. The body is filled on demand:
 * opening it while empty asks the callbacks for its views. mIsOpen gates the open and close
 * notifications so they fire only on a real change, and the callbacks have to be set before the
 * first openExpand, which calls them without a null check.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 展開・折りたたみ可能なカスタムビュー（開閉アイコンは+-タイプまたはArrowタイプ）
 */
public class ExpandLayoutCustomView extends LinearLayout {

    private ViewGroup mHeader;
    private ViewGroup mBody;
    private ViewGroup mFooter;

    //開閉ボタン
    private ImageView mOpenButton;
    private ImageView mCloseButton;
    private ImageView mOpenCloseButton;

    //コールバック
    private OnExpandLayoutCustomViewCallbacks mCallbacks;

    //開閉状態判定
    private boolean mIsOpen;

    //開閉ボタンアイコンタイプ判定
    private TypeIconExpandable mTypeIcon = TypeIconExpandable.PLUS;

    /**
     * ARROW uses fixed arrow drawables, while PLUS uses the ids held in mResExpandImage and
     * mResCollapseImage.
     */
    public enum TypeIconExpandable {
        PLUS,
        ARROW;
    }

    //開・閉アイコン画像リソースID
    private int mResExpandImage;
    /**
     * Stays 0 until setCollapseImage is called, whereas initViews gives mResExpandImage a default.
     */
    private int mResCollapseImage;

    public interface OnExpandLayoutCustomViewCallbacks {

        /**
         * Bodyのviewが必要になったときのコールバック
         * この時にbodyのviewをセットする
         */
        void setBodyView();

        /**
         * パネルが開かれたときのコールバック
         */
        void onOpenExpand();

        /**
         * パネルが閉じられたときのコールバック
         */
        void onCloseExpand();
    }

    public ExpandLayoutCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public ExpandLayoutCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ExpandLayoutCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public ExpandLayoutCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {

        setOrientation(VERTICAL);
        // Passing this as the root attaches the inflated views directly to this layout, so root is
        // this view itself.
        View root = LayoutInflater.from(context).inflate(R.layout.expand_layout_custom_view, this);

        mHeader = ViewUtil.findViewById(root, LinearLayout.class, R.id.expand_layout_custom_view_header);
        mBody = ViewUtil.findViewById(root, LinearLayout.class, R.id.expand_layout_custom_view_body);
        mFooter = ViewUtil.findViewById(root, LinearLayout.class, R.id.expand_layout_custom_view_footer);

        // Default expand icon for the PLUS type.
        mResExpandImage = R.mipmap.point_expand_close;
    }


    /**
     * ExpandLayoutCustomView内で
     * openExpand()・closeExpand()中に展開時のボタン画像を切り替えるときに
     * 呼ぶセッター
     *
     * @param expandImage 展開時のボタン画像のリソースID
     */
    public void setExpandImage(int expandImage){
        // Read when a button is set and, for the open/close button, on every open and close. It
        // does not repaint an icon that is already shown.
        this.mResExpandImage = expandImage;
    }

    /**
     * ExpandLayoutCustomView内で
     * openExpand()・closeExpand()中に折りたたみ時のボタン画像を切り替えるときに
     * 呼ぶセッター
     *
     * @param collapseImage 折りたたみ時のボタン画像のリソースID
     */
    public void setCollapseImage(int collapseImage){
        // Read the same way as the expand image, so it must be set before the PLUS close or
        // open/close icon is drawn.
        this.mResCollapseImage = collapseImage;
    }

    /**
     * ヘッダー領域に相当するViewGroupを返す
     */
    public ViewGroup getHeaderRoot() {
        return mHeader;
    }

    /**
     * 展開領域に相当するViewGroupを返す
     */
    public ViewGroup getBodyRoot() {
        return mBody;
    }

    /**
     * フッター領域に相当するViewGroupを返す
     */
    public ViewGroup getFooterRoot() {
        return mFooter;
    }

    /**
     * パネルを開けるボタンを設定する
     *
     * @param openButton パネルを開けるボタン
     */
    public void setOpenButton(ImageView openButton) {
        // The icon type is read only here, so setTypeIcon has to be called before this method for
        // ARROW icons.
        this.mOpenButton = openButton;
        //アイコンがArrowタイプの場合
        if(mTypeIcon == TypeIconExpandable.ARROW){
            mOpenButton.setImageResource(R.drawable.ic_arrow_down);
            //アイコンが+-タイプの場合
        }else {
            mOpenButton.setImageResource(mResExpandImage);
        }
        mOpenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openExpand();
            }
        });
    }

    /**
     * パネルを閉じられるボタンを設定する
     *
     * @param closeButton パネルを閉じられるボタン
     */
    public void setCloseButton(ImageView closeButton) {
        this.mCloseButton = closeButton;
        //アイコンがArrowタイプの場合
        if(mTypeIcon == TypeIconExpandable.ARROW){
            mCloseButton.setImageResource(R.drawable.ic_arrow_up);
            //アイコンが+-タイプの場合
        }else {
            mCloseButton.setImageResource(mResCollapseImage);
        }
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeExpand();
            }
        });
    }

    /**
     * パネルを開閉できるボタンを設定する
     *
     * @param openCloseButton パネルを開閉できるボタン
     *                        mOpenButtonとmCloseButtonの特殊形に相当する
     */
    public void setOpenCloseButton(ImageView openCloseButton) {
        this.mOpenCloseButton = openCloseButton;
        //アイコンがArrowタイプの場合
        if(mTypeIcon == TypeIconExpandable.ARROW){
            mOpenCloseButton.setImageResource(R.drawable.ic_arrow_down);
            //アイコンが+-タイプの場合
        }else {
            mOpenCloseButton.setImageResource(mResExpandImage);
        }
        mOpenCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 現在の状態を見て次の状態にする
                if (mIsOpen) {
                    closeExpand();
                } else {
                    openExpand();
                }
            }
        });
    }

    /**
     * パネルが表示されたときと非表示になったときに呼ばれるリスナを指定する
     *
     * @param callbacks 展開・収縮のコールバックリスナ
     */
    public void setExpandLayoutCustomViewCallbacks(OnExpandLayoutCustomViewCallbacks callbacks) {
        this.mCallbacks = callbacks;
    }

    public void openExpand() {

        // bodyが空ならコールバックでセットしてもらう
        if (mBody.getChildCount() == 0) {
            // Asked only while the body has no children, so a body filled once is reused on every
            // later open.
            mCallbacks.setBodyView();
        }

        mBody.setVisibility(View.VISIBLE);

        if (mOpenButton != null) {
            // The close button is switched only when an open button exists, so a close button set
            // on its own keeps its current visibility.
            mOpenButton.setVisibility(View.INVISIBLE);
            if(mCloseButton != null)
            {
                mCloseButton.setVisibility(View.VISIBLE);
            }
        }

        if (mOpenCloseButton != null) {
            //アイコンがArrowタイプの場合
            if(mTypeIcon == TypeIconExpandable.ARROW){
                mOpenCloseButton.setImageResource(R.drawable.ic_arrow_up);
                //アイコンが+-タイプの場合
            }else {
                mOpenCloseButton.setImageResource(mResCollapseImage);
            }
        }

        // Calling openExpand while already open reapplies the views but does not call onOpenExpand
        // again.
        if (!mIsOpen) {
            mIsOpen = true;
            mCallbacks.onOpenExpand();
        }
    }


    public void closeExpand() {

        // GONE takes the body out of layout, so the panel shrinks to its header and footer.
        mBody.setVisibility(View.GONE);

        if (mOpenButton != null) {
            mOpenButton.setVisibility(View.VISIBLE);
            if(mCloseButton != null)
            {
                mCloseButton.setVisibility(View.INVISIBLE);
            }
        }
        if (mOpenCloseButton != null) {
            //アイコンがArrowタイプの場合
            if(mTypeIcon == TypeIconExpandable.ARROW){
                mOpenCloseButton.setImageResource(R.drawable.ic_arrow_down);
                //アイコンが+-タイプの場合
            }else {
                mOpenCloseButton.setImageResource(mResExpandImage);
            }
        }

        // Likewise, closing an already closed panel does not call onCloseExpand.
        if (mIsOpen) {
            mIsOpen = false;
            mCallbacks.onCloseExpand();
        }

    }

    // 開閉アイコンタイプを取得
    public TypeIconExpandable getTypeIcon() {
        return mTypeIcon;
    }
    // 開閉アイコンタイプを設定
    public void setTypeIcon(TypeIconExpandable typeIcon) {
        this.mTypeIcon = typeIcon;
    }

    // 展開状態を取得
    public boolean isIsOpen() {
        return mIsOpen;
    }

    // 展開状態をセット
    public void setIsOpen(boolean isOpen) {
        // Sets only the flag. The body and buttons keep their current state until the next
        // openExpand or closeExpand.
        this.mIsOpen = isOpen;
    }
}
