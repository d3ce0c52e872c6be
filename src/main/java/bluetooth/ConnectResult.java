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
     * split drops trailing empty fields, so "成功;x;" has only two parts and this throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getMessage(){
        return this.data.split(";")[2];
    }

    public String getName() {
        return name;
    }

    public String getDetail(){
        return this.data.split(";")[1];
    }

    public boolean isSuccess(){
        return this.data.split(";")[0].equals("成功");
    }

    private String data = "";
    private String name = "";
    private ConnectType connectType;
}
