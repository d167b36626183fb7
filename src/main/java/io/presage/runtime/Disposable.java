package io.presage.runtime;

/**
 * Something whose resources can be released.
 */
public interface Disposable<T> {

	/**
	 * Releases held resources; the registry calls this on each registered object.
	 */
	void dispose();
}
