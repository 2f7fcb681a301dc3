package com.raltevik.crt.ext.obb;

import android.app.Activity;

/** Skeleton: to be completed. */
public class ObbDownloaderActivity extends Activity {
}
