// Stand-in for the task library's completion listener with its executor.
package tasks;

import java.util.concurrent.Executor;

public class ListenerEntry {
    public final Executor executor;
    public final Runnable listener;

    public ListenerEntry(Executor executor, Runnable listener) {
        this.executor = executor;
        this.listener = listener;
    }
}
