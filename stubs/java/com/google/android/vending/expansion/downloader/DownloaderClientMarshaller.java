/*
 * Stand-in for the APK expansion downloader library (not served by any registry): starts the
 * downloader service and links clients to it. The link is in-process, one per application: a
 * client connects to the service running in its application, or waits for it to be created.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	public static final int DOWNLOAD_REQUIRED = 2;

	private static final Map<Context, DownloaderClientMarshaller> _links = new WeakHashMap<Context, DownloaderClientMarshaller>();

	private DownloaderService _service;
	private final List<IDownloaderClient> _clients = new ArrayList<IDownloaderClient>();

	private static DownloaderClientMarshaller _link(Context context) {
		Context application = context.getApplicationContext();
		DownloaderClientMarshaller link = _links.get(application);
		if (link == null) {
			link = new DownloaderClientMarshaller();
			_links.put(application, link);
		}
		return link;
	}

	/**
	 * This downloader has delivered no file (its licence check refuses), so the service is started
	 * and a licence check is required.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		context.startService(new Intent(context, serviceClass));
		return LVL_CHECK_REQUIRED;
	}

	public static void connect(Context context, IDownloaderClient client) {
		DownloaderClientMarshaller link = _link(context);
		link._clients.add(client);
		if (link._service != null) {
			link._service.attach(client);
		}
	}

	public static void disconnect(Context context, IDownloaderClient client) {
		_link(context)._clients.remove(client);
	}

	static List<IDownloaderClient> clients(DownloaderService service) {
		return new ArrayList<IDownloaderClient>(_link(service)._clients);
	}

	static void serviceCreated(DownloaderService service) {
		DownloaderClientMarshaller link = _link(service);
		link._service = service;
		for (IDownloaderClient client : clients(service)) {
			service.attach(client);
		}
	}

	static void serviceDestroyed(DownloaderService service) {
		_link(service)._service = null;
	}
}
