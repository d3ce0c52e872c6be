package app.bluetooth3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.norvato.bluetoothtool.Enum.ConnectType;
import com.norvato.bluetoothtool.Enum.ForaGlobalVariable;
import cht.app.tlbluetooth.bluetooth.omron.OmronBluetooth;

import java.lang.reflect.Method;

import bluetooth.ConnectResult;
import bluetooth.ConnectTypeWrapper;
import bluetooth.OperationResult;

import app.bluetooth4.DorroNexClient;

import glucose.GlucoseClient;

import fora.ForaSerialNumberEvent;

import omron.OmronFinishEvent;
import omron.OmronSerialNumberEvent;

import holder.NoteHolder;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

/**
 * Each instance registers the bond receiver once, in the constructor, and disconnect() unregisters
 * it. disconnect() can therefore be called only once, because Android throws
 * IllegalArgumentException when unregistering a receiver that is not registered.
 */
public class DeviceConnector {

    private static final String logTag="e";

    boolean pairing=false; // 配對狀態旗標，無法進行配對時設為 false

    private final Context context; // 宣告 context，用於取得藍牙裝置資訊與註冊廣播接收器
    private ConnectType cType; // 宣告 connectType，表示目前使用的連線方式（例如 FORA、OMRON、GATT 等）
    private final BluetoothAdapter bluetoothAdapter; // 宣告 bluetoothAdapter，用於操作藍牙裝置
    private String addr; // 宣告 addr，儲存藍牙裝置的 MAC 地址
    private boolean doAlready; // 宣告 doAlready，表示裝置是否已完成設定
    private String serialBuffer; // 宣告 serialBuffer，暫存 FORA 裝置的序號資料
    private String serialNo; // 宣告 serialNo，儲存裝置的完整序號
    private String connResultString; // 宣告 connResultString，儲存連線結果的顯示訊息
    private DorroNexClient fCollector; // 宣告 fCollector，FORA 裝置的 Bluetooth 操作物件
    private OmronBluetooth oCollector; // 宣告 oCollector，OMRON 裝置的 Bluetooth 操作物件
    private GlucoseClient gCollector; // 宣告 gCollector，GLM 裝置的 Bluetooth 操作物件

    public DeviceConnector(Context context){ // 定義 DeviceConnector 類別的建構子

        this.context =context; // 將傳入的 context 賦值給類別變數，用於註冊廣播接收器與取得藍牙裝置資訊

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // 取得預設的藍牙適配器物件，用於操作藍牙功能（如掃描、連線、配對等）

        IntentFilter filter=new IntentFilter(); // 建立一個 IntentFilter 物件，用於註冊廣播接收器的過濾條件
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED); // 新增一個動作到 filter，表示要監聽「藍牙裝置配對狀態改變」的廣播
        context.registerReceiver(bondReceiver,filter); // 使用 context 註冊 bondReceiver 廣播接收器，並套用 filter，讓它能接收配對狀態改變的廣播訊息

