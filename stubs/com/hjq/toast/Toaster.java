// Stand-in for the Toaster library (com.hjq.toast), which no registry serves: shows each toast as
// an android.widget.Toast of the running application, on the main thread.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Unlike the Toaster library, which throws until Toaster.init is given the application, this stub
 * needs no init and finds the running application by reflection.
 */
public final class Toaster {
    private static Integer gravity;

    private Toaster() {
    }

    /** Applies to every later toast. */
    public static void setGravity(int newGravity) {
        gravity = newGravity;
    }

    public static void show(ToastParams params) {
        Application application = currentApplication();
        Integer toastGravity = gravity;
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast toast;
            if (params.style == null) {
                toast = Toast.makeText(application, params.text, params.duration);
            } else {
                toast = new Toast(application);
                toast.setView(params.style.createView(application, params.text));
                toast.setDuration(params.duration);
            }
            if (toastGravity != null) {
                toast.setGravity(toastGravity, 0, 0);
            }
            toast.show();
        });
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
