package app.event;

public class DeleteFamilyMembersEvent {

    /**
     * Its public, non-final flag is the only state it carries.
     */
    public boolean flag;

    public DeleteFamilyMembersEvent(boolean flag) {
        this.flag = flag;
    }

}