        EventBus.getDefault().register(this); // 註冊 EventBus，讓目前的物件能接收藍牙相關事件（如序號、連線結果等）

    }

    private void bondDevice(String addr){ // 定義一個方法 bondDevice，接收藍牙裝置的 MAC 地址作為參數

        BluetoothDevice mDevice=bluetoothAdapter.getRemoteDevice(addr); // 根據傳入的 MAC 地址，取得對應的 BluetoothDevice 物件（藍牙裝置）

        // When the device name is null no bond is started, so no BOND_BONDED broadcast follows and
        // no ConnectResult is published for this session.
        if (bluetoothAdapter != null && mDevice.getName() != null) {    // 如果藍牙適配器存在且能取得裝置名稱

            mDevice.createBond();      // 對裝置進行配對動作
        }else{
            pairing=false;
        }

    }

    private String getDeviceModel(String serialNo){ // 定義一個方法，根據完整序列號辨識裝置型號
        String DeviceModel; // 宣告 DeviceModel 變數，用來儲存裝置型號名稱

        try{ // 使用 try-catch 防止 substring 出錯，處理不合法字串

            // The three-character prefixes are tried first, then the four-character ones. A null,
            // empty or too-short serial throws inside substring and falls to the catch. A
            // three-character serial that matches no three-character case also fails at
            // substring(0,4).
            switch (serialNo.substring(0,3)){ // 取出序列號前三碼，對應到一種 Roche 裝置型號

                case "960": // 如果開頭是 960，對應 Roche Instant
                    DeviceModel="Roche Instant"; // 指定型號為 Roche Instant
                    break; // 結束當前 case

                case "925": // 如果開頭是 925，對應 Roche Guide
                    DeviceModel="Roche Guide"; // 指定型號為 Roche Guide
                    break; // 結束當前 case

                default: // 若不是 960 或 925，則改以前四碼判斷（FORA 系列）

                    switch (serialNo.substring(0,4)){ // 取出前四碼來判斷 FORA 裝置型號

                        case "3261":  // 如果是 3261，代表 FORA D40b
                            DeviceModel="FORA D40b"; // 指定型號為 FORA D40b
                            break; // 結束當前 case

                        case "4272": // 如果是 4272，代表 FORA GD40
                            DeviceModel="FORA GD40"; // 指定型號為 FORA GD40
                            break; // 結束當前 case

                        case "1261": // 如果是 1261，代表 FORA IR21
                            DeviceModel="FORA IR21"; // 指定型號為 FORA IR21
                            break; // 結束當前 case

                        case "3129": // 如果是 3129，代表 FORA P30 plus
                            DeviceModel="FORA P30 plus"; // 指定型號為 FORA P30 plus
                            break; // 結束當前 case

                        case "1242": // 如果是 1242，代表 FORA IR42
                            DeviceModel="FORA IR42"; // 指定型號為 FORA IR42
                            break; // 結束當前 case

                        case "4172": // 如果是 4172，代表 FORA MD6
                            DeviceModel="FORA MD6"; // 指定型號為 FORA MD6
                            break; // 結束當前 case

                        case "8255": // 如果是 8255，代表 FORA TD8255
                            DeviceModel="FORA TD8255"; // 指定型號為 FORA TD8255
                            break; // 結束當前 case

                        default: // 若都不符合，回傳未知設備
                            DeviceModel="未知設備"; // 設定型號為「未知設備」
                    }
            }
        }catch (Exception e){
            // This is the same label as the unmatched-prefix case, so the caller cannot tell a
            // short or null serial from an unknown one.
            DeviceModel="未知設備";
        }
        return DeviceModel; // 回傳識別到的裝置型號名稱給呼叫端
    }

    private void startConnection(){ // 定義一個方法 startConnection()，根據 cType 啟動不同類型裝置的連線流程

        // cType must be set by connect() first, because a switch on a null enum throws
        // NullPointerException. Types not listed start nothing.
        switch(cType){ // 使用 switch 根據目前的連線類型進行分支判斷

            case FORA_HTM: // 若為 FORA 系列裝置
            case FORA_BPM:
            case FORA_D40:
            case FORA_GD40:
            case FORA_TD8255:
            case FORA_MD6:

                fCollector = new DorroNexClient(context,cType); // 建立 DorroNexClient 實例來處理 FORA 裝置的 Bluetooth 連線與資料收集

                if (!fCollector.initialize()){ // 嘗試初始化 Bluetooth 連線
                    Log.e(logTag,"Fail!!!"); // 如果初始化失敗，記錄錯誤訊息
                    return; // 結束方法，避免後續程式錯誤執行
                }

                fCollector.connect(addr); // 根據 MAC 地址 addr 與裝置進行連線
                break; // 結束此 case

            case OMRON_BCM: // 若為 OMRON 體重計
            case GATT_BPM:// 若為 GATT 協定的血壓機

                oCollector = new OmronBluetooth(context,cType); // 建立 OmronBluetooth 實例來處理 OMRON 裝置的 Bluetooth 連線與資料收集

                if (!oCollector.initialize()){ // 嘗試初始化 Bluetooth 連線
                    Log.e(logTag,"Fail!!!"); // 如果初始化失敗，記錄錯誤訊息
                    return; // 結束方法，避免後續程式錯誤執行
                }

                oCollector.connect(addr); // 根據 MAC 地址 addr 與裝置進行連線
                break; // 結束此 case

            case GATT_GLM: // 若為 GATT 協定的血糖機

                gCollector = new GlucoseClient(context, cType); // 建立 GlucoseClient 實例來處理血糖裝置的 Bluetooth 連線與資料收集

                if (!gCollector.initialize()){ // 嘗試初始化 Bluetooth 連線
                    Log.e(logTag,"Fail!!!"); // 如果初始化失敗，記錄錯誤訊息
                    return; // 結束方法，避免後續程式錯誤執行
                }

                gCollector.connect(addr); // 根據 MAC 地址 addr 與裝置進行連線
                break; // 結束此 case
        }
    }

    private void resetForaDevice(){ // 定義一個方法，用來讓 FORA 裝置重新獲取序列號

        if (fCollector!=null) {    // 如果目前已有 fCollector
            serialBuffer=""; // 將序號暫存重設為空字串，準備接收新的序號片段
            fCollector.enableAndRequestSerial(); // 呼叫 fCollector 的方法來重新啟用並請求裝置序號
        }
    }

    private void stopGlmDevice(){ // 定義一個方法，在血糖裝置設定完成後讀取其第二個特徵
        if (gCollector!=null){        // 如果當前有 gCollector
            gCollector.readSecondCharacteristic(); // 對裝置的第二個特徵進行讀取操作
        }
    }

    private void stopOmronDevice(){ // 定義一個方法，用來在連接 Omron 裝置時啟動通知功能

        if (oCollector!=null){      // 如果當前有 oCollector
            oCollector.enableNotificationsForType(); // 依連線類型啟用通知功能
        }
    }
    private void retryForaRead(){ // 定義一個方法，延遲後對 FORA 裝置執行 turnOffDevice
        try{ // 嘗試執行以下程式碼

            Thread.sleep(500); // 暫停 500 毫秒

        }catch (InterruptedException e){ // 捕捉 InterruptedException 異常，這可能會在執行過程中發生

            e.printStackTrace(); // 如果發生例外，將異常的資訊列印出來（錯誤追蹤）

        }
        DorroNexClient collector = fCollector; // 取得目前的 fCollector
        if (collector != null) {
            collector.turnOffDevice(); // 呼叫 fCollector 的方法來關閉裝置
        }

    }
    private void unregisterBondReceiver(){ // 定義一個方法，用來解除註冊的藍牙配對變更接收器
        context.unregisterReceiver(bondReceiver); // 使用 context 對象來解除先前註冊的 bondReceiver，這樣系統便不會再接收配對變更的廣播訊息
    }

    public void removeBond(String addr){ // 定義一個方法，用來解除指定裝置的配對

        BluetoothDevice mDevice=bluetoothAdapter.getRemoteDevice(addr); // 使用傳入的 addr 獲取遠端裝置（藍牙裝置）

        if (bluetoothAdapter != null && mDevice != null){ // 如果藍牙適配器和裝置存在，繼續執行配對解除流程

            try{ // 嘗試執行反射代碼來解除配對

                // removeBond is not public BluetoothDevice API, so it is looked up by name at
                // runtime. A missing method or a failed call is only printed, and connect() goes
                // on regardless.
                Method method=mDevice.getClass().getMethod("removeBond", (Class[]) null); // 取得 removeBond 方法的 Method 物件

                method.invoke(mDevice, (Object[]) null); // 使用反射調用 removeBond 方法，移除裝置配對

            }catch (Exception e){ // 捕捉所有例外，並打印錯誤訊息
                e.printStackTrace(); // 顯示錯誤堆疊信息
            }

        }
    }


    public void resumeForaConnection(){ // 定義一個方法，在 FORA 裝置設定完成時延遲後關閉裝置

        if (cType==ConnectType.FORA_BPM
                ||cType == ConnectType.FORA_HTM
                ||cType == ConnectType.FORA_D40
                ||cType == ConnectType.FORA_GD40
                ||cType == ConnectType.FORA_TD8255
                ||cType == ConnectType.FORA_MD6
        ){ // 如果當前使用的裝置是 FORA 的某些類型，則執行以下程式

            // doAlready is true only between a settings notification and either a failed
            // OperationResult or the next connect().
            if (fCollector!=null && doAlready) {    // 如果 fCollector 已經存在並且 doAlready 為 true

                // retryForaRead sleeps 500 ms before turnOffDevice, so it runs on a new thread
                // instead of blocking the caller.
                new Thread(() -> retryForaRead()).start();       // 使用新執行緒來執行 retryForaRead

            } else { // 如果沒有 fCollector 或者 doAlready 為 false...
                Log.i(logTag, "not Already"); // 記錄裝置尚未就緒的日誌訊息
            }
        }
        else{ // 如果裝置不是 FORA 類型，則不進行任何操作
            Log.i(logTag, "Connect Type doesn't Fora type"); // 記錄訊息，告知目前的連接類型不是 FORA 類型
        }
    }

    @Subscribe // 註解表示這是一個事件訂閱方法
    public void DeviceAlreadySettingNotification(ConnectTypeWrapper connectType){ // 定義一個方法，處理裝置已經設定好的通知

        // This is set before the pause, so resumeForaConnection can already see the device as
        // ready during the 1000 ms wait.
        doAlready = true; // 設定 doAlready 為 true，表示已經設置好連接

        try { // 嘗試執行以下程式碼塊，捕捉潛在的例外
            // The 1000 ms pause runs on the thread that delivered this notification. Only after it
            // is the per-type work started on its own thread.
            Thread.sleep(1000); // 當前執行緒暫停 1000 毫秒
        }catch (InterruptedException e){ // 捕捉 InterruptedException 異常
            e.printStackTrace(); // 如果發生例外，將錯誤資訊列印出來
        }

        switch (connectType.getConnectType()){ // 根據 connectType 顯示的連接類型做相應操作


            case FORA_HTM: // 如果是 FORA HTM 類型，則執行以下操作
            case FORA_BPM: // 如果是 FORA BPM 類型，則執行以下操作
            case FORA_D40: // 如果是 FORA D40 類型，則執行以下操作
            case FORA_GD40: // 如果是 FORA GD40 類型，則執行以下操作
            case FORA_TD8255: // 如果是 FORA TD8255 類型，則執行以下操作
            case FORA_MD6: // 如果是 FORA MD6 類型，則執行以下操作
                new Thread(() -> resetForaDevice()).start(); // 使用新執行緒來讓 FORA 裝置重新取得序號
                break; // 結束當前 case 區塊

            case GATT_GLM: // 如果是 GATT 血糖計類型，則執行以下操作

                new Thread(() -> stopGlmDevice()).start(); // 使用新執行緒來讀取血糖計裝置的特徵
                break; // 結束當前 case 區塊

            case OMRON_BCM: // 如果是 OMRON 體重計類型，則執行以下操作
            case GATT_BPM: // 如果是 GATT 血壓計類型，則執行以下操作

                new Thread(() -> stopOmronDevice()).start(); // 使用新執行緒來啟用 OMRON 裝置的通知
                break; // 結束當前 case 區塊
        }
    }

    @Subscribe // 表示這是一個事件訂閱方法
    public void isBluetoothConnectNotification(OperationResult result){ // 當藍牙連接狀態有變更時觸發的方法

        if (!result.isSuccess()){ // 若連線失敗
            doAlready = false; // 設置 doAlready 為 false，表示裝置未設置好
        }
    }

    public void connect(String addr,ConnectType channel){ // 定義 connect 方法，參數為裝置位址與連線類型，執行連線流程

        if (fCollector != null) { fCollector.disconnect(); fCollector = null; } // 關閉前一個 FORA 連線
        if (oCollector != null) { oCollector.disconnect(); oCollector = null; } // 關閉前一個 OMRON 連線
        if (gCollector != null) { gCollector.disconnect(); gCollector = null; } // 關閉前一個血糖連線
        this.addr = addr; // 儲存裝置位址到類別的屬性中
        this.cType = channel; // 儲存選擇的連線方式（FORA、OMRON、GATT 等）到類別屬性中
        // These resets keep state from a previous device out of this session. serialNo "" also
        // makes getDeviceModel return "未知設備" if bonding completes before a serial arrives.
        doAlready = false; // 設定 doAlready 為 false，代表尚未完成裝置初始化步驟
        serialNo = ""; // 初始化序號，清空原本儲存的舊序號資訊
        connResultString = ""; // 初始化連線結果字串為空白

        // The result is published only from a bond-state broadcast that reaches BOND_BONDED. An
        // existing bond is removed first so that the bondDevice call made after the serial read
        // can produce that transition again.
        removeBond(addr); // 嘗試移除與該位址裝置之間已存在的配對關係（bond）

        startConnection(); // 呼叫 startConnection 方法來根據 cType 執行對應裝置的實際連線操作
    }

    public void disconnect(){ // 取消事件訂閱與廣播接收器，並斷開目前裝置的連線
        EventBus.getDefault().unregister(this); // 取消註冊 EventBus 訂閱

        unregisterBondReceiver(); // 解除配對狀態廣播接收器

        // cType is null only when connect() was never called. The receiver and the event
        // registration are released either way.
        if (cType != null) { // 已指定連線類型時才進行斷線
            switch (cType) { // 根據不同的設備類型來執行相應的斷開操作
                case FORA_BPM:
                case FORA_D40:
                case FORA_GD40:
                case FORA_HTM:
                case FORA_TD8255:
                case FORA_MD6:
                    if (fCollector != null) { // 如果 fCollector 不為 null
                        fCollector.disconnect(); // 斷開 FORA 裝置連接
                        fCollector = null; // 清空 fCollector 變數
                    }
                    break;
                case GATT_GLM:
                    if (gCollector != null) { // 如果 gCollector 不為 null
                        gCollector.disconnect(); // 斷開血糖裝置連接
                        gCollector = null; // 清空 gCollector 變數
                    }
                    break;
                case GATT_BPM:
                case OMRON_BCM:
                    if (oCollector != null) { // 如果 oCollector 不為 null
                        oCollector.disconnect(); // 斷開 OMRON 裝置連接
                        oCollector = null; // 清空 oCollector 變數
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs one serial-number request away from the thread that delivered the previous event.
     * fCollector must be non-null, because nothing here checks it.
     */
    private class CommandThread extends Thread{ // 定義一個內部類 CommandThread，繼承自 Thread，用來執行藍牙相關指令

        ForaGlobalVariable mCommand; // 宣告一個 ForaGlobalVariable 變數，代表要執行的 FORA 裝置指令

        public CommandThread(ForaGlobalVariable command){ // 定義建構子，接收一個 ForaGlobalVariable 指令作為參數
            this.mCommand = command; // 設定此執行緒的目標指令
        }

        @Override
        public void run() { // 覆寫 run 方法，描述執行緒的實際動作
            super.run(); // 呼叫父類別的 run 方法
            switch (mCommand){ // 根據傳入的指令類型執行對應動作
                case doGetSerialNumber_1:
                    fCollector.requestSerialNumber1(); // 請求第一段序號資訊
                    break;

                case doGetSerialNumber_2:
                    fCollector.requestSerialNumber2(); // 請求第二段序號資訊
                    break;
            }
        }
    }

    @Subscribe // 表示這是一個事件訂閱方法
    public void onForaSerialNumberNotification(ForaSerialNumberEvent serialNumberEvent){ // 定義方法，接收序號事件

        if (serialNumberEvent.getCommand()== ForaGlobalVariable.doGetSerialNumber_1){ // 如果收到的是第一段序號
            // Part 1 is prepended to serialBuffer, which resetForaDevice sets to an empty string.
            // If part 1 arrived while serialBuffer was still null, Java string concatenation would
            // insert the text "null".
            serialBuffer=serialNumberEvent.getSerialNumber() + serialBuffer; // 將第一段序號附加到 serialBuffer 前段

            // Part 2 is requested only after part 1 has been stored, and on a separate thread so
            // the request is not made from inside this handler.
            new CommandThread(ForaGlobalVariable.doGetSerialNumber_2).start(); // 啟動執行緒執行 doGetSerialNumber_2 指令，取得第二段序號

        }else if(serialNumberEvent.getCommand() == ForaGlobalVariable.doGetSerialNumber_2){ // 如果收到的是第二段序號
            // The second part goes in front of the first. With part 1 "AAAA" and part 2 "BBBB",
            // the buffer becomes "AAAA" and then serialNo becomes "BBBBAAAA".
            serialNo = serialBuffer = serialNumberEvent.getSerialNumber() + serialBuffer; // 組合成完整序號並儲存

            // Clock sync and bonding happen only after both serial parts are joined, so the bond
            // broadcast sees the full serialNo.
            fCollector.syncClock(); // 同步裝置內部時鐘

            bondDevice(addr); // 進行裝置配對（bond）

        }


    }

    @Subscribe // 表示這是一個事件訂閱方法
    public void onOmronFinishNotification(OmronFinishEvent event){ // 定義方法，接收 Omron 裝置完成同步事件

        // connResultString is set only when the bond reaches BOND_BONDED, so a finish event that
        // comes before that publishes an empty result string.
        EventBus.getDefault().post(new ConnectResult(connResultString,addr,cType)); // 將連線結果發送給其他訂閱者，包含顯示字串、裝置位址與連線類型

    }


    @Subscribe // 表示這是一個事件訂閱方法
    public void onOmronSerialNumberNotification(OmronSerialNumberEvent event){ // 定義方法，接收 Omron 裝置序號事件

        // OmronSerialNumberEvent and NoteHolder carry the whole serial in one event,
        // so nothing is buffered before bonding.
        serialNo = event.getSerialNumber(); // 將 Omron 裝置回傳的序號儲存到 serialNo

        oCollector.syncCurrentTime(); // 同步目前時間至 Omron 裝置內部

        bondDevice(addr); // 進行裝置配對
    }


    @Subscribe // 表示這是一個事件訂閱方法
    public void onRocheSerialNumberNotification(NoteHolder event){ // 定義方法，接收 Roche 裝置序號事件

        serialNo = event.getNote(); // 儲存從裝置取得的序號

        bondDevice(addr); // 進行裝置配對
    }

    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() { // 建立一個廣播接收器，用來接收藍牙裝置配對狀態變更事件

        @Override
        public void onReceive(Context context, Intent intent) { // 當收到配對相關廣播時會呼叫此方法

            // Bond changes of every device reach this receiver. Only BOND_BONDED of the device
            // at addr leads to any action.
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) { // 若接收到的意圖為「配對狀態變更」

                BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); // 從 intent 中取得藍牙裝置物件

                if (mDevice != null) { // 若成功取得藍牙裝置

                    Log.d(logTag, "device bond state: " + mDevice.getBondState()); // 顯示目前的配對狀態

                    if (mDevice.getBondState() == BluetoothDevice.BOND_BONDED
                            && mDevice.getAddress().equalsIgnoreCase(String.valueOf(addr))) { // 若本次連線的裝置已配對完成

                        // The format is "成功;" + serial + ";" + model. For example, serial
                        // "BBBBAAAA" with an unmatched prefix gives "成功;BBBBAAAA;未知設備". serialNo
                        // is whatever the last serial event stored, or "" if none arrived since
                        // connect().
                        connResultString = "成功;" + serialNo + ";" + getDeviceModel(serialNo); // 設定連線結果字串，包含序號與裝置型號

                        // For OMRON_BCM and GATT_BPM nothing is published here. Their
                        // ConnectResult is sent from onOmronFinishNotification, which reads this
                        // connResultString.
                        if (cType == ConnectType.OMRON_BCM) { // 若連線類型為體重計

                            if (oCollector != null) { // 確保 OmronBluetooth 存在
                                oCollector.enableBodyCompositionNotifications(); // 啟用體重通知功能
                            }

                        } else if (cType == ConnectType.GATT_BPM) { // 若連線類型為血壓計

                            if (oCollector != null) { // 確保 OmronBluetooth 存在
                                oCollector.enableBloodPressureNotifications(); // 啟用血壓通知功能
                            }

                        } else { // 若為其他裝置類型（如 FORA、GATT GLM 等）

                            EventBus.getDefault().post(new ConnectResult(connResultString, addr, cType)); // 發布連線結果事件

                        }

                    }

                } else { // 若無法取得藍牙裝置物件
                    Log.e(logTag, "BluetoothDevice.EXTRA_DEVICE is null"); // 記錄錯誤訊息
                }
            }
        }
    };

}
