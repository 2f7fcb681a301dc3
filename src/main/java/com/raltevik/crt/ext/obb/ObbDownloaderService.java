package com.raltevik.crt.ext.obb;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Skeleton: to be completed. */
public class ObbDownloaderService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
