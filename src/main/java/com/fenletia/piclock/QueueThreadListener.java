/*
 * Declares one no-argument callback, handleQueueThreadUpdate, for implementers to supply.
 */
package com.fenletia.piclock;

public interface QueueThreadListener {
	
    void handleQueueThreadUpdate();

}
