// Stand-in for the consent SDK's task.
package consent;

import listeners.ListenerQueue;

import tasks.ListenerEntry;

public class ConsentTask {
    public final ListenerQueue listeners = new ListenerQueue();

    /** Completes the task: runs each queued listener on its executor. */
    public void runListeners() {
        for (ListenerEntry entry; (entry = listeners.poll()) != null; ) {
            entry.executor.execute(entry.listener);
        }
    }
}
