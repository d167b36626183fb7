/*
 * A process-wide singleton that collects objects to release together. register adds each object
 * once, and dispose calls dispose on those implementing Disposable and then empties the queue, so
 * a repeat dispose does nothing until more objects are registered.
 */
package io.presage.runtime;

import android.content.Context;

import io.presage.network.SdkConfig;

import java.util.concurrent.ConcurrentLinkedQueue;

public class DisposableRegistry implements Disposable<Object> {

	public final static String TAG = "DisposableRegistry";

	private static final DisposableRegistry INSTANCE = new DisposableRegistry();

	private ConcurrentLinkedQueue<Object> disposables = new ConcurrentLinkedQueue<>();

	public static DisposableRegistry getInstance() {
		return INSTANCE;
	}

	private DisposableRegistry() {
	}

	/**
	 * Return true if the sdk is not initialized or if the profile is not
	 * saved.
	 */
	public static boolean isBlocked(Context context) {
		return !PresageSyncUtils.isProfileSaved(context) ||
				!SdkConfig.getInstance().initialized;
	}

	public final synchronized void register(Object disposable) {
		// Duplicates are found with equals; synchronized keeps the check and the add atomic
		// against concurrent registers.
		if (!disposables.contains(disposable)) {
			disposables.add(disposable);
		}
	}

	@Override
	public final synchronized void dispose() {
		if (disposables == null) {
			return;
		}

		for (Object disposable : disposables) {
			if (disposable instanceof Disposable) {
				((Disposable<?>) disposable).dispose();
			}
		}

		if (disposables != null) {
			disposables.clear();
		}
	}
}
