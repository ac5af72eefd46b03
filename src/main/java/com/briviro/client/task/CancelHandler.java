package com.briviro.client.task;

/**
 * Receives the cancel request of a dialog or a running job.
 */
public interface CancelHandler {

	public abstract void setCancelled(boolean cancelled);
}
