/*
 * register keeps a reference to each thread handed to it and drops those that have ended; nothing
 * else reads the list.
 */
package my.alvinex.common.util.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the update engine's worker threads that still run; the caller starts each one.
 */
public class TaskRunner {
    private static final TaskRunner instance = new TaskRunner();
    private final List<Thread> threads = new ArrayList<>();

    public static TaskRunner getInstance() {
        return instance;
    }

    public static synchronized void register(Thread thread) {
        // Runs backwards so that a removal does not shift the indexes still to be checked.
        for (int i = instance.threads.size() - 1; i >= 0; i--) {
            if (!instance.threads.get(i).isAlive()) {
                instance.threads.remove(i);
            }
        }
        instance.threads.add(thread);
    }
}
