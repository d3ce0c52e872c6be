/*
 * The constructor sets four public fields once: two separate flags, a message text and the family
 * id.
 */
package event;

/**
 * Result of REGISTER_CHT_FAMILY_MEMBERS with the new family id.
 */
public class FamilyRandoEvent {
    public boolean success;
    public boolean executeResult;
    public String message;
    public String familyId;

    public FamilyRandoEvent(boolean success, boolean executeResult, String message, String familyId) {
        this.success = success;
        this.executeResult = executeResult;
        this.message = message;
        this.familyId = familyId;
    }
}
