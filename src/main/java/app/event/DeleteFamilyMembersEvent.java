/*
 * Stores the constructor's boolean argument in the public success field.
 */
package app.event;

public class DeleteFamilyMembersEvent {

    public boolean success;

    public DeleteFamilyMembersEvent(boolean flag) {
        this.success = flag;
    }

}
