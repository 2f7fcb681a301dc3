package com.raltevik.crt.ext.obb;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's expansion downloader service, named in the manifest; the library's service does the
 * work.
 */
public class ObbDownloaderService extends DownloaderService {
}
