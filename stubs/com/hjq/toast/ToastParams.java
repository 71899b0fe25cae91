// Stand-in for the Toaster library (com.hjq.toast), which no registry serves: what one toast shows.
package com.hjq.toast;

import com.hjq.toast.style.CustomToastStyle;

public class ToastParams {
    public CharSequence text;
    public int duration;
    public CustomToastStyle style;
}
