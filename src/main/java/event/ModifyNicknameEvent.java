package event;

/**
 * Result of MODIFY_ACCOUNT_NICK_NAME with the nickname the server returned.
 */
public class ModifyNicknameEvent {
    public boolean success;
    public String nickname;

    public ModifyNicknameEvent(boolean success, String nickname) {
        this.success = success;
        this.nickname = nickname;
    }
}
