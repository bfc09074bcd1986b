// Stand-in for Facebook share (needs the Facebook app or site): show starts a share screen for a result, and that result comes back through CallbackManager.onActivityResult.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    public static final int REQUEST_CODE = 0xFACE;

    public enum Mode { AUTOMATIC }

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The manager must be this stub's CallbackManager.Registry or the cast throws, whereas the
     * real dialog accepts any CallbackManager.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        ((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, this::onResult);
    }

    /**
     * The real dialog opens Facebook's own share screen, but this stub starts an activity for
     * ACTION_SHARE carrying only the mode and the link or photo count. If that start throws, the
     * stub reports a non-OK, non-canceled result, which reaches onError.
     */
    public void show(Object content, Mode mode) {
        Intent intent = new Intent(ACTION_SHARE).putExtra("mode", mode.name());
        if (content instanceof ShareLinkContent) {
            intent.putExtra("link", String.valueOf(((ShareLinkContent) content).getContentUrl()));
        } else if (content instanceof SharePhotoContent) {
            intent.putExtra("photoCount", ((SharePhotoContent) content).getPhotos().size());
        }
        Log.i("Facebook", "share " + intent.getExtras());
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                activity.startActivityForResult(intent, REQUEST_CODE);
            } catch (Exception e) {
                Log.w("Facebook", "share screen did not start: " + e);
                onResult(Activity.RESULT_FIRST_USER, new Intent().putExtra("error", String.valueOf(e)));
            }
        });
    }

    private void onResult(int resultCode, Intent data) {
        if (callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            String error = data == null ? null : data.getStringExtra("error");
            callback.onError(new FacebookException(error == null ? "share failed, result " + resultCode : error));
        }
    }
}
