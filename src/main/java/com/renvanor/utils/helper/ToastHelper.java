package com.renvanor.utils.helper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanor.utils.DisplayUtils;

public class ToastHelper {
    private Toast    mToast;
    private TextView tv;

    private Context mContext;

    public ToastHelper(Context aContext) {
        mContext = aContext;
        // One Toast is reused, so each show replaces the current text instead of queuing another
        // toast.
        mToast = Toast.makeText(aContext, null, Toast.LENGTH_SHORT);
        // A text toast has no view on Android 11 and later when the app targets API 30 or later:
        // the system draws it, and text size and color are left as they are.
        View view = mToast.getView();
        tv = view == null ? null : view.findViewById(android.R.id.message);
    }

    public ToastHelper setTextSize(float size) {
        // Takes pixels and converts them to sp, because setTextSize(float) expects sp.
        if (tv != null) {
            tv.setTextSize(DisplayUtils.px2sp(mContext, size));
        }
        return this;
    }

    public ToastHelper setTextColor(int color) {
        if (tv != null) {
            tv.setTextColor(color);
        }
        return this;
    }

    public void show(int resId) {
        mToast.setText(resId);
        mToast.show();
    }

    public void show(CharSequence text) {
        mToast.setText(text);
        mToast.show();
    }

    public void show(int resId, int duration) {
        mToast.setText(resId);
        // The duration stays set for later show calls that omit it.
        mToast.setDuration(duration);
        mToast.show();
    }

    public void show(CharSequence text, int duration) {
        mToast.setText(text);
        mToast.setDuration(duration);
        mToast.show();
    }


}
