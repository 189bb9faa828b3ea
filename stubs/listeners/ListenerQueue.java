// Stand-in for the task library's queue of completion listeners.
package listeners;

import java.util.ArrayDeque;

import tasks.ListenerEntry;

public class ListenerQueue extends ArrayDeque<ListenerEntry> {
}
