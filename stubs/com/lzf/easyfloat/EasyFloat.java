// Stand-in for the EasyFloat library (com.lzf.easyfloat), which no registry serves: one floating
// window, added to the window manager as an application overlay.
package com.lzf.easyfloat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.utils.AppLifecycle;

/**
 * Keeps a single window in static fields, whereas EasyFloat keeps each window under its tag.
 */
public final class EasyFloat {
    private static View floatView;
    private static OnFloatCallbacks floatCallbacks;

    private EasyFloat() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Removes the window; does nothing when there is none. */
    public static void dismiss() {
        if (floatView == null) {
            return;
        }
        View view = floatView;
        floatView = null;
        AppLifecycle.of(view.getContext()).onForegroundChanged = null;
        view.getContext().getSystemService(WindowManager.class).removeView(view);
        floatCallbacks.dismiss();
    }

    public static final class Builder {
        private final Context context;
        private int layoutId;
        private ShowPattern showPattern;
        private OnFloatCallbacks callbacks;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setShowPattern(ShowPattern showPattern) {
            this.showPattern = showPattern;
            return this;
        }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /**
         * Unlike EasyFloat, which first asks for the overlay permission when a background float
         * lacks it, this adds the view at once and reports a failed add through createdResult.
         */
        public void show() {
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            try {
                context.getSystemService(WindowManager.class).addView(view, params);
            } catch (RuntimeException e) {
                callbacks.createdResult(false, e.getMessage(), null);
                return;
            }
            floatView = view;
            floatCallbacks = callbacks;
            AppLifecycle lifecycle = AppLifecycle.of(context);
            lifecycle.onForegroundChanged = () -> {
                if (showPattern == ShowPattern.BACKGROUND && lifecycle.isForeground()) {
                    view.setVisibility(View.GONE);
                    callbacks.hide(view);
                } else {
                    view.setVisibility(View.VISIBLE);
                    callbacks.show(view);
                }
            };
            lifecycle.onForegroundChanged.run();
            callbacks.createdResult(true, null, view);
        }
    }
}
