/*
 * Turns enum-named screens and events into localized strings and sends some of them to Firebase
 * Analytics through one shared instance. initialize must run first, because it sets the Context
 * used to resolve every string resource and the static FirebaseAnalytics that receives events.
 * Page views resolve a PAGE_VIEW_NAME string and log it under the PAGE category's event name.
 * onEventFirebase resolves category, action and page text and logs a one-entry bundle. The onEvent
 * and onEventConversion paths resolve their strings and then end in private overloads with empty
 * bodies.
 */
package jp.teldenia.android.namidensetsu.tracking;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.teldenia.android.namidensetsu.R;

public class TrackingManager {

    /**
     * Bundle key under which onViewPage stores the resolved screen name.
     */
    private static String ACTION_EVENT = "action";

    /**
     * Numeric value that onEvent(EVENT_NAME, String...) passes when an event carries no count,
     * unlike conversions, which pass their own value.
     */
    private static final int NO_VALUE = -1;

    /**
     * Must be called before any instance method: until then mContext and mFirebaseAnalytics are
     * null, so getString or logEvent would throw NullPointerException. Storing the application
     * context keeps the long-lived singleton from holding on to an Activity. The analytics
     * instance is static, while the context lives on the singleton, and this sets both.
     */
    public static void initialize(Context appContext) {
        sThis.mContext = appContext.getApplicationContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
    }

    /**
     * Returns the instance created when the class is loaded, so the result is never null, but it
     * cannot resolve strings until initialize has run.
     */
    public static TrackingManager getInstance() {
        return sThis;
    }

    /**
     * Screen names, each tied to a string resource that onViewPage or onEventFirebase resolves;
     * isValidParameter1 decides whether onEventFirebase formats a caller's parameter into that
     * string.
     */
    public enum PAGE_VIEW_NAME {

        PAGE_1(R.string.tracking_page_view_umi_1),
        PAGE_2(R.string.tracking_page_view_umi_2),
        PAGE_3(R.string.tracking_page_view_umi_3),
        PAGE_4(R.string.tracking_page_view_umi_4),
        PAGE_5(R.string.tracking_page_view_umi_5),
        PAGE_6(R.string.tracking_page_view_umi_6),
        PAGE_7(R.string.tracking_page_view_umi_7),
        PAGE_8(R.string.tracking_page_view_umi_8),
        PAGE_9(R.string.tracking_page_view_umi_9),
        PAGE_10(R.string.tracking_page_view_umi_10),
        PAGE_11(R.string.tracking_page_view_umi_11),
        PAGE_12(R.string.tracking_page_view_umi_12),
        PAGE_13(R.string.tracking_page_view_umi_13),
        PAGE_14(R.string.tracking_page_view_umi_14),
        PAGE_15(R.string.tracking_page_view_umi_15),
        PAGE_16(R.string.tracking_page_view_umi_16),
        PAGE_17(R.string.tracking_page_view_umi_17),
        PAGE_18(R.string.tracking_page_view_umi_18),
        PAGE_19(R.string.tracking_page_view_umi_19),
        PAGE_20(R.string.tracking_page_view_umi_20),
        PAGE_21(R.string.tracking_page_view_umi_21),
        PAGE_22(R.string.tracking_page_view_umi_22),
        PAGE_23(R.string.tracking_page_view_umi_23),
        PAGE_24(R.string.tracking_page_view_umi_24),
        PAGE_25(R.string.tracking_page_view_umi_25),
        PAGE_26(R.string.tracking_page_view_umi_26),
        PAGE_27(R.string.tracking_page_view_umi_27),
        PAGE_28(R.string.tracking_page_view_umi_28),
        PAGE_29(R.string.tracking_page_view_umi_29),
        PAGE_30(R.string.tracking_page_view_umi_30),
        PAGE_31(R.string.tracking_page_view_umi_31),
        PAGE_32(R.string.tracking_page_view_umi_32),
        PAGE_33(R.string.tracking_page_view_umi_33),
        PAGE_34(R.string.tracking_page_view_umi_34),
        PAGE_35(R.string.tracking_page_view_umi_35),
        PAGE_36(R.string.tracking_page_view_umi_36),
        PAGE_37(R.string.tracking_page_view_umi_37),
        PAGE_38(R.string.tracking_page_view_umi_38),
        PAGE_39(R.string.tracking_page_view_umi_39),
        PAGE_40(R.string.tracking_page_view_umi_40),
        PAGE_41(R.string.tracking_page_view_umi_41),
        PAGE_42(R.string.tracking_page_view_umi_42),
        PAGE_43(R.string.tracking_page_view_umi_43),
        PAGE_44(R.string.tracking_page_view_umi_44),
        PAGE_45(R.string.tracking_page_view_umi_45),
        PAGE_46(R.string.tracking_page_view_umi_46),
        PAGE_47(R.string.tracking_page_view_umi_47),
        PAGE_48(R.string.tracking_page_view_umi_48),
        PAGE_49(R.string.tracking_page_view_umi_49),
        PAGE_50(R.string.tracking_page_view_umi_50),
        PAGE_51(R.string.tracking_page_view_umi_51),
        PAGE_52(R.string.tracking_page_view_umi_52),
        PAGE_53(R.string.tracking_page_view_umi_53),
        PAGE_54(R.string.tracking_page_view_umi_54),
        PAGE_55(R.string.tracking_page_view_umi_55),
        PAGE_56(R.string.tracking_page_view_umi_56),
        PAGE_57(R.string.tracking_page_view_umi_57),
        PAGE_58(R.string.tracking_page_view_umi_58),
        PAGE_59(R.string.tracking_page_view_umi_59),
        PAGE_60(R.string.tracking_page_view_umi_60),
        PAGE_61(R.string.tracking_page_view_umi_61),
        PAGE_62(R.string.tracking_page_view_umi_62),
        PAGE_63(R.string.tracking_page_view_umi_63),
        PAGE_64(R.string.tracking_page_view_umi_64),
        PAGE_65(R.string.tracking_page_view_umi_65),
        PAGE_66(R.string.tracking_page_view_umi_66),
        PAGE_67(R.string.tracking_page_view_umi_67),
        PAGE_68(R.string.tracking_page_view_umi_68),
        PAGE_69(R.string.tracking_page_view_umi_69),
        PAGE_70(R.string.tracking_page_view_umi_70),
        PAGE_71(R.string.tracking_page_view_umi_71),
        PAGE_72(R.string.tracking_page_view_umi_72),
        PAGE_73(R.string.tracking_page_view_umi_73),
        PAGE_74(R.string.tracking_page_view_umi_74),
        PAGE_75(R.string.tracking_page_view_umi_75),
        PAGE_76(R.string.tracking_page_view_umi_76),
        PAGE_77(R.string.tracking_page_view_umi_77),
        PAGE_78(R.string.tracking_page_view_umi_78),

