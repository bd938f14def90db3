// Stand-in for libGDX's Android backend (com.badlogic.gdx.backends.android.AndroidApplication).
// The real backend needs EGL, which Robolectric lacks, so this Activity hands the ApplicationListener
// to libGDX's real desktop backend, Lwjgl3Application, on a thread of its own, as Android's GL thread
// would run it; the game renders in a real window. Lifecycle calls reach the listener on that thread.
// Gdx.app.getPreferences hands out the app's SharedPreferences, as the Android backend does.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3FileHandle;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

public class AndroidApplication extends Activity {
	/** The graphics view: a plain SurfaceView, since the game draws into the desktop window. */
	public final class Graphics {
		private View view;

		public View getView() {
			if (view == null) view = new SurfaceView(AndroidApplication.this);
			return view;
		}
	}

	public final Graphics graphics = new Graphics();
	/** The main-thread handler; the app sets it in onCreate, as libGDX's backend does. */
	protected android.os.Handler handler;
	protected Thread gameThread;
	private volatile Lwjgl3Application application;
	private ApplicationListener listener;
	private boolean paused;

	public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
		this.listener = listener;
		Lwjgl3ApplicationConfiguration desktop = new Lwjgl3ApplicationConfiguration();
		desktop.setTitle(config.title);
		desktop.setWindowedMode(config.width, config.height);
		desktop.setBackBufferConfig(config.r, config.g, config.b, config.a, 16, 0, 0);
		desktop.setIdleFPS(60);
		gameThread = new Thread(() -> {
			try {
				application = new Lwjgl3Application(listener, desktop) {
					// The game runs as on Android, so it reports that type.
					@Override
					public ApplicationType getType() {
						return ApplicationType.Android;
					}

					// As on Android, internal files are the app's assets (the folder that -Dliner.assets
					// names, src/main/assets by default) and local files sit in the app's files dir.
					@Override
					protected Files createFiles() {
						return new AppFiles(new File(System.getProperty("liner.assets", "src/main/assets")), getFilesDir());
					}

					// As on Android, the game's preferences are the app's SharedPreferences.
					@Override
					public com.badlogic.gdx.Preferences getPreferences(String name) {
						return new AndroidPreferences(getSharedPreferences(name, MODE_PRIVATE));
					}
				};
			} catch (Throwable t) {
				android.util.Log.e("AndroidApplication", "game loop ended", t);
			}
		}, "GLThread");
		gameThread.setDaemon(true);
		gameThread.start();
	}

	/** libGDX's desktop files, with internal and local paths resolved as the Android backend resolves them. */
	static final class AppFiles implements Files {
		private final Lwjgl3Files desktop = new Lwjgl3Files();
		private final File assets, local;

		AppFiles(File assets, File local) {
			this.assets = assets;
			this.local = local;
		}

		@Override
		public FileHandle getFileHandle(String path, FileType type) {
			if (type == FileType.Internal) return internal(path);
			if (type == FileType.Local) return local(path);
			return desktop.getFileHandle(path, type);
		}

		@Override public FileHandle classpath(String path) { return desktop.classpath(path); }
		@Override public FileHandle internal(String path) { return new Lwjgl3FileHandle(new File(path).isAbsolute() ? new File(path) : new File(assets, path), FileType.Internal); }
		@Override public FileHandle external(String path) { return desktop.external(path); }
		@Override public FileHandle absolute(String path) { return desktop.absolute(path); }
		@Override public FileHandle local(String path) { return new Lwjgl3FileHandle(new File(path).isAbsolute() ? new File(path) : new File(local, path), FileType.Absolute); }
		@Override public String getExternalStoragePath() { return desktop.getExternalStoragePath(); }
		@Override public boolean isExternalStorageAvailable() { return true; }
		@Override public String getLocalStoragePath() { return local.getPath() + File.separator; }
		@Override public boolean isLocalStorageAvailable() { return true; }
	}

	public android.os.Handler getHandler() {
		return handler;
	}

	/** Runs on the game thread, as libGDX's Application.postRunnable does. */
	public void postRunnable(Runnable runnable) {
		if (Gdx.app != null) Gdx.app.postRunnable(runnable);
	}

	/** As libGDX's Android backend does, the activity's pause and resume reach the game on its thread. */
	@Override
	protected void onPause() {
		if (Gdx.app != null && listener != null) {
			paused = true;
			Gdx.app.postRunnable(listener::pause);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (paused && Gdx.app != null) {
			paused = false;
			Gdx.app.postRunnable(listener::resume);
		}
	}

	@Override
	protected void onDestroy() {
		if (Gdx.app != null) Gdx.app.exit();
		super.onDestroy();
	}
}
