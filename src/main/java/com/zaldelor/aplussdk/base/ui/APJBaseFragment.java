/*
 * Acts as the base of the SDK's dialog pages, wrapping each page layout in a shared frame with
 * navigation, bubble and scroll views. A static list of weak references serves as a stack of open
 * pages: onCreate pushes onto it, onDismiss pops the newest entry, back dismisses the top and
 * closeAll dismisses all of them. Clicks share one static 500 ms debounce and are routed to back,
 * close or the subclass's onViewTaped. onStart stretches the dialog window to fill the screen with
 * a transparent background, so the frame can centre itself. Helpers for field checks and
 * account-change answers let subclasses show errors as toasts and close themselves.
 */
package com.zaldelor.aplussdk.base.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.content.res.AppCompatResources;

import com.zaldelor.aplussdk.R;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJCloseType;
import com.zaldelor.aplussdk.base.common.APJInitParam;
import com.zaldelor.aplussdk.base.common.APJSaveType;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.common.VCallback;
import com.zaldelor.aplussdk.base.language.APJLanguageKey;
import com.zaldelor.aplussdk.base.language.APJLanguageUtil;
import com.zaldelor.aplussdk.base.network.wrapper.APJAccountListener;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class APJBaseFragment extends DialogFragment implements View.OnClickListener, APJBubbleView.PasswordHintListener, SendCodeTapListener, DialogInterface.OnDismissListener {

    protected ScrollView base_scroll_view;
    protected int layoutId;

    /**
     * Holds the open pages oldest first, with the newest last; weak references let a page be
     * collected even while it is still listed.
     */
    private static List<WeakReference<APJBaseFragment>> dialogList = new ArrayList<>();
    private RelativeLayout corner_bg;    // 圓角的白框背景
    private RelativeLayout alert_container; // 裝入每個頁面 xml 的 container
    private APJBubbleView bubble_view; // 泡泡視圖
    private APJNavView nav_view;    // 導覽列

    /**
     * Static, so a tap on one page also blocks taps on any other page for the next 500 ms.
     */
    private static long PreTapTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pages created without this argument are never added to the stack, so back and closeAll
        // cannot reach them.
        if (getArguments() != null && getArguments().containsKey("layoutId")) {
            layoutId = getArguments().getInt("layoutId");
            dialogList.add(new WeakReference<>(this));

        } else {
            Log.e("APJSDKLogger", "Error: Fragment argument layoutId is null !");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View background_view = inflater.inflate(R.layout.base_dialog_layout, container);
        corner_bg = background_view.findViewById(R.id.corner_bg);
        alert_container = background_view.findViewById(R.id.alert_container);
        bubble_view = background_view.findViewById(R.id.bubble_view);
        nav_view = background_view.findViewById(R.id.nav_view);
        base_scroll_view = background_view.findViewById(R.id.base_scroll_view);
        nav_view.setNavTapListener(this);   // nagView 設定點擊事件監聽

        // The page layout goes inside alert_container, so each page's views sit within the shared
        // corner frame and scroll view.
        LayoutInflater.from(getContext()).inflate(layoutId, alert_container);
        setCancelable(false);   // 不可點擊 dialog 外部被清除

        makeScrollViewCenter();

        // The hooks run in this order, after the page is inflated, so subclasses can find their
        // views before text and background are set.
        setContentView(background_view);
        refreshLanguage();
        resetBG();

        return background_view;
    }

    private void makeScrollViewCenter() {
        try {
           // For screens under 320 dp wide, the scroll view's height is set to the screen width in
           // pixels.
           if (base_scroll_view != null && APJDeviceUtil.screenWidthDp() < 320 ) {
               ViewGroup.LayoutParams params = base_scroll_view.getLayoutParams();
               params.height = APJDeviceUtil.screenWidthPx();
               base_scroll_view.setLayoutParams(params);
           }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetBG() {
        // 根據黑夜白天模式，設定背景
        if(corner_bg != null && APJDeviceUtil.isDarkMode()) {
            // Only dark mode swaps the background; otherwise the layout's own background stays.
            corner_bg.setBackground(AppCompatResources.getDrawable(getActivity(), R.drawable.black_corner_bg));
        }

        // The 30 dp bottom padding is added only when third-party login is hidden; any exception
        // from the check is printed and the padding is skipped.
        try {
            // 隱藏第三方登入時，調整背景底部
            if(corner_bg != null && APJInitParam.hideThirdPartLogin()) {
                // adjust bottomPadding
                corner_bg.setPadding(0,0,0,APJDeviceUtil.pxFromDp(30));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hooks that subclasses override; the base calls them in onCreateView.
     */
    protected void setContentView(View background_view) {
    }

    protected void refreshLanguage() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is adjusted in onStart, because the dialog and its window only exist after
        // creation.
        if (getDialog() != null && getDialog().getWindow() != null) {
            resetCenterWindow(getDialog().getWindow());
        }
    }

    // 為了 Alert 可以確實置中，將 padding 設為 0，width, height 設為 MATCH_PARENT
    public static void resetCenterWindow(Window window) {
        if(window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();

        // Only landscape sessions get the fullscreen flag and drawing into the short-edge display
        // cutout.
        if (!APJHttp.getSdkParam().isPortrait()) {
            // 設定全螢幕（適用於 Notch 和橫屏對話框）
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Notch
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // With zero dim, a full-screen window, a transparent background and no decor padding, the
        // dialog window covers the whole screen invisibly and the layout does its own centring.
        params.dimAmount = 0f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.windowAnimations = R.style.DialogAnimation;

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(params);

        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setPadding(0, 0, 0, 0);
        }
    }

    // 點擊事件處理
    @Override
    public final void onClick(View view) {
        // 避免連續點擊事件
        if( System.currentTimeMillis() - PreTapTime < 500) return;
        // The time is recorded only for accepted taps; for example, taps at 0, 300 and 600 ms run
        // at 0 and 600 ms only.
        PreTapTime = System.currentTimeMillis();

        int id = view.getId();
        // back_img closes one page, close_img closes all pages, and any other id goes to the
        // subclass.
        if (id == R.id.back_img) {
            dismiss();
        } else if (id == R.id.close_img) {
            closeAll();
        } else {
            onViewTaped(view);
        }
    }

    protected void onViewTaped(View view) {
    }

    // APJBubbleView 收到點擊 id 的點擊事件
    @Override
    public void passwordHintIconTaped(APJInputItem inputItem) {
        bubble_view.showBubbleHint(APJLanguageUtil.getString("please_set_password"), inputItem);
    }

    public void showBackButton() {
        nav_view.showBackButton();
    }

    public void showCloseButton() {
        nav_view.showCloseButton();
    }

    // 監聽事件回傳 fragment 銷毀
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Removes the newest entry, whichever page was dismissed, and does nothing when the stack
        // is empty.
        if(dialogList.size() > 0) {
            dialogList.remove(dialogList.size() - 1);
        }
    }

    // ============ 取得 SendCodeTap 按鈕點擊事件 ============
    @Override
    public void sendCodeTaped() {
    }

    // ============ 欄位檢查與帳號變更的回應 (field checks and the answer of an account change) ============
    /**
     * Shows the error text of this code when bad and returns bad, so checks chained with || stop
     * at the first that fails.
     */
    protected static boolean refuse(boolean bad, int errorCode) {
        // Shows the localized text for the code as a toast only when the check fails.
        if (bad) {
            APJToastDialog.showToast(APJLanguageUtil.getCodeString(errorCode));
        }
        return bad;
    }

    /**
     * A new password typed twice: both well formed, then the same.
     */
    protected static boolean refusePasswords(String password, String passwordAgain) {
        // For example, a malformed first password shows error 3112 and stops there, while two
        // well-formed but different passwords show 3114; true means refused.
        return refuse(!APJStringUtil.isPassword(password) || !APJStringUtil.isPassword(passwordAgain), APJLanguageKey.error_password_3112)
                || refuse(!password.equals(passwordAgain), APJLanguageKey.error_password_not_same_3114);
    }

    /**
     * The answer to an account change made on this page: the user is saved (no dialog closed, no
     * login announced), then saved runs, the page says so and closes; a refusal is shown.
     */
    protected APJAccountListener savedAndClosed(APJSaveType saveType, VCallback saved) {
        // Loading is dismissed on both paths; success closes only this page, not the whole stack.
        return new APJAccountListener() {
            @Override
            public void onSuccess(APJUserModel user) {
                APJLoading.dismissLoading();
                user.saveToLocalAndCallback(saveType, APJCloseType.None, false);
                saved.callback();
                APJToastDialog.showToast(APJLanguageUtil.getString("operate_success"));
                dismiss();
            }

            @Override
            public void onFail(int code, String msg) {
                APJLoading.dismissLoading();
                APJToastDialog.showToast(msg);
            }
        };
    }

    // ============ 主動完全關閉所有 dialog ============
    public static void closeAll() {
        try {
            int listSize = dialogList.size();
            if (listSize > 0) {
                // Walks from newest to oldest, so the top page is closed first; entries already
                // collected are skipped.
                for (int i = listSize - 1; i >= 0; i--) {
                    WeakReference<APJBaseFragment> dialog = dialogList.get(i);
                    if (dialog != null && dialog.get() != null)
                        dialog.get().dismiss();
                }
                // Clearing afterwards leaves the stack empty even if some references were already
                // gone.
                dialogList.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 退出一層
    public static void back() {
        // Dismisses only the top page; its entry leaves the stack through onDismiss.
        int listSize = dialogList.size();
        if(listSize > 0) {
            WeakReference<APJBaseFragment> base = dialogList.get(listSize - 1);
            if (base != null && base.get() != null) {
                base.get().dismiss();
            }
        }
    }

    public void show() {
        try {
            Activity activity = APJDeviceUtil.getActivity();
            if(activity != null) {
                // Shows the page on the current SDK activity's fragment manager, tagged with the
                // concrete class name.
                show(activity.getFragmentManager(), getClass().getName());
            } else {
                APJDeviceUtil.print("Activity show Error: Activity 是空！");
            }
        } catch (Exception e) {
            APJDeviceUtil.print("Activity show Error:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    // 不保存狀態
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // 通知 Activity 重新取得焦點
        try {
            // Once the page is back in front, the activity is told it has focus again, but only
            // while it is neither finishing nor destroyed.
            Activity activity = getActivity();
            if(isActivityNotAlive(activity)) return;
            activity.onWindowFocusChanged(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isActivityNotAlive(Activity activity) {
        // A null activity counts as not alive, so onResume returns before using it.
        if(activity == null ||
                activity.isFinishing() ||
                activity.isDestroyed()) {

            return true;
        }
        return false;
    }

}
