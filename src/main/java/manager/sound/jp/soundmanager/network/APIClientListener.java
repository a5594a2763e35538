/*
 * Callback pair through which APIClient returns raw response text or an error message.
 */
package manager.sound.jp.soundmanager.network;

public interface APIClientListener {
	void onSuccess(Object responObj);

	void onError(String message);
}
