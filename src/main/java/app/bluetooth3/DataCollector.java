package app.bluetooth3;

import android.content.Context;
import android.util.Log;

import com.norvato.bluetoothtool.Enum.ConnectType;
import com.norvato.bluetoothtool.Enum.ForaGlobalVariable;
import cht.app.tlbluetooth.bluetooth.omron.OmronBluetooth;

import glucose.GlucoseClient;

import app.bluetooth4.DorroNexClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import bluetooth.ConnectTypeWrapper;
import bluetooth.MeasurementReport;
import bluetooth.OperationResult;

import fora.ForaDataEvent;
import fora.ForaStorageCountEvent;
import fora.ForaTimeDataEvent;

import omron.OmronDataEvent;
import omron.OmronFinishEvent;

import holder.NoDataEvent;
import holder.TextHolder;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

/**
 * Reads stored measurements from one device, keeps those newer than lastGetTime, sorts them newest
 * first and publishes them as a MeasurementReport. The FORA_* types are read record by record: a
 * count, then for each index a time request followed by a result request.
 */
public class DataCollector {

    private static final String logTag="m";

    private boolean doAlready; // 宣告 doAlready，表示裝置是否已完成設定
    private final ConnectType cType; // 宣告 connectType，表示使用的裝置類型（例如 FORA、OMRON、GATT 等）
    private final String addr; // 宣告 addr，儲存藍牙裝置的 MAC 位址
    private final ArrayList<String> data; // 宣告 data，用來儲存裝置收集到的資料
    /**
     * The pattern yields 19 characters (4+1+2+1+2+1+2+1+2+1+2), which is why every record is cut
     * with substring(0,19) before parsing.
     */
    private final SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN); // 宣告 SimpleDateFormat 用來進行日期與時間字串的轉換
    private OmronBluetooth oCollector; // 宣告 oCollector，Omron 裝置的 Bluetooth 操作物件
    private GlucoseClient gCollector; // 宣告 gCollector，GLM 裝置的 Bluetooth 操作物件
    private DorroNexClient fCollector; // 宣告 fCollector，FORA 裝置的 Bluetooth 操作物件

    /**
     * This is also the fallback base. If lastGetTime cannot be parsed, calendar keeps its value,
     * which in the first session is the construction time, so only records after construction are
     * kept.
     */
    private final Calendar calendar =Calendar.getInstance(); // 宣告 calendar，作為篩選資料的基準時間

    private int expectCount; // 宣告 expectCount，預期收到的資料筆數（用於追蹤是否全部收到）
    private int receivedCount; // 宣告 receivedCount，已接收到的資料筆數

    private String lastGetTime; // 宣告 lastGetTime，儲存上次取得資料的時間，只保留比它晚的資料

    private Timer getTimesTimer; // 宣告 getTimesTimer，定時器，用於在沒有回應時重新發送取得時間的請求
    private final int getTimesDefaultCount = 2; // 宣告 getTimesDefaultCount 常數，重試前倒數的預設秒數
    private int getTimesCount = getTimesDefaultCount; // 宣告 getTimesCount，初始為 getTimesDefaultCount，用於倒數至下一次重試
    private int resultIndex; // 最近一次請求結果的索引，用於略過已計入索引的重複回覆
    private boolean connectStarted; // 是否已開始連線

    public DataCollector(Context context, String addr, ConnectType connectType){ // 定義 DataCollector 類別的建構子

        EventBus.getDefault().register(this); // 使用 EventBus 註冊目前物件，使其能接收事件

        this.addr = addr; // 將傳入的裝置位址 addr 儲存至類別變數

        this.cType = connectType; // 將傳入的連線類型 connectType 儲存至類別變數

        doAlready = false; // 初始化 doAlready 為 false，表示裝置尚未完成初始化設定

        data = new ArrayList<>(); // 建立一個空的 ArrayList，用來儲存接收到的資料項目

        switch (cType){ // 根據連線類型 cType，初始化對應的裝置 client 實例

            case FORA_BPM: // 若為 FORA BPM
            case FORA_D40: // 若為 FORA D40
            case FORA_HTM: // 若為 FORA HTM
            case FORA_GD40: // 若為 FORA GD40
            case FORA_TD8255: // 若為 FORA TD8255
            case FORA_MD6: // 若為 FORA MD6
                fCollector = new DorroNexClient(context, connectType); // 初始化 FORA client，並傳入 context 和 connectType
                break; // 結束此 case

            case GATT_GLM: // 若為血糖機（GATT 協定）
                gCollector = new GlucoseClient(context, connectType); // 初始化 GLM client
                break; // 結束此 case

            case OMRON_BCM: // 若為 OMRON 體重計
            case GATT_BPM: // 若為 OMRON 血壓計（GATT 協定）
                oCollector = new OmronBluetooth(context, connectType); // 初始化 OMRON client
                break; // 結束此 case
        }
    }
    private boolean after(String strDate){ // 定義一個 private 方法 after，參數為時間字串 strDate，判斷該時間是否比基準時間晚

        Calendar c1 = Calendar.getInstance(); // 建立一個新的 Calendar 物件 c1，用來儲存轉換後的日期時間

        try { // 開始嘗試處理日期解析
            Date d1 = dateFormat.parse(strDate); // 將傳入的字串 strDate 轉換為 Date 物件
            // If parsing fails, c1 keeps the current time, so the record is kept whenever the base
            // time is earlier than now.
            c1.setTime(Objects.requireNonNull(d1)); // 將 c1 的時間設為 d1（轉換後的時間）
        } catch (ParseException e) { // 若日期轉換失敗（字串格式錯誤），捕捉例外
            e.printStackTrace(); // 顯示錯誤資訊
        }

        int result; // 宣告一個整數 result，用來儲存比較的結果

        result = calendar.compareTo(c1); // 比較基準時間 calendar 與 c1 的先後順序

        // The check is strictly later, so a record stamped exactly at lastGetTime is dropped and
        // the record the previous read ended on is not reported twice.
        return result < 0; // 若 result 小於 0，表示 strDate 比基準時間晚，回傳 true，否則回傳 false
    }

    private void startDevice(){ // 定義一個 private 方法 startDevice，用來根據不同的裝置類型來初始化並連接裝置

        switch (cType){ // 根據 cType 的值來選擇對應的裝置類型

            case FORA_BPM: // 如果是 FORA BPM
            case FORA_D40: // 如果是 FORA D40 型號
            case FORA_GD40: // 如果是 FORA GD40 型號
            case FORA_HTM: // 如果是 FORA HTM 型號
            case FORA_TD8255: // 如果是 FORA TD8255 型號
            case FORA_MD6: // 如果是 FORA MD6 型號

                // The collector was chosen in the constructor from cType, and types without a case
                // start nothing.
                if (fCollector != null){ // 檢查 fCollector 是否已初始化
                    if (!fCollector.initialize()){    // 嘗試初始化 FORA Bluetooth 連接
                        Log.e(logTag,"Fail!!!"); // 如果初始化失敗，顯示錯誤訊息
                        return;
                    }

                    fCollector.connect(addr);    // 嘗試連接到 FORA 裝置
                }
                break;

            case GATT_GLM: // 如果是血糖機（GATT 協議）
                if (gCollector !=null) { // 檢查 gCollector 是否已初始化

                    if (!gCollector.initialize()) {    // 嘗試初始化 GLM Bluetooth 連接
                        Log.e(logTag,"Fail!!!"); // 如果初始化失敗，顯示錯誤訊息
                        return;
                    }

                    gCollector.connect(addr);    // 嘗試連接到 GLM 裝置
                }
                break;

            case OMRON_BCM: // 如果是 OMRON 體重計
            case GATT_BPM: // 如果是 OMRON 血壓計（透過 GATT 協定）

                if (oCollector !=null) { // 檢查 oCollector 是否已初始化

                    if (!oCollector.initialize()) {    // 嘗試初始化 OMRON Bluetooth 連接
                        Log.e(logTag,"Fail!!!"); // 如果初始化失敗，顯示錯誤訊息
                        return;
                    }

                    oCollector.connect(addr);    // 嘗試連接到 OMRON 裝置
                }
                break;
        }
        connectStarted = true;
    }

    private void resetAndRestartFora(){ // 定義一個 private 方法 resetAndRestartFora，用來重設 receivedCount 並重新啟用 Fora 裝置過程

        // receivedCount is reset before the status request, since the count event that follows
        // starts the index sequence at receivedCount, that is, at index 0.
        receivedCount=0; // 將 receivedCount 設定為 0，重設接收計數器，準備接收新資料

        try { // 開始嘗試執行以下代碼

            fCollector.enableAndRequestStatus(); // 呼叫 fCollector，啟用通知並發送狀態請求

        } catch (Exception e) { // 若發生例外，則捕捉例外
            e.printStackTrace(); // 顯示例外訊息，方便除錯
        }

    }

    private void retryForaRead(){ // 定義一個 private 方法 retryForaRead，延遲後對 Fora 裝置執行 turnOffDevice

        try { // 開始嘗試執行以下代碼
            Thread.sleep(500); // 暫停當前執行緒 500 毫秒（0.5秒）
        } catch (InterruptedException e) { // 若執行緒被中斷，則捕捉例外
            e.printStackTrace(); // 顯示例外訊息，方便除錯
        }

        fCollector.turnOffDevice(); // 在延遲後，呼叫 fCollector 的方法關閉裝置
    }
    private void restartGlm(){ // 定義一個 private 方法 restartGlm，用來重新啟用 GLM 裝置的通知功能

        try { // 開始嘗試執行以下代碼

            gCollector.enableNotifications(); // 呼叫 gCollector 的方法來啟用通知功能

        } catch (Exception e) { // 若發生例外，則捕捉例外
            e.printStackTrace(); // 顯示例外訊息，方便除錯

        }
    }
    private void restartOmron(){ // 定義一個 private 方法 restartOmron，用來重新啟用 OMRON 裝置的身體成分通知功能

        try { // 開始嘗試執行以下代碼

            oCollector.enableBodyCompositionNotifications(); // 呼叫 oCollector 的方法來啟用身體成分通知功能

        } catch (Exception e) { // 若發生例外，則捕捉例外
            e.printStackTrace(); // 顯示例外訊息，方便除錯
        }
    }
    private void restartGattBpm(){ // 定義一個 private 方法 restartGattBpm，用來重新啟用 GATT BPM（血壓計）裝置的通知功能

        try { // 開始嘗試執行以下代碼

            oCollector.enableBloodPressureNotifications(); // 呼叫 oCollector 的方法來啟用血壓通知功能

        } catch (Exception e) { // 若發生例外，則捕捉例外
            e.printStackTrace(); // 顯示例外訊息，方便除錯
        }
    }


    @Subscribe // 表示這是一個事件訂閱方法
    public void DeviceAlreadySettingNotification(ConnectTypeWrapper connectType) { // 當藍牙裝置設置好後觸發的方法

        // This is set before the 1000 ms pause, and startForaRead and startForaTimeSync check it
        // from other threads.
        doAlready = true; // 設定 doAlready 為 true，表示已經連接到裝置

        try {
            Thread.sleep(1000); // 暫停當前執行緒 1 秒
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Date dateGet;
        try { // 開始嘗試執行日期解析邏輯
            // 如果 lastGetTime 為 null，表示沒有最後同步時間，則使用預設的最早時間
            if (lastGetTime == null) {
                // Year 1 lies before any device timestamp, so with no lastGetTime every parsable
                // record passes after().
                dateGet = dateFormat.parse("0001-01-01 00:00:00"); // 使用 dateFormat 解析預設時間（長度為 19 字元）
            } else {
                // 如果 lastGetTime 不為 null，則將其解析為 Date 對象
                dateGet = dateFormat.parse(lastGetTime);
            }
            // 將解析後的時間設置為 Calendar 類別
            calendar.setTime(dateGet);
        } catch (Exception e) { // 捕捉解析錯誤或其他例外狀況
            e.printStackTrace(); // 顯示錯誤訊息，方便除錯
        }

        // Records from an earlier session are cleared before any request so they are not reported
        // again, which also makes the zero-count report an empty list.
        data.clear(); // 清空 data 數據，準備接收新的資料

        switch (connectType.getConnectType()) { // 根據裝置連接類型來執行相應的操作

            case FORA_BPM: // 如果是 FORA BPM
            case FORA_D40: // 如果是 FORA D40 型號
            case FORA_GD40: // 如果是 FORA GD40 型號
            case FORA_TD8255: // 如果是 FORA TD8255 型號
            case FORA_MD6: // 如果是 FORA MD6 型號
            case FORA_HTM: // 如果是 FORA HTM 型號
                // Each type enables its notifications on its own thread after the pause. OMRON_BCM
                // and GATT_BPM share oCollector but enable different notifications.
                new Thread(() -> resetAndRestartFora()).start(); // 使用新執行緒來重設並重新啟用 Fora 裝置
                break; // 結束當前 case 區塊

            case GATT_GLM: // 如果是血糖機（透過 GATT 協議）
                new Thread(() -> restartGlm()).start(); // 使用新執行緒來重新啟用 GLM 裝置
                break; // 結束當前 case 區塊

            case OMRON_BCM: // 如果是 OMRON 體重計
                new Thread(() -> restartOmron()).start(); // 使用新執行緒來重新啟用 OMRON 裝置
                break; // 結束當前 case 區塊

            case GATT_BPM: // 如果是 OMRON 血壓計（透過 GATT 協議）
                new Thread(() -> restartGattBpm()).start(); // 使用新執行緒來重新啟用 GATT BPM 裝置
                break; // 結束當前 case 區塊
        }
    }


    @Subscribe // 表示這是一個事件訂閱方法
    public void isBluetoothConnectNotification(OperationResult b) { // 當藍牙連接狀態有變更時觸發的方法

        if (!b.isSuccess()) { // 檢查 OperationResult 中是否為失敗狀態
            doAlready = false; // 如果失敗，設置 doAlready 為 false，表示裝置未設置好
        }
    }
    /**
     * Despite the name, this schedules deleteAllMemory on the device after 500 ms, and only when
     * doAlready is true.
     */
    public void startForaTimeSync(){ // 定義一個 public 方法 startForaTimeSync，在 FORA 裝置就緒時延遲後呼叫 deleteAllMemory

        if (cType==ConnectType.FORA_BPM
                ||cType == ConnectType.FORA_HTM
                ||cType == ConnectType.FORA_D40
                ||cType == ConnectType.FORA_GD40
                ||cType == ConnectType.FORA_TD8255
                ||cType == ConnectType.FORA_MD6
        ){ // 如果當前使用的裝置是 FORA 類型

            if (fCollector!=null && doAlready) {    // 檢查 fCollector 是否已初始化並且 doAlready 為 true，表示裝置已連接

                new Thread(() -> waitThenStartForaTime()).start(); // 使用新執行緒來執行 waitThenStartForaTime

            }else { // 如果裝置未連接

                Log.i(logTag,"not Already"); // 顯示日誌訊息，表示裝置尚未連接
            }
        }else { // 如果不是 FORA 類型裝置

            Log.i(logTag,"Connect Type doesn't Fora type"); // 顯示日誌訊息，表示連接類型不是 FORA 類型
        }
    }
    public void startForaRead(){ // 定義一個 public 方法 startForaRead，在 FORA 裝置就緒時延遲後呼叫 turnOffDevice

        if (cType==ConnectType.FORA_BPM
                ||cType == ConnectType.FORA_HTM
                ||cType == ConnectType.FORA_D40
                ||cType == ConnectType.FORA_GD40
                ||cType == ConnectType.FORA_TD8255
                ||cType == ConnectType.FORA_MD6
        ){ // 如果當前使用的裝置是 FORA 類型

            if (fCollector!=null && doAlready) {    // 檢查 fCollector 是否已初始化並且 doAlready 為 true，表示裝置已連接

                new Thread(() -> retryForaRead()).start(); // 使用新執行緒來執行 retryForaRead

            }else { // 如果裝置未連接

                Log.i(logTag,"not Already"); // 顯示日誌訊息，表示裝置尚未連接
            }
        }
        else { // 如果不是 FORA 類型裝置

            Log.i(logTag,"Connect Type doesn't Fora type"); // 顯示日誌訊息，表示連接類型不是 FORA 類型
        }
    }

    public void startWithLastTime(String lastTime){ // 定義 startWithLastTime 方法，接收上次同步時間字串作為參數

        // The value is only stored here. It becomes the filter base when the settings notification
        // arrives, and it must follow the dateFormat pattern or the fallback base applies.
        lastGetTime = lastTime; // 將傳入的時間字串 lastTime 設為上次取得資料的時間
        startDevice(); // 呼叫方法，開始啟動裝置並開始取得新的資料
    }

    private void waitThenStartForaTime(){ // 定義 waitThenStartForaTime 方法，延遲後呼叫 Fora 裝置的 deleteAllMemory
        try {
            Thread.sleep(500); // 暫停執行緒 500 毫秒（即 0.5 秒）
        } catch (InterruptedException e) { // 若執行緒中斷，捕捉例外
            e.printStackTrace(); // 列印錯誤訊息
        }
        fCollector.deleteAllMemory(); // 刪除 Fora 裝置的所有記憶體資料
    }

    private class RequestThread extends Thread{ // 定義內部類別 RequestThread，繼承 Thread 類別

        int index; // 宣告 index 變數，代表目前要請求的資料索引
        ForaGlobalVariable command; // 宣告 command 變數，代表要執行的指令類型

        public RequestThread(int index,ForaGlobalVariable command){ // 定義建構子，接收資料索引與指令類型
            this.index = index; // 將傳入的索引儲存至物件屬性
            this.command = command; // 將傳入的指令類型儲存至物件屬性
        }

        @Override
        public void run() { // 覆寫 run 方法，執行緒開始執行時會自動呼叫此方法
            super.run(); // 呼叫父類別的 run 方法

            // fCollector is null after disconnect(), so a request thread that starts late does
            // nothing.
            if (fCollector !=null){ // 確認 fCollector 是否已初始化

                switch (command){ // 根據指令類型執行對應動作

                    case doGetTime: // 若指令為讀取時間
                        fCollector.requestStorageRecord(index); // 請求裝置儲存紀錄中指定索引的時間
                        break; // 結束此分支

                    case doGetResult: // 若指令為讀取結果
                        fCollector.requestRecordByIndex(index); // 請求指定索引的資料記錄
                        break; // 結束此分支
                }}
        }
    }

    @Subscribe // 這是一個 EventBus 的訂閱方法註解，表示這個方法會訂閱 ForaTimeDataEvent 類型的事件。
    public void onForaTimeDataNotification(ForaTimeDataEvent timeDataEvent){ // 定義一個訂閱方法 onForaTimeDataNotification，它會處理 ForaTimeDataEvent 事件。

        try {
            // 嘗試執行這部分代碼，可能會拋出 InterruptedException 異常

            Thread.sleep(100); // 暫停當前執行緒 100 毫秒

            // Each time event is answered with the result request for the same index. The 100 ms
            // pause runs on the delivering thread.
            resultIndex = receivedCount;
            new RequestThread(receivedCount, ForaGlobalVariable.doGetResult).start();
            // 建立新的 RequestThread 執行緒，並傳入 receivedCount 和 doGetResult 常數，請求該筆資料

        } catch (InterruptedException e) {
            // 如果在暫停過程中發生異常，則捕捉並列印錯誤堆疊追蹤

            e.printStackTrace(); // 列印錯誤堆疊追蹤，方便除錯

        }

    }

    /**
     * expectCount drives the FORA read loop. A count of 0 publishes the list, emptied in
     * DeviceAlreadySettingNotification, at once. Otherwise index receivedCount is requested, and a
     * watchdog ticks every 1000 ms counting getTimesCount down from 2. About 2 s without a data
     * event re-sends the time request for the same index.
     */
    @Subscribe
    // 這行註解表示該方法是一個 EventBus 的訂閱者，會處理 ForaStorageCountEvent 事件

    public void onForaStorageNumberOfDataNotification(ForaStorageCountEvent countEvent){
        // 當接收到 ForaStorageCountEvent 事件時執行此方法

        expectCount = countEvent.getCount();
        // 取得事件中的資料筆數，並存入 expectCount 變數中

        if (expectCount != 0){
            // 如果資料筆數不為 0，則進行後續處理

            getTimesTimer = new Timer(true);
            // 建立一個計時器，參數 true 表示為守護執行緒（daemon thread）

            getTimesTimer.schedule(new TimerTask() {
                // 設定定時任務，每秒執行一次

                @Override
                public void run() {
                    // 任務執行內容
                    getTimesCount--;
                    // 每次執行將計數器遞減

                    if (getTimesCount == 0) {
                        // 當計數器為 0 時，進行下一步動作

                        Log.i(logTag, "retry to call doGetTime");
                        // 印出重試呼叫 doGetTime 的日誌

                        new RequestThread(receivedCount, ForaGlobalVariable.doGetTime).start();
                        // 啟動執行緒，請求 doGetTime 指令

                        getTimesCount = getTimesDefaultCount;
                        // 將計數器重設為預設值，準備下一次重試
                    }
                }
            }, 1000, 1000);
            // 任務首次延遲 1000 毫秒後執行，之後每 1000 毫秒執行一次

            new RequestThread(receivedCount, ForaGlobalVariable.doGetTime).start();
            // 首次請求 doGetTime 指令
        } else {
            // 如果資料筆數為 0，則直接透過 EventBus 發送資料報告事件

            EventBus.getDefault().post(new MeasurementReport(data, cType));
            // 發送包含資料與資料類型的 MeasurementReport 事件
        }
    }


    @Subscribe // 這行註解指示 EventBus Subscriber，表示此方法將訂閱 ForaDataEvent 類型的事件。
    public void onForaDataNotification(ForaDataEvent dataEvent){ // 當 ForaDataEvent 事件被觸發時，此方法會被呼叫
        // 參數 dataEvent 包含要處理的資料
        Log.i(logTag, dataEvent.getData());
        if (resultIndex < receivedCount) // 此索引已計入，略過重複回覆
            return;
        // The first 19 characters must be a timestamp in the dateFormat pattern, and a shorter
        // string throws here. A record is kept only if it is newer than the base and isValid()
        // holds. A second reply for an index already counted is ignored as a repeat.
        if (after(dataEvent.getData().substring(0,19)) && dataEvent.isValid())
            data.add(dataEvent.getData());
        // Every record is counted whether it is kept or not, so expectCount is compared with
        // records read, not records kept. For example, with 5 stored and 2 older than lastGetTime,
        // the report holds 3 and the loop ends after 5 events.
        receivedCount++;
        // Each data event restarts the two-tick countdown, so the watchdog fires only after two
        // silent seconds.
        getTimesCount = getTimesDefaultCount;

        if (receivedCount == expectCount){ // 如果目前已接收的資料數量等於預期的接收資料數量
            // 則開始進行後續操作

            fCollector.syncClock(); // 呼叫 syncClock 方法來同步裝置時鐘

            getTimesTimer.purge(); // 清除計時器中已取消的排程任務
            getTimesTimer.cancel(); // 停止計時器，防止繼續執行排程任務
            sortByTime(data); // 根據時間對資料進行排序

            // 透過 EventBus 發送事件資料，通知其他訂閱者資料已經收集完成並排序完畢
            EventBus.getDefault().post(new MeasurementReport(data,cType));

            Log.i(logTag,"onGetDataNotification: Over"); // 在日誌中記錄此時資料處理完成的訊息
        }else{ // 如果接收到的資料數量不等於預期的数量，則進行下一步操作
            try {
                // 如果還沒收集完資料，會暫停執行緒 100 毫秒，然後繼續執行下面的代碼

                Thread.sleep(100); // 暫停執行緒 100 毫秒
                // The next index is receivedCount after the increment, so requests cover 0 to
                // expectCount-1 in order.
                new RequestThread(receivedCount, ForaGlobalVariable.doGetTime).start(); // 建立一個新的執行緒來處理下一筆資料，並啟動該執行緒
            } catch (InterruptedException e) { // 如果在暫停執行緒期間發生中斷，捕捉此例外
                e.printStackTrace(); // 顯示錯誤堆疊資訊
            }
        }
    }

    @Subscribe // 這行註解表示這個方法將訂閱 OmronDataEvent 事件。
    public void onOmronDataNotification(OmronDataEvent dataEvent){ // 當收到 OmronDataEvent 事件時，這個方法會被呼叫

        // OmronDataEvent and TextHolder records are de-duplicated by exact string match,
        // unlike ForaDataEvent records.
        if (after(dataEvent.getData().substring(0,19)) && !data.contains(dataEvent.getData())) // 如果資料的時間符合條件並且資料尚未存在於 list 中，則將資料加入到 list 中
            data.add(dataEvent.getData());

    }


    @Subscribe // 這行註解表示這個方法將訂閱 OmronFinishEvent 事件。
    public void onOmronFinishNotification(OmronFinishEvent finishEvent){ // 當 Omron 裝置資料傳輸完成時，會收到 OmronFinishEvent 事件

        Log.i(logTag,"Omron Data over"); // 在日誌中記錄「Omron Data over」的訊息
        sortByTime(data); // 呼叫 sortByTime 方法來依照時間排序資料

        EventBus.getDefault().post(new MeasurementReport(data,cType)); // 發送包含排序資料的事件，通知其他訂閱者資料已準備好
    }

    @Subscribe // 這行註解表示這個方法將訂閱 TextHolder 事件。
    public void onRocheDataNotification(TextHolder dataEvent){ // 當收到 TextHolder 事件時，這個方法會被呼叫

        Log.i(logTag,dataEvent.getValue()); // 在日誌中記錄資料的內容
        if (after(dataEvent.getValue().substring(0,19)) && !data.contains(dataEvent.getValue())) // 如果資料的時間符合條件並且資料尚未存在於 data list 中，則將資料加入到 data list 中
            data.add(dataEvent.getValue());

    }

    @Subscribe // 這行註解表示這個方法將訂閱 NoDataEvent 事件。
    public void onRocheFinishNotification(NoDataEvent finishEvent){ // 當 Roche 裝置資料傳輸完成時，會收到 NoDataEvent 事件

        Log.i(logTag,"Roche Data transmit over"); // 在日誌中記錄「Roche Data transmit over」的訊息
        sortByTime(data); // 呼叫 sortByTime 方法來依照時間排序資料

        EventBus.getDefault().post(new MeasurementReport(data,cType)); // 發送包含排序資料的事件，通知其他訂閱者資料已準備好
    }

    private void sortByTime(ArrayList<String> data){ // 這個方法會根據資料中的時間進行排序（新到舊）

        Collections.sort(data, this::compareTimes); // 使用 Collections 類來排序資料，compareTimes 是一個比較方法
    }

    private int compareTimes(String data1,String data2){ // 這是一個比較兩個時間字串的方法

        data1 = data1.substring(0,19); // 只保留時間字串的前 19 個字符來進行比較
        data2 = data2.substring(0,19);

        Date d1 ;
        Date d2 ;
        try {
            d1 = dateFormat.parse(data1); // 將時間字串解析為 Date 物件
            d2 = dateFormat.parse(data2);

            if (d1.before(d2)) // 如果第一個時間比第二個時間早
                return 1; // 返回 1，表示第一個時間應該排在後面

            // The order is newest first. A later d1 returns -1 and is placed before d2, so records
            // stamped 10:00 and 09:00 sort as 10:00, 09:00.
            return d1.equals(d2) ? 0 : -1; // 如果兩個時間相等，返回 0；否則返回 -1，第一個時間排在前面

        } catch (ParseException e) { // 如果在時間解析過程中發生錯誤，則捕獲例外
            e.printStackTrace(); // 輸出錯誤堆疊信息
        }

        // An unparsable pair compares as 1, the same answer as "d1 is earlier".
        return 1; // 如果解析失敗，默認返回 1
    }

    public void disconnect(){ // 這個方法負責斷開與設備的連接
        EventBus.getDefault().unregister(this); // 取消註冊 EventBus 訂閱，解除與 EventBus 的關聯
        if (getTimesTimer != null) {
            getTimesTimer.cancel();
        }

        // Collectors are disconnected when doAlready is true or a connection was started. If
        // neither holds, only the event registration is released.
        if (doAlready || connectStarted) { // 如果設備已經設定好或已開始連線，則執行斷開操作
            switch (cType) { // 根據不同的設備類型來執行相應的斷開操作
                case FORA_BPM: // 當設備是 FORA BPM 類型時
                case FORA_D40: // 當設備是 FORA D40 類型時
                case FORA_GD40: // 當設備是 FORA GD40 類型時
                case FORA_HTM: // 當設備是 FORA HTM 類型時
                case FORA_TD8255: // 當設備是 FORA TD8255 類型時
                case FORA_MD6: // 當設備是 FORA MD6 類型時
                    if (fCollector != null) { // 如果 fCollector 不為 null
                        fCollector.disconnect(); // 呼叫 disconnect() 方法來斷開設備連接
                        fCollector = null; // 清空 fCollector 變數
                    }
                    break;
                case GATT_GLM: // 當設備是 GATT GLM 類型時
                    if (gCollector != null) { // 如果 gCollector 不為 null
                        gCollector.disconnect(); // 呼叫 disconnect() 方法來斷開設備連接
                        gCollector = null; // 清空 gCollector 變數
                    }
                    break;
                case OMRON_BCM: // 當設備是 Omron BCM 類型時
                case GATT_BPM: // 當設備是 Omron BPM 類型時
                    if (oCollector != null) { // 如果 oCollector 不為 null
                        oCollector.disconnect(); // 呼叫 disconnect() 方法來斷開設備連接
                        oCollector = null; // 清空 oCollector 變數
                    }
                    break;
                default:
                    break;
            }
        } else { // 如果設備尚未設定好
            Log.i(logTag,"Bluetooth device doesn't already"); // 在日誌中輸出設備未設定的訊息
        }
    }
}
