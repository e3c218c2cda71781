/*
 * Subclass whose onCreate runs an empty init_ hook before base startup.
 */
package de.ralbetra.homeserver.android;

public final class Application_ extends Application {

	@Override
	public void onCreate() {
		init_();
		super.onCreate();
	}

	private void init_() {
	}

}