        /**
         * One of five constants that override isValidParameter1 to return true, so onEventFirebase
         * passes its parameter as a format argument instead of dropping it.
         */
        SCREEN_BANNER_TRACKING(R.string.tracking_page_screen64_ad_component) {
            @Override
            protected boolean isValidParameter1() {
                return true;
            }
        },

        SCREEN_LAUNCH(R.string.text_tracking_launch),
        SCREEN_LAUNCH_FIRST(R.string.text_tracking_launch_first),
        /**
         * Also accepts a parameter in onEventFirebase, so the logged text is the launch-time
         * resource formatted with the caller's value.
         */
        SCREEN_LAUNCH_TIME(R.string.text_tracking_launch_time) {
            @Override
            protected boolean isValidParameter1() {
                return true;
            }
        },
        SCREEN_REGISTRATION_TEMP(R.string.text_tracking_registration_temporary),
        SCREEN_REGISTRATION_TRY(R.string.text_tracking_registration_try),
        SCREEN_REGISTRATION_SUPER_LINE(R.string.text_tracking_registration_super_line),
        SCREEN_REGISTRATION_BASIC(R.string.text_tracking_registration_basic),
        /**
         * SCREEN_MOVIE, SCREEN_SHORE and SCREEN_WEEK share one resource id, so all three start
         * from the same template and differ only by the parameter formatted into it.
         */
        SCREEN_MOVIE(R.string.text_tracking_fb_empty) {
            @Override
            protected boolean isValidParameter1() {
                return true;
            }
        },
        SCREEN_SHORE(R.string.text_tracking_fb_empty) {
            @Override
            protected boolean isValidParameter1() {
                return true;
            }
        },
        SCREEN_WEEK(R.string.text_tracking_fb_empty) {
            @Override
            protected boolean isValidParameter1() {
                return true;
            }
        }
        ;

        /**
         * String resource id resolved through the manager's Context; it is fixed per constant at
         * enum creation.
         */
        private int mTextResId;

        private PAGE_VIEW_NAME(int textResId) {
            mTextResId = textResId;
        }

