/*
 * Resolves process names into application labels on a background thread. Callers queue AppRequest
 * entries in pending, and the loop removes one at a time under the fair semaphore. It maps each
 * process name to a package, queries PackageManager by name and then by uid, and caches the result
 * under the original process name. A request that hits a PackageManager error is dropped after
 * removal.
 */
package io.presage.runtime;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.DeadObjectException;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

public final class AppInfoLoader extends Thread {
	private static AppInfoLoader instance = null;

	private PackageManager packageManager = null;
	private Resources resources = null;
	private ActivityManager activityManager = null;

	public Drawable defaultIcon = null;

	private boolean running = true;

	public final ConcurrentHashMap<String, AppInfo> cache =
		new ConcurrentHashMap<String, AppInfo>();

	public final Semaphore lock = new Semaphore(1, true);

	public final LinkedList<AppRequest> pending =
		new LinkedList<AppRequest>();

	public final class AppInfo {
		public String label;
		public Drawable icon;
	}

	public final class AppRequest {
		public int uid;
		public String origin;
		public String processName;

		public AppRequest(final int uid, final String origin,
				final String processName) {
			this.uid = uid;
			this.origin = origin;
			this.processName = processName;
		}
	}

	/**
	 * Creates and starts the single loader thread on the first call. Later calls return that
	 * instance and ignore their context, so the first context's PackageManager is used throughout.
	 */
	public static AppInfoLoader getInstance(final Context context) {
		if (instance != null) {
			return instance;
		}

		instance = new AppInfoLoader();
		instance.packageManager = context.getPackageManager();
		instance.resources = context.getResources();
		instance.activityManager = (ActivityManager)
			context.getSystemService(Context.ACTIVITY_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)
			context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		instance.start();

		return instance;
	}

	/**
	 * Sleeps 500 ms only when a pass handled nothing, so a backlog drains without pauses.
	 */
	public final void run() {
		while (running) {
			boolean processed = processNextRequest();
			if (!processed) {
				try {
					sleep(500);
				} catch (InterruptedException ignored) {
				}
			}
		}
	}

	private boolean processNextRequest() {
		if (pending.isEmpty()) {
			return false;
		}

		try {
			lock.acquire();
		} catch (InterruptedException e) {
			return false;
		}

		AppRequest req = pending.remove();
		lock.release();

		String packageName;
		// A process name such as "pkg.name:worker" is cut to "pkg.name", the part before the first
		// colon.
		if (req.processName.contains(":")) {
			packageName =
				req.processName.substring(0, req.processName.indexOf(":"));
		} else {
			packageName = req.processName;
		}
		// System processes whose name has no dot and does not contain "osmcore" are attributed to
		// the "android" package.
		if (req.origin.contains("system") &&
				req.processName.contains("system") &&
				!req.processName.contains(".") &&
				!req.processName.contains("osmcore")) {
			packageName = "android";
		}

		PackageInfo pkgInfo = null;
		try {
			pkgInfo = packageManager.getPackageInfo(packageName, 0);
		} catch (Exception e) {
			if (e instanceof DeadObjectException) {
				return false;
			}
		}

		// For positive uids only, falls back to the packages sharing the uid and keeps the first
		// name that resolves; setting i to the length ends the loop. A NameNotFoundException moves
		// on to the next name, while any other error abandons the request.
		if (pkgInfo == null && req.uid > 0) {
			String packages[] = null;

			try {
				packages = packageManager.getPackagesForUid(req.uid);
			} catch (Exception e) {
				if (e instanceof DeadObjectException) {
					return false;
				}
			}

			if (packages != null) {
				for (int i = 0; i < packages.length; i++) {
					if (packages[i] != null) {
						try {
							pkgInfo =
								packageManager.getPackageInfo(packages[i], 0);
							i = packages.length;
						} catch (PackageManager.NameNotFoundException ignored) {
						} catch (Exception e) {
							return false;
						}
					}
				}
			}
		}

		final AppInfo info = new AppInfo();

		if (pkgInfo != null) {
			try {
				info.label = pkgInfo.applicationInfo.loadLabel(packageManager)
					.toString();
			} catch (Exception e) {
				return false;
			}
		} else {
			// Without package info, the label is the derived package name and the icon is
			// defaultIcon.
			info.label = packageName;
			info.icon = defaultIcon;
		}

		cache.put(req.processName, info);

		return true;
	}
}
