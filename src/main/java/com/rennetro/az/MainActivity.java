package com.rennetro.az;

import com.facebook.react.ReactActivity;

/**
 * The app's React Native activity. RNPhotoPicker.activeApp brings it to the front, and a tapped
 * notification from showNotification opens it.
 */
public class MainActivity extends ReactActivity {
}
