// libGDX join: util.RetryScheduler is libGDX's Timer (com.badlogic.gdx.utils.Timer) under another
// name; RetryTask is Timer.Task.
package util;

import com.badlogic.gdx.utils.Timer;

public class RetryScheduler extends Timer {
	public abstract static class RetryTask extends Timer.Task {
	}
}
