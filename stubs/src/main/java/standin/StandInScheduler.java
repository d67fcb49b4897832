/*
 * Stand-in for the Paper/Spigot server: the scheduler. Sync tasks run on the main thread when the
 * server ticks; async tasks run on one worker thread.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Counts ticks; each sync task waits for the tick it is due on, timers then come back every period. */
public class StandInScheduler implements BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger();
    /** Tasks added from any thread wait here until the next tick takes them in. */
    private final Queue<Task> added = new ConcurrentLinkedQueue<>();
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Stand-in async worker");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin plugin;
        final Runnable body;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(Plugin plugin, Runnable body, long due, long period) {
            this.plugin = plugin; this.body = body; this.due = due; this.period = period;
        }

        @Override public void cancel() { cancelled = true; }
    }

    private BukkitTask schedule(Plugin plugin, Runnable body, long delay, long period) {
        Task task = new Task(plugin, body, currentTick + Math.max(1, delay), period);
        added.add(task);
        return task;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1); }

    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable body) {
        Task task = new Task(plugin, body, currentTick, -1);
        worker.execute(() -> { if (!task.cancelled) run(task); });
        return task;
    }

    /** One server tick: every task due by now runs, in the order it was scheduled. */
    public void tick() {
        currentTick++;
        for (Task task; (task = added.poll()) != null; ) tasks.add(task);
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled) { tasks.remove(task); continue; }
            if (task.due > currentTick) continue;
            run(task);
            if (task.period > 0) task.due = currentTick + task.period; else tasks.remove(task);
        }
    }

    private void run(Task task) {
        try {
            task.body.run();
        } catch (RuntimeException e) {
            task.plugin.getLogger().log(Level.WARNING, "Task #" + task.id + " for " + task.plugin.getName() + " threw", e);
        }
    }

    /** The host stops a disabled plug-in's tasks. */
    public void cancelTasks(Plugin plugin) {
        for (Task task : added) if (task.plugin == plugin) task.cancel();
        for (Task task : tasks) if (task.plugin == plugin) task.cancel();
    }

    /** The number of sync tasks still scheduled for the plug-in. */
    public long pendingTasks(Plugin plugin) {
        return tasks.stream().filter(t -> t.plugin == plugin && !t.cancelled).count()
            + added.stream().filter(t -> t.plugin == plugin && !t.cancelled).count();
    }

    /** Lets queued async tasks finish, then stops the worker. */
    public void shutdown() {
        worker.shutdown();
        try { worker.awaitTermination(5, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }
}
