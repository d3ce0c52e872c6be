/*
 * Mutable box for one boolean, read through the public field or getFlag.
 */
package app.health;

public class FlagHolder {
    public boolean flag;
    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
    public boolean getFlag() {
        return this.flag;
    }
}
