/*
 * Shows a full-screen dialog whose web view loads the login page and checks every URL it is about
 * to open. When a URL's scheme, host and path equal the login_redirect.html address derived from
 * the login page address, the query parameters are read, the member token is taken out, and the
 * app logs in and moves to a screen chosen by the result code. A push request passed in through
 * newInstance's arguments changes which screen is opened afterwards. startTrial stores the trial
 * deadline for logins, and getLoginDataFromUrl parses the same redirect URL into a LoginData
 * without opening the dialog or changing screens.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.WebCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.data.LoginData;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.process.ContinuousLoginProcess;
import jp.teldenia.android.namidensetsu.process.GetUserInformationProcess;
import jp.teldenia.android.namidensetsu.push.PushRequestExecutor;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class LoginModalWindowDialogFragment extends DialogFragment {
	/** pushの通知から呼ばれた場合はこちらのタグから内容の取り出しが行われる */
	private static final String ARGS_PUSH_REQUEST_TAG = "ARGS_PUSH_REQUEST_TAG";

	/** PUSH通知からのリクエスト */
	private PushRequestExecutor.PushRequest mPushRequest;

	/**
	 * Web view from the dialog layout; the intercept callback, the back-key listener and the
	 * delayed dismiss all go through this field, so it is set before any of them can run.
	 */
	private WebCustomView mWeb;
	/** 試用版のチェック用タグ */
	private String mCheckTrialTag;


	//---------------------------------------------------------------------------------------------

	/**
	 * このFragmentのインスタンス生成
	 * @param pushRequest プッシュ通知とかでここに来た場合のリクエスト。そうでないならnull
	 * @return このFragmentのインスタンス
	 */
	public static LoginModalWindowDialogFragment newInstance(PushRequestExecutor.PushRequest pushRequest){
		// The push request is stored only when present; onCreateDialog's getSerializable then
		// yields null for a normal login, which selects the normal screen path.
		Bundle args = new Bundle();
		if (pushRequest!=null){
			args.putSerializable(ARGS_PUSH_REQUEST_TAG, pushRequest);
		}

		LoginModalWindowDialogFragment fragment = new LoginModalWindowDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getContext());

		Bundle bundle = this.getArguments();

		// デフォルト値の設定
		mPushRequest = null;
		// Arguments are read each time the dialog is created, so mPushRequest is reset to null
		// first and then refilled from the bundle.
		mCheckTrialTag = OtherUtil.getUniqueString();

		if (bundle != null) {
			mPushRequest = (PushRequestExecutor.PushRequest) bundle.getSerializable(ARGS_PUSH_REQUEST_TAG);
		}

		// Viewのセット
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.login_modal_window_dialog_fragment);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawable(null);

		// The login page address is fetched with the extra argument "debug=false"; the redirect
		// address below is derived from it.
		final String url = DataHolder.getInstance().mGetWebViewAddressData.getWebViewAddress(
				GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.LOGIN,"debug=false");

		final String loginFinishedPath;
		{
			// Rebuilds the login address with the same scheme and authority and every path segment
			// but the last, then appends login_redirect.html, dropping the query. Example:
			// segments [a, b, login] give a/b/login_redirect.html. With no path segments the loop
			// does nothing and only login_redirect.html is appended.
			Uri uri = Uri.parse(url);
			Uri.Builder builder = new Uri.Builder();

			builder.scheme(uri.getScheme());
			builder.authority(uri.getAuthority());
			List<String>pathList = uri.getPathSegments();
			for(int i=0;i<pathList.size()-1;i++){
				builder.appendPath(pathList.get(i));
			}
			builder.appendPath("login_redirect.html");
			loginFinishedPath = builder.build().toString();
		}

		mWeb = ViewUtil.findViewById(dialog,WebCustomView.class,R.id.login_modal_window_web_custom_view);
		mWeb.initializeLogin(null);
		// Called with each URL the web view is about to open; only the redirect address is handled
		// here, and every other URL is returned as ORIGINAL_PROCESS.
		mWeb.setOnUrlInterceptCallback(new WebCustomView.OnUrlInterceptCallback() {
			@Override
			public RESULT onUrlIntercept(String url) {


				// The query is cleared before logging, so parameters such as the member token do
				// not appear in this log line.
				DebugDevelopment.putLog("url: " + Uri.parse(url).buildUpon().clearQuery().build());

				Uri uri = Uri.parse(url);
				Uri.Builder builder = new Uri.Builder();
				// Only scheme, authority and path are compared, so the redirect URL matches
				// whatever query string it carries.
				String tmpPath = builder.scheme(uri.getScheme()).authority(uri.getAuthority()).path(uri.getPath()).build().toString();

				if(loginFinishedPath.equals(tmpPath)) {
					DebugDevelopment.putLog(SharedStringBuilder.get().append("ログイン時url：【").append(tmpPath).append("】").toString());

					String join_status = uri.getQueryParameter(JOIN_STATUS_QUERY);

					String isSuperLiveString = uri.getQueryParameter(IS_SUPER_LIVE_QUERY);
					final String registrationDate = uri.getQueryParameter(REGISTRATION_DATE_QUERY);
					String remind = uri.getQueryParameter(REMIND_QUERY);

					// 未指定の場合は99とする
					if (OtherUtil.isEmptyString(join_status)) {
						join_status = "99";
					}
					// A missing result becomes 99, and a non-numeric one also falls back to 99. 99
					// hits the default branch below, which means no login and the NEWS scene.
					// Example: result=abc gives 99.
					int tmpJoinStatus;
					try {
						tmpJoinStatus = Integer.valueOf(join_status);
					} catch (NumberFormatException e) {
						// 失敗は登録なし扱いとする
						tmpJoinStatus = 99;
					}

					final int joinStatus = tmpJoinStatus;
					// Boolean.valueOf is true only for the text "true" in any letter case, so a
					// missing or other value gives 0.
					final int isSuperLive = (Boolean.valueOf(isSuperLiveString) ? 1 : 0);


					// The login work and screen change are posted to the web view's message queue,
					// so they run on the UI thread after this callback has returned BLANK.
					mWeb.post(new Runnable() {
						@Override
						public void run() {
							boolean isLogin;

							final TransitionManager.SCENE scene;

							// Result codes map to a logged-in flag and a target scene. Codes 0 and
							// 6 go to the tide point search, 1 to my home, 5 and 7 to the
							// subscription purchase screen, and 8 to the app trial. Any other code
							// is treated as not logged in and goes to NEWS.
							switch (joinStatus) {
								case 0:
									isLogin = true;
									scene = TransitionManager.SCENE.TIDE_SEARCH_POINT;
									break;
								case 1:
									isLogin = true;
									scene = TransitionManager.SCENE.MY_HOME;
									break;
								case 5:
									// サブスクリプション購入画面へ遷移
									isLogin = true;
									scene = TransitionManager.SCENE.BUY_SUBSCRIPTION;
									break;
								case 6:
									isLogin = true;
									scene = TransitionManager.SCENE.TIDE_SEARCH_POINT;
									break;

								case 7:
									// サブスクリプション購入画面へ遷移
									isLogin = true;
									scene = TransitionManager.SCENE.BUY_SUBSCRIPTION;
									break;
								case 8:
									isLogin = true;
									scene = TransitionManager.SCENE.APP_TRIAL;
									break;

								default:
									isLogin = false;
									scene = TransitionManager.SCENE.NEWS;
							}
							if (isLogin) {
								String token = "";
								// URLDecoder.decode turns '+' into a space, so when the URL
								// contains '+' anywhere, the token is cut out raw instead of being
								// decoded.
								if (!url.contains("+")) {
									String tokenString = OtherUtil.getEncodedQueryParameter(uri, MEMBER_TOKEN_QUERY);


									try {
										if (!OtherUtil.isEmptyString(tokenString)) {
											token = URLDecoder.decode(tokenString, "UTF-8");
										}
									} catch (UnsupportedEncodingException e) {
										DebugDevelopment.printStackTrace(e);
										TransitionManager.getInstance().logout(TransitionManager.LOGOUT_TYPE.NORMAL);
									}
								} else {
									// "+" を含む場合はデコードせずにURLからそのまま切り出す
									int startIndex = url.indexOf("member_token=") + 13;

									// The 13 skipped characters are the length of "member_token=".
									// The token runs up to the next '&', or to the end of the URL
									// if none follows. Example: "member_token=ab+c&x=1" yields
									// "ab+c".
									int endIndex = url.substring(startIndex, url.length()).indexOf("&");
									if (endIndex < 0) {
										endIndex = url.substring(startIndex, url.length()).length();
									}
									token = url.substring(startIndex, startIndex + endIndex);

								}
								// Login happens only with a non-empty token. A logged-in code with
								// no token skips login and the user information process, but still
								// stores the trial deadline and opens the scene.
								if (!OtherUtil.isEmptyString(token)) {
									// joinStatus 6 の場合は連続ログインのチェック時刻を更新する
									if (joinStatus == 6) {
										ContinuousLoginProcess.setLastCheckingTime(new Date().getTime());
									}

									// ログイン成功
									TransitionManager.getInstance().login(token, joinStatus, isSuperLive);
									GetUserInformationProcess process = new GetUserInformationProcess();
									process.start();
								}
							}

							if(isLogin) {
								// startTrial returns at once when registration_date is empty, so
								// only logins that carry a date change the stored trial deadline.
								startTrial(registrationDate);
							}

							// With a push request, subscription-purchase results show a no-payment
							// notice and open NEWS instead. A not-logged-in result (scene NEWS)
							// opens nothing here. Other results run the push request, and open the
							// scene with a missing-point notice only if the request could not be
							// executed.
							if (mPushRequest != null) {
								// プッシュ通知からの指定の処理
								if (scene == TransitionManager.SCENE.BUY_SUBSCRIPTION) {
									TransitionManager.getInstance().openSmallInformationDialog(getString(R.string.no_registration_of_payment));
									TransitionManager.getInstance().openScene(TransitionManager.SCENE.NEWS, null);
								} else if (scene != TransitionManager.SCENE.NEWS) {
									// プッシュ通知のポイントリクエストの実行
									if (!PushRequestExecutor.execPushRequest(mPushRequest)) {
										// 実行できなかった場合は遷移先を開いてポイント未存在を通知する
										TransitionManager.getInstance().openScene(scene, null);
										TransitionManager.getInstance().openSmallInformationDialog(getString(R.string.point_id_not_exits));
									}
								}
							} else {
								// 通常のログイン処理
								// remind=1 の場合は登録確認画面へ飛ばす
								if (!OtherUtil.isEmptyString(remind) && remind.equals("1")) {
									// Without a push request, remind=1 opens the registration
									// confirmation in place of the scene chosen above.
									TransitionManager.getInstance().openConfirmRegist();
								} else {

									TransitionManager.getInstance().openScene(scene, null);
								}
							}

							// ダイアログを閉じる
							mWeb.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Runs 300 ms after the transitions above were requested, so
									// the dialog closes last.
									dismiss();
								}
							}, 300);
						}
					});
					// Returning BLANK instead of ORIGINAL_PROCESS marks the redirect URL as
					// handled by this callback.
					return WebCustomView.OnUrlInterceptCallback.RESULT.BLANK;
				}

				return RESULT.ORIGINAL_PROCESS;
			}
		});
		// Loading starts only after the intercept callback is in place, so the first redirect is
		// also caught.
		mWeb.loadUrl(url);
		// 閉じるボタンの設定
		View closeButton = ViewUtil.findViewById(dialog, View.class, R.id.login_modal_window_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the key-down of Back is passed to the web view's requestBack, whose result
				// decides whether the key is consumed here. Key-up and other keys return false and
				// keep the dialog's default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					return mWeb.requestBack();
				}
				return false;
			}
		});

		return dialog;
	}

	//--------------------------------------------------------------------------------------------------
	// ログイン処理
	//--------------------------------------------------------------------------------------------------
	// ログイン状態取得
	private static final String JOIN_STATUS_QUERY = "result";
	// 会員トークン
	private static final String MEMBER_TOKEN_QUERY = "member_token";
	/** スーパーライブ */
	private static final String IS_SUPER_LIVE_QUERY = "is_super_live";
	/** 登録日 */
	private static final String REGISTRATION_DATE_QUERY = "registration_date";

	/**
	 * Query parameter whose value "1" sends a normal login to the registration confirmation
	 * screen.
	 */
	private static final String REMIND_QUERY = "remind";

	/**
	 * Opens the first-login dialog when openFirstLogin(false) returns true, otherwise the MY_HOME
	 * scene; 100 is returned on both paths.
	 */
	public static int goMyHome(){
		if (TransitionManager.getInstance().openFirstLogin(false)){
			// 初回ログインダイアログを出す条件化のみ初回ログインダイアログを出す
			return 100;
		}
		TransitionManager.getInstance().openScene(TransitionManager.SCENE.MY_HOME,null);
		return 100;
	}

	/**
	 * Stores the trial deadline in milliseconds under PREF_KEY_TRIAL_LAST and restarts the trial
	 * limit check. The deadline is 23:59:59 on the date that CalendarUtil.getNextDay gives with
	 * argument 9. It is applied to the date parsed by getDateFromGmt9PackedDateString, or to the
	 * current date when parsing returns null. An empty registration date leaves the stored
	 * deadline untouched.
	 */
	public static void startTrial(String registrationDate) {
		if(OtherUtil.isEmptyString(registrationDate)){
			return;
		}
		Date lastTrialDate = null;
		Date regdt = CalendarUtil.getDateFromGmt9PackedDateString(registrationDate);
		if(regdt != null){
			lastTrialDate = CalendarUtil.getDateFromDate(CalendarUtil.getNextDay(regdt,9),23,59,59);
		}
		if(lastTrialDate == null)
			lastTrialDate = CalendarUtil.getDateFromDate(CalendarUtil.getNextDay(new Date(),9), 23, 59, 59);
		if(lastTrialDate != null) {
			// commit() writes the preference synchronously before the trial check is restarted.
			PreferencesManager.getInstance().edit().putLong("PREF_KEY_TRIAL_LAST",lastTrialDate.getTime()).commit();
			// トライアル期限チェックを再開する
			TransitionManager.getInstance().restartTrialLimitCheckProcess();
		}
	}

	/**
	 * Builds the same redirect address as onCreateDialog, but from the login address fetched
	 * without the "debug=false" argument. Callers compare it against scheme, authority and path
	 * only.
	 */
	private static String getRedirectUrl() {
		String url = DataHolder.getInstance().mGetWebViewAddressData.getWebViewAddress(
				GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.LOGIN);
		Uri uri = Uri.parse(url);
		Uri.Builder builder = new Uri.Builder();

		builder.scheme(uri.getScheme());
		builder.authority(uri.getAuthority());
		List<String>pathList = uri.getPathSegments();
		for(int i=0;i<pathList.size()-1;i++){
			builder.appendPath(pathList.get(i));
		}
		builder.appendPath("login_redirect.html");
		return builder.build().toString();
	}

	/** ログイン完了URLからログイン情報とリマインド有無を取り出す。該当しないURLならnull */
	public static Pair<LoginData, Boolean> getLoginDataFromUrl(String url){
		// Repeats the dialog's parsing without logging in or changing screens. It applies the same
		// defaults for result and is_super_live, the same set of logged-in codes (0, 1, 5, 6, 7
		// and 8) and the same two ways of taking the token. The Boolean in the pair is true only
		// for remind=1.
		String redirectUrl = getRedirectUrl();

		Uri uri = Uri.parse(url);
		Uri.Builder builder = new Uri.Builder();
		String tmpPath = builder.scheme(uri.getScheme()).authority(uri.getAuthority()).path(uri.getPath()).build().toString();
		if (redirectUrl.equals(tmpPath)) {
			LoginData loginData = new LoginData();

			DebugDevelopment.putLog(SharedStringBuilder.get().append("ログイン時url：【").append(tmpPath).append("】").toString());

			String join_status = uri.getQueryParameter(JOIN_STATUS_QUERY);

			String isSuperLiveString = uri.getQueryParameter(IS_SUPER_LIVE_QUERY);
			loginData.mRegistrationDate = uri.getQueryParameter(REGISTRATION_DATE_QUERY);
			String remind = uri.getQueryParameter(REMIND_QUERY);
			boolean isRemind = (!OtherUtil.isEmptyString(remind) && remind.equals("1"));

			// 未指定の場合は99とする
			if (OtherUtil.isEmptyString(join_status)) {
				join_status = "99";
			}
			try {
				loginData.mJoinStatus = Integer.valueOf(join_status);
			} catch (NumberFormatException e) {
				// 失敗は登録なし扱いとする
				loginData.mJoinStatus = 99;
			}

			loginData.mIsSuperLive = (Boolean.valueOf(isSuperLiveString) ? 1 : 0);

			boolean isLogin;
			switch (loginData.mJoinStatus) {
				case 0:
				case 1:
				case 5:
				case 6:
				case 7:
				case 8:
					isLogin = true;
					break;

				default:
					isLogin = false;
			}

			// The token stays an empty string, not null, for codes outside the logged-in set or
			// when no token is found.
			loginData.mMemberToken = "";
			if (isLogin) {
				if (!url.contains("+")) {
					String tokenString = OtherUtil.getEncodedQueryParameter(uri, MEMBER_TOKEN_QUERY);
					try {
						if (!OtherUtil.isEmptyString(tokenString)) {
							loginData.mMemberToken = URLDecoder.decode(tokenString, "UTF-8");
						}
					} catch (UnsupportedEncodingException e) {
						DebugDevelopment.printStackTrace(e);
						TransitionManager.getInstance().logout(TransitionManager.LOGOUT_TYPE.NORMAL);
					}
				} else {
					// "+" を含む場合はデコードせずにURLからそのまま切り出す
					int startIndex = url.indexOf("member_token=") + 13;

					int endIndex = url.substring(startIndex, url.length()).indexOf("&");
					if (endIndex < 0) {
						endIndex = url.substring(startIndex, url.length()).length();
					}

					// Same raw slice as in the dialog; '+' survives because URLDecoder is not
					// applied.
					loginData.mMemberToken = url.substring(startIndex, startIndex + endIndex);
				}
			}
			return new Pair<>(loginData, isRemind);
		} else {
			// こちらの場合は指定のURLがログイン画面の戻り値ではないためnull
			return null;
		}
	}
}
