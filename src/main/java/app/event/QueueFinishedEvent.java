/*
 * Holds the result of one queue job: whether it succeeded, its QueueType, an optional payload and
 * whether the request itself succeeded. Both five-argument constructors chain to the four-argument
 * one and each adds one field, so a constructor never sets both monitorMsg and skipped.
 */
package app.event;

import com.galvonex.phr.connection.queue.QueueType;

/**
 * Posted by every finished job. requestSuccess false with success true sends JobQueueManager to
 * the failure handler unless skipped is set.
 */
public class QueueFinishedEvent {
    public boolean success;
    public QueueType queueType;
    public Object data;
    public boolean requestSuccess;
    /**
     * Stays false unless the constructor taking skipped is used.
     */
    public boolean skipped;
    /**
     * Stays null unless the constructor taking monitorMsg is used.
     */
    public String monitorMsg;

    public QueueFinishedEvent(boolean success, QueueType queueType, Object data, boolean requestSuccess) {
        this.success = success;
        this.queueType = queueType;
        this.data = data;
        this.requestSuccess = requestSuccess;
    }

    public QueueFinishedEvent(boolean success, QueueType queueType, Object data, boolean requestSuccess, String monitorMsg) {
        this(success, queueType, data, requestSuccess);
        this.monitorMsg = monitorMsg;
    }

    public QueueFinishedEvent(boolean success, QueueType queueType, Object data, boolean requestSuccess, boolean skipped) {
        this(success, queueType, data, requestSuccess);
        this.skipped = skipped;
    }
}
