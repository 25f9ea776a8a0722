/*
 * Base queue item holding an instruction string and three flags, all false by default. Its onSend
 * and onRespond hooks do nothing and return false. Subclasses set the flags in their constructors
 * and override the hooks.
 */
package io.zaltelor.zaltelor.model.send_queue_requests;

public class SendQueueItem {
    protected String instruction;
    protected boolean waitForResponse = false;
    protected boolean blockSendQueueWhileWaitForResponse = false;
    protected boolean stillWaitingForMoreResponses = false;
    /**
     * Returning true claims a reply message; the default claims none.
     */
    public boolean onRespond(String message){
        return false;
    };

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public boolean isWaitForResponse() {
        return waitForResponse;
    }

    public void setWaitForResponse(boolean waitForResponse) {
        this.waitForResponse = waitForResponse;
    }

    public boolean isBlockSendQueueWhileWaitForResponse() {
        return blockSendQueueWhileWaitForResponse;
    }

    public void setBlockSendQueueWhileWaitForResponse(boolean blockSendQueueWhileWaitForResponse) {
        this.blockSendQueueWhileWaitForResponse = blockSendQueueWhileWaitForResponse;
    }

    /**
     * Empty, so subclasses calling super.onSend() gain nothing from it.
     */
    public void onSend() {

    }

    public boolean isStillWaitingForMoreResponses() {
        return stillWaitingForMoreResponses;
    }

    public void setStillWaitingForMoreResponses(boolean stillWaitingForMoreResponses) {
        this.stillWaitingForMoreResponses = stillWaitingForMoreResponses;
    }
}