        /**
         * Protected, so only code in this package can read the raw resource id; onViewPage and
         * onEventFirebase use it.
         */
        protected int getTextResId() {
            return mTextResId;
        }

        /**
         * Default for constants without an override: onEventFirebase ignores any parameter and
         * resolves the plain string.
         */
        protected boolean isValidParameter1() {
            return false;
        }
    }

    /**
     * Events described by three resource ids: category, action and label. onEvent resolves all
     * three. onEventFirebase uses the category as the Firebase event name and the action as the
     * bundle key.
     */
    public enum EVENT_NAME {

        /**
         * EVENT_NAME_1 through EVENT_NAME_75 all share the umi_0 category, so they differ only by
         * action and label text.
         */
        EVENT_NAME_1(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_1, R.string.tracking_event_label_umi_1),
        EVENT_NAME_2(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_2, R.string.tracking_event_label_umi_2),
        /**
         * Shares action 2 with EVENT_NAME_2 and differs only in its label; the three EVENT_NAME_3
         * variants below follow the same pattern with action 3.
         */
        EVENT_NAME_2_TAB(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_2, R.string.tracking_event_label_umi_2_tab),
        EVENT_NAME_3(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_3, R.string.tracking_event_label_umi_3),
        EVENT_NAME_3_SEARCH(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_3, R.string.tracking_event_label_umi_3_search),
        EVENT_NAME_3_SEARCH_CATEGORY(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_3, R.string.tracking_event_label_umi_3_search_category),
        EVENT_NAME_4(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_4, R.string.tracking_event_label_umi_4),
        EVENT_NAME_5(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_5, R.string.tracking_event_label_umi_5),
        EVENT_NAME_6(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_6, R.string.tracking_event_label_umi_6),
        EVENT_NAME_7(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_7, R.string.tracking_event_label_umi_7),
        EVENT_NAME_8(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_8, R.string.tracking_event_label_umi_8),
        EVENT_NAME_9(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_9, R.string.tracking_event_label_umi_9),
        EVENT_NAME_10(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_10, R.string.tracking_event_label_umi_10),
        EVENT_NAME_11(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_11, R.string.tracking_event_label_umi_11),
        EVENT_NAME_12(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_12, R.string.tracking_event_label_umi_12),
        EVENT_NAME_13(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_13, R.string.tracking_event_label_umi_13),
        EVENT_NAME_14(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_14, R.string.tracking_event_label_umi_14),
        EVENT_NAME_15(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_15, R.string.tracking_event_label_umi_15),
        EVENT_NAME_16(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_16, R.string.tracking_event_label_umi_16),
        EVENT_NAME_17(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_17, R.string.tracking_event_label_umi_17),
        EVENT_NAME_18(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_18, R.string.tracking_event_label_umi_18),
        EVENT_NAME_19(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_19, R.string.tracking_event_label_umi_19),
        EVENT_NAME_20(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_20, R.string.tracking_event_label_umi_20),
        EVENT_NAME_21(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_21, R.string.tracking_event_label_umi_21),
        EVENT_NAME_22(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_22, R.string.tracking_event_label_umi_22),
        EVENT_NAME_23(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_23, R.string.tracking_event_label_umi_23),
        EVENT_NAME_24(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_24, R.string.tracking_event_label_umi_24),
        EVENT_NAME_25(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_25, R.string.tracking_event_label_umi_25),
        EVENT_NAME_26(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_26, R.string.tracking_event_label_umi_26),
        EVENT_NAME_27(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_27, R.string.tracking_event_label_umi_27),
        EVENT_NAME_28(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_28, R.string.tracking_event_label_umi_28),
        EVENT_NAME_29(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_29, R.string.tracking_event_label_umi_29),
        EVENT_NAME_30(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_30, R.string.tracking_event_label_umi_30),
        EVENT_NAME_31(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_31, R.string.tracking_event_label_umi_31),
        EVENT_NAME_32(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_32, R.string.tracking_event_label_umi_32),
        EVENT_NAME_33(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_33, R.string.tracking_event_label_umi_33),
        EVENT_NAME_34(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_34, R.string.tracking_event_label_umi_34),
        EVENT_NAME_35(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_35, R.string.tracking_event_label_umi_35),
        EVENT_NAME_36(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_36, R.string.tracking_event_label_umi_36),
        EVENT_NAME_37(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_37, R.string.tracking_event_label_umi_37),
        EVENT_NAME_38(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_38, R.string.tracking_event_label_umi_38),
        EVENT_NAME_39(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_39, R.string.tracking_event_label_umi_39),
        EVENT_NAME_40(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_40, R.string.tracking_event_label_umi_40),
        EVENT_NAME_41(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_41, R.string.tracking_event_label_umi_41),
        EVENT_NAME_42(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_42, R.string.tracking_event_label_umi_42),
        EVENT_NAME_43(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_43, R.string.tracking_event_label_umi_43),
        EVENT_NAME_44(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_44, R.string.tracking_event_label_umi_44),
        EVENT_NAME_45(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_45, R.string.tracking_event_label_umi_45),
        EVENT_NAME_46(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_46, R.string.tracking_event_label_umi_46),
        EVENT_NAME_47(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_47, R.string.tracking_event_label_umi_47),
        EVENT_NAME_48(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_48, R.string.tracking_event_label_umi_48),
        EVENT_NAME_49(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_49, R.string.tracking_event_label_umi_49),
        EVENT_NAME_50(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_50, R.string.tracking_event_label_umi_50),
        EVENT_NAME_51(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_51, R.string.tracking_event_label_umi_51),
        EVENT_NAME_52(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_52, R.string.tracking_event_label_umi_52),
        EVENT_NAME_53(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_53, R.string.tracking_event_label_umi_53),
        EVENT_NAME_54(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_54, R.string.tracking_event_label_umi_54),
        EVENT_NAME_55(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_55, R.string.tracking_event_label_umi_55),
        EVENT_NAME_56(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_56, R.string.tracking_event_label_umi_56),
        EVENT_NAME_57(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_57, R.string.tracking_event_label_umi_57),
        EVENT_NAME_58(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_58, R.string.tracking_event_label_umi_58),
        EVENT_NAME_59(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_59, R.string.tracking_event_label_umi_59),
        EVENT_NAME_60(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_60, R.string.tracking_event_label_umi_60),
        EVENT_NAME_61(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_61, R.string.tracking_event_label_umi_61),
        EVENT_NAME_62(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_62, R.string.tracking_event_label_umi_62),
        EVENT_NAME_63(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_63, R.string.tracking_event_label_umi_63),
        EVENT_NAME_64(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_64, R.string.tracking_event_label_umi_64),
        EVENT_NAME_65(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_65, R.string.tracking_event_label_umi_65),
        EVENT_NAME_66(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_66, R.string.tracking_event_label_umi_66),
        EVENT_NAME_67(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_67, R.string.tracking_event_label_umi_67),
        EVENT_NAME_68(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_68, R.string.tracking_event_label_umi_68),
        EVENT_NAME_69(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_69, R.string.tracking_event_label_umi_69),
        EVENT_NAME_70(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_70, R.string.tracking_event_label_umi_70),
        EVENT_NAME_71(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_71, R.string.tracking_event_label_umi_71),
        EVENT_NAME_72(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_72, R.string.tracking_event_label_umi_72),
        EVENT_NAME_73(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_73, R.string.tracking_event_label_umi_73),
        EVENT_NAME_74(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_74, R.string.tracking_event_label_umi_74),
        /**
         * Takes the action resource of EVENT_NAME_16, so both constants resolve to the same action
         * text and differ only by label.
         */
        EVENT_NAME_75(R.string.tracking_event_category_umi_0, R.string.tracking_event_action_umi_16, R.string.tracking_event_label_umi_75),

