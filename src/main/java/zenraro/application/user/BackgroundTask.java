/*
 * Runs compute() on a worker thread that execute() starts, keeps its return value for getResult(),
 * and then queues onFinished() on the Swing event thread, where a subclass can read the result.
 * The constructor creates the thread and parks it in a ThreadHolder, and the worker clears that
 * holder when compute ends.
 */
package zenraro.application.user;

import javax.swing.SwingUtilities;

public abstract class BackgroundTask {

    private Object result;

    private final ThreadHolder threadHolder;

    public final synchronized Object getResult() {
        return this.result;
    }

    public abstract Object compute();

    public void onFinished() {

    }

    public BackgroundTask() {

        final Runnable finish = new Runnable() {

            public final void run() {
                BackgroundTask.this.onFinished();
            }
        };

        final Runnable task = new Runnable() {

            public final void run() {
                try {
                    result = compute();
                } finally {
                    // Runs even when compute throws, so after a run execute() finds no thread and
                    // starts nothing. A throwing compute skips the invokeLater below, so
                    // onFinished is not called.
                    threadHolder.clearThread();
                }

                // notify on the event thread
                SwingUtilities.invokeLater(finish);
            }
        };

        final Thread thread = new Thread(task);

        this.threadHolder = new ThreadHolder(thread);
    }

    /**
     * Execute the task...
     */
    public final void execute() {

        final Thread thread = this.threadHolder.getThread();

        if (thread != null) {
            thread.start();
        }
    }

    private static final class ThreadHolder {

        private Thread thread;

        ThreadHolder(Thread t) {
            this.thread = t;
        }

        final synchronized Thread getThread() {
            return this.thread;
        }

        final synchronized void clearThread() {
            this.thread = null;
        }
    }
}
