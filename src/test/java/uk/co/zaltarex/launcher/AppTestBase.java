package uk.co.zaltarex.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's classes open their databases under Environment.getDataDirectory(), Robolectric's
 * context under a new folder per test: the first is linked to the second before any provider
 * starts.
 */
public abstract class AppTestBase {

	protected Context context;

	@Before
	public void linkDataFolder() throws Exception {
		context = RuntimeEnvironment.getApplication();
		Path link = new File(Environment.getDataDirectory(), "data/uk.co.zaltarex.launcher").toPath();
		Files.createDirectories(link.getParent());
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, context.getDataDir().toPath());
		context.getDatabasePath("x").getParentFile().mkdirs();
	}

	/** Starts the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets loaders and tasks finish on their threads while the main looper runs their results. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}
}