        /**
         * These six share the same action and label resources and differ only in category. With
         * onEventFirebase, the category becomes the logged event name and the shared action text
         * becomes the bundle key.
         */
        APP(R.string.text_tracking_app, R.string.text_tracking_fb_action, R.string.text_tracking_fb_label),
        PAGE(R.string.text_tracking_fb_page, R.string.text_tracking_fb_action, R.string.text_tracking_fb_label),
        REGISTRATION_ACCOUNT(R.string.text_tracking_fb_registration, R.string.text_tracking_fb_action, R.string.text_tracking_fb_label),
        MOVIE(R.string.text_tracking_fb_movie, R.string.text_tracking_fb_action, R.string.text_tracking_fb_label),
        SHORE(R.string.text_tracking_fb_shore, R.string.text_tracking_fb_action, R.string.text_tracking_fb_label),
        WEEK(R.string.text_tracking_fb_week, R.string.text_tracking_fb_action, R.string.text_tracking_fb_label),
        ;

        /**
         * Resource ids, set once in the constructor; getString resolves them on each call, so the
         * current locale's text is used.
         */
        private int mCategoryTextResId;
        private int mActionTextResId;
        private int mLabelTextResId;

        private EVENT_NAME(int categoryTextResId, int actionTextResId, int labelTextResId) {
            mCategoryTextResId = categoryTextResId;
            mActionTextResId = actionTextResId;
            mLabelTextResId = labelTextResId;
        }

