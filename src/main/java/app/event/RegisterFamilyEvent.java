/*
 * Carries a boolean flag and, optionally, a name and number string, all public.
 */
package app.event;

public class RegisterFamilyEvent {
    public boolean flag;
    public String name;
    public String number;

    /**
     * Leaves both name and number null, so readers must check them before use.
     */
    public RegisterFamilyEvent(boolean flag) {
        this.flag = flag;
    }

    public RegisterFamilyEvent(boolean flag, String name, String number) {
        this.flag = flag;
        this.name = name;
        this.number = number;
    }
}
