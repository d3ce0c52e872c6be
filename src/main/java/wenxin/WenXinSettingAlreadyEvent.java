package wenxin;

/**
 * Posted when a WenXin wristband has taken its settings.
 */
public class WenXinSettingAlreadyEvent {
    public WenXinSettingAlreadyEvent() {}
}