        protected int getCategoryTextResId() {
            return mCategoryTextResId;
        }

        protected int getActionTextResId() {
            return mActionTextResId;
        }

        /**
         * Public, unlike the category and action getters, so code outside the package can read the
         * label resource id.
         */
        public int getLabelTextResId() {
            return mLabelTextResId;
        }


    }

    /**
     * Conversion events: the same category, action and label triple as EVENT_NAME plus an integer
     * value, which onEventConversion passes on in place of NO_VALUE.
     */
    public enum EVENT_CONVERSION_NAME {

        CONVERSION_1(R.string.tracking_event_category_umi_conversion_1, R.string.tracking_event_action_umi_conversion_1,
                R.string.tracking_event_label_umi_conversion_1, 1),
        CONVERSION_2(R.string.tracking_event_category_umi_conversion_2, R.string.tracking_event_action_umi_conversion_2,
                R.string.tracking_event_label_umi_conversion_2, 1),
        ;

        private int mCategoryTextResId;
        private int mActionTextResId;
        private int mLabelTextResId;
        /**
         * Numeric value passed with the event; both constants use 1.
         */
        private int mValue;

        private EVENT_CONVERSION_NAME(int categoryTextResId, int actionTextResId, int labelTextResId, int value) {
            mCategoryTextResId = categoryTextResId;
            mActionTextResId = actionTextResId;
            mLabelTextResId = labelTextResId;
            mValue = value;
        }

        protected int getCategoryTextResId() {
            return mCategoryTextResId;
        }

        protected int getActionTextResId() {
            return mActionTextResId;
        }

