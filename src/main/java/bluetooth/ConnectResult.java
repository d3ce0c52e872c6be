package bluetooth;

import com.norvato.bluetoothtool.Enum.ConnectType;

/**
 * data is split on semicolons into status, detail and message, in that order.
 */
public class ConnectResult {
    public ConnectResult(String data, String name, ConnectType connectType){
        this.data = data;
        this.name = name;
        this.connectType = connectType;
    }

    public ConnectType getConnectType() {
        return connectType;
    }

    /**
     * split keeps trailing empty fields here and in getDetail, so "成功;x;" has three parts and
     * the message is empty.
     */
    public String getMessage(){
        return this.data.split(";", -1)[2];
    }

    public String getName() {
        return name;
    }

    public String getDetail(){
        return this.data.split(";", -1)[1];
    }

    public boolean isSuccess(){
        return this.data.split(";")[0].equals("成功");
    }

    private String data = "";
    private String name = "";
    private ConnectType connectType;
}
