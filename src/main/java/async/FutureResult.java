/*
 * Wraps a Future so callers can poll isDone or block in awaitResult. A task failure is rethrown as
 * a GdxRuntimeException carrying the task's own cause, and an interrupted wait returns null.
 */
package async;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import com.badlogic.gdx.utils.GdxRuntimeException;

public class FutureResult<T> {
    private final Future<T> future;

    FutureResult(Future<T> future) {
        this.future = future;
    }

    public T awaitResult() {
        try {
            return future.get();
        } catch (InterruptedException e) {
            return null;
        } catch (ExecutionException e) {
            throw new GdxRuntimeException(e.getCause());
        }
    }

    public boolean isDone() {
        return future.isDone();
    }
}