        public int getLabelTextResId() {
            return mLabelTextResId;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Created eagerly during class initialization, before initialize can run, which is why
     * initialize fills in fields on an object that already exists.
     */
    private static TrackingManager sThis = new TrackingManager();

    /**
     * Application context set by initialize; every string lookup in the instance methods goes
     * through it.
     */
    private Context mContext;
    /**
     * Starts empty; each onViewPage that gets past its null check overwrites it with the resolved
     * screen name.
     */
    private String mLastScreenName = "";
    /**
     * Static, so it is shared by everything that logs through this class; it is null until
     * initialize runs.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Private so that sThis is the only instance.
     */
    private TrackingManager() {
    }

    /**
     * Resolves the screen text, optionally formatted with parameter, and logs it as a Firebase
     * event named by PAGE's category string, with the text under the "action" key. Example:
     * onViewPage(PAGE_3, null) logs the PAGE category event with action = the umi_3 page string.
     */
    public void onViewPage(PAGE_VIEW_NAME screenNameRes, String parameter) {

        // A null screen is ignored silently, leaving mLastScreenName and Firebase untouched.
        if (screenNameRes == null) {
            return;
        }

        // With a parameter the resource is used as a format string, so a template such as "%1$s"
        // takes the parameter. Without one the raw string is used and no formatting happens.
        mLastScreenName = (parameter == null) ? mContext.getString(screenNameRes.getTextResId())
                : mContext.getString(screenNameRes.getTextResId(), parameter);

        // Fresh bundle per call, so no key carries over from one page view to the next.
        Bundle bundle = new Bundle();
        if (mLastScreenName != null)
            bundle.putString(ACTION_EVENT, mLastScreenName);
        // Every page view uses the same event name, taken from EVENT_NAME.PAGE. Screens are told
        // apart only by the bundle value.
        mFirebaseAnalytics.logEvent(mContext.getString(EVENT_NAME.PAGE.getCategoryTextResId()), bundle);
        Log.d("DevTracker", "onViewPage screenName =" + mLastScreenName);
    }

    /**
     * Convenience form that resolves the screen string without formatting.
     */
    public void onViewPage(PAGE_VIEW_NAME screenNameRes) {
        onViewPage(screenNameRes, null);
    }

    /**
     * Passing a bare null to the varargs overload makes labelParams itself null, not an array
     * holding null, so the label is resolved without formatting.
     */
    public void onEvent(EVENT_NAME name) {
        onEvent(name, null);
    }

    /**
     * Builds the label from the event's label resource and any format arguments, then passes it on
     * with the category and action strings. Example: onEvent(EVENT_NAME_1, "a", "b") formats the
     * label with "a" as the first argument and "b" as the second. A null name returns before any
     * lookup.
     */
    public void onEvent(EVENT_NAME name, String... labelParams) {

        if (name == null) {
            return;
        }

        String firstLabel;

        // The String array goes to getString as its Object varargs array, so each element becomes
        // one format argument in order. An empty array also takes this branch, giving getString no
        // arguments.
        if (labelParams != null) {
            firstLabel = mContext.getString(name.getLabelTextResId(), labelParams);
        } else {
            firstLabel = mContext.getString(name.getLabelTextResId());
        }

        // Resolves category and action here too, so an invalid resource id still throws even
        // though the receiving overload does nothing with the strings.
        onEvent(mContext.getString(name.getCategoryTextResId()), mContext.getString(name.getActionTextResId()), firstLabel, NO_VALUE);
    }

    // No-op: these events are not sent anywhere.
    private void onEvent(String category, String action, String optLabel, int value) {
    }

    /**
     * Five-argument form used by onEventConversion(name, isConversion); like the four-argument
     * form, it has an empty body.
     */
    private void onEvent(String category, String action, String optLabel, int value, boolean isNonInteraction) {

    }

    /**
     * Resolves the three strings and passes the conversion's own value. There is no null check, so
     * a null name throws NullPointerException on the first getter call.
     */
    public void onEventConversion(EVENT_CONVERSION_NAME name) {
        onEvent(mContext.getString(name.getCategoryTextResId()), mContext.getString(name.getActionTextResId()),
                mContext.getString(name.getLabelTextResId()), name.getValue());
    }

    /**
     * isConversion is passed in the isNonInteraction position of the five-argument overload.
     */
    public void onEventConversion(EVENT_CONVERSION_NAME name, boolean isConversion) {
        onEvent(mContext.getString(name.getCategoryTextResId()), mContext.getString(name.getActionTextResId()),
                mContext.getString(name.getLabelTextResId()), name.getValue(), isConversion);
    }

    /**
     * Chooses between formatted and plain page text, based on viewPage. Example:
     * onEventFirebase(MOVIE, SCREEN_MOVIE, "x") logs the MOVIE category event with the fb_action
     * key set to the fb_empty template formatted with "x". With PAGE_1, "x" is dropped.
     */
    public void onEventFirebase(EVENT_NAME eventName, PAGE_VIEW_NAME viewPage, String parameter) {
        // viewPage is dereferenced without a check, so a null viewPage throws here. A null
        // eventName throws in the lookups that follow.
        if (viewPage.isValidParameter1()) {
            onEventFireBase(eventName, mContext.getString(eventName.getActionTextResId()), mContext.getString(viewPage.getTextResId(), parameter));
        } else {
            // Screens that don't accept a parameter lose it here; the two-argument form resolves
            // the plain string.
            onEventFirebase(eventName, viewPage);
        }
    }

    /**
     * The event's action string becomes the bundle key and the unformatted page text becomes its
     * value.
     */
    public void onEventFirebase(EVENT_NAME eventName, PAGE_VIEW_NAME viewPage) {
        onEventFireBase(eventName, mContext.getString(eventName.getActionTextResId()), mContext.getString(viewPage.getTextResId()));
    }

    /**
     * Differs from the public methods only by the capital B. It logs one event named by the
     * category string, with a bundle holding exactly one key/value pair.
     */
    private void onEventFireBase(EVENT_NAME eventName, String parameterName, String parameterValue) {
        String action = mContext.getString(eventName.getCategoryTextResId());
        Bundle bundle = new Bundle();
        // Each call gets a new bundle, so the event carries only this one parameter.
        bundle.putString(parameterName, parameterValue);
        Log.d("DevTracker", "onTrackNewEvent : action category " + action + " , parameterValue : " + parameterValue);
        // Uses the static instance from initialize; called earlier, this line throws
        // NullPointerException after the bundle has been built.
        mFirebaseAnalytics.logEvent(action, bundle);
    }

    /**
     * Maps each tab constant to a label string resource id, returned by getLabel.
     */
    public enum EVENT_TAB {

        TAB_97(R.string.text_tracking_fb_movie_report),
        TAB_98(R.string.text_tracking_fb_movie_camera),
        TAB_99(R.string.text_tracking_fb_movie_super_live),
        ;

        private int mLabel;

        /**
         * Stores the resource id as given; resolving it to text is left to the caller.
         */
        private EVENT_TAB(int label) {
            mLabel = label;
        }

        public int getLabel() {
            return mLabel;
        }
    }
}
