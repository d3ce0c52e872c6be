package fora;

import com.norvato.bluetoothtool.Enum.ForaGlobalVariable;

/**
 * One half of a Fora serial number; command tells which half.
 */
public class ForaSerialNumberEvent {
    public ForaSerialNumberEvent(String serialNumber, ForaGlobalVariable command) {
        this.serialNumber = serialNumber;
        this.command = command;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public ForaGlobalVariable getCommand() {
        return command;
    }

    private final String serialNumber;
    private final ForaGlobalVariable command;
}
