// Stand-in for the consent SDK's task (named after the class it was merged into).
package androidx.emoji2.text;

import listeners.ListenerQueue;

import tasks.ListenerEntry;

public class r_2 {
    public final ListenerQueue c = new ListenerQueue();

    /** Completes the task: runs each queued listener on its executor. */
    public void h() {
        for (ListenerEntry entry; (entry = c.poll()) != null; ) {
            entry.executor.execute(entry.listener);
        }
    }
}
