package de.syvalio.post.wufi1d;

/**
 * A calculation that runs on an executor.
 */
public interface RunnableCore extends Runnable {
}
