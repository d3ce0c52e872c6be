/*
 * Builds health-record XML as plain strings for three record kinds: a body-composition measurement
 * set, a screening analysis report, and a temperature-plus-pulse measurement. Each static method
 * first reduces the caller's date string to its digits and dots. It then appends a fixed sequence
 * of elements to a StringBuilder, inserting each argument between its tags exactly as passed. The
 * methods share no state and need no call order. The two measurement builders emit the same header
 * block before their readings.
 */
package app.health;

/**
 * Declared abstract, so it cannot be instantiated; all of its members are static and are called
 * through the class name.
 */
public abstract class HealthXmlBuilder {

    /**
     * All twelve arguments are text, so the caller formats numbers beforehand. A null argument is
     * written as the literal text "null", because StringBuilder.append does that for null strings.
     */
    public static String buildMeasurementXml(String docNo, String sn, String recordId, String docDateStr,
            String weight, String height, String bodyFat, String muscle, String visfat,
            String bmi, String bodyAge, String bmr) {

        // Keeps only digits and dots, for example "10:20:30.5" becomes "102030.5". A null
        // docDateStr throws NullPointerException here, before any XML is built.
        String docDate = docDateStr.replaceAll("[^0-9.]", "");

        StringBuilder xml = new StringBuilder();
        xml.append("<生理量測資料>");
        // The document number is prefixed with the fixed text "exm". docNo is also reused as the
        // generation timestamp on the next line.
        xml.append("<單張單號>exm").append(docNo).append("</單張單號>");
        xml.append("<文件產生日期時間>").append(docNo).append("</文件產生日期時間>");
        xml.append("<用戶資訊><SN>").append(sn).append("</SN></用戶資訊>");
        // The source name is the constant "Google"; only the source code varies with recordId.
        xml.append("<資料來源><來源代碼>").append(recordId).append("</來源代碼><來源名稱>Google</來源名稱></資料來源>");
        
        // 體重
        xml.append("<體重><量測日期時間>").append(docDate).append("</量測日期時間><結果值>").append(weight).append("</結果值><單位>kg</單位><備註></備註></體重>");
        
        // 身高
        xml.append("<身高><量測日期時間>").append(docDate).append("</量測日期時間><結果值>").append(height).append("</結果值><單位>cm</單位><備註></備註></身高>");
        
        // 體脂
        xml.append("<體脂><量測日期時間>").append(docDate).append("</量測日期時間><結果值>").append(bodyFat).append("</結果值><單位>%</單位><備註></備註></體脂>");
        
        // 骨骼肌率
        xml.append("<骨骼肌率><量測日期時間>").append(docDate).append("</量測日期時間><結果值>").append(muscle).append("</結果值><單位>%</單位><備註></備註></骨骼肌率>");
        
        // 內臟脂肪
        xml.append("<內臟脂肪><量測日期時間>").append(docDate).append("</量測日期時間><結果值>").append(visfat).append("</結果值><單位></單位><備註></備註></內臟脂肪>");
        
        // BMI
        xml.append("<BMI><量測日期時間>").append(docDate).append("</量測日期時間><身高>").append(height).append("</身高><體重>").append(weight).append("</體重><結果值>").append(bmi).append("</結果值><單位></單位><備註></備註></BMI>");
        
        // 身體年齡
        xml.append("<身體年齡><量測日期時間>").append(docDate).append("</量測日期時間><結果值>").append(bodyAge).append("</結果值><單位>歲</單位><備註></備註></身體年齡>");
        
        // 基礎代謝
        xml.append("<基礎代謝><量測日期時間>").append(docDate).append("</量測日期時間><結果值>").append(bmr).append("</結果值><單位>kcal</單位><備註></備註></基礎代謝>");
        
        // The element order is fixed, and every reading shares the one cleaned docDate as its
        // measurement time.
        xml.append("</生理量測資料>");

        return xml.toString();
    }

    // symptoms holds the eleven self-reported symptom values in the order of the <自覺症狀> elements
    public static String buildScreeningReportXml(String uid, String docDateStr, String sourceCode, String sourceName,
            String serialNumber, String testType, String resultDate, String quickTestResult,
            String longitude, String latitude, String gpsTime, String[] symptoms, String medicalStatus,
            String bodyTemperature, String bodyTemperatureType, String bodyTemperatureTime, String pulse,
            String bloodOxygen, String bloodOxygenTime, String respiration, String respirationTime,
            String vaccineType, String vaccineBrand, String vaccineDose, String vaccinationDate,
            String nextAppointmentDate, String vaccinationUnit, String vaccinationUnitCode) {
        
        // Same digit-and-dot reduction as in the other builders. Here the result also becomes the
        // document number and the generation time further down.
        String docDate = docDateStr.replaceAll("[^0-9.]", "");

        StringBuilder xml = new StringBuilder();
        xml.append("<篩檢分析報告>");

        xml.append("<快篩結果>");

        // resultDate is written unchanged, unlike docDateStr, so it keeps any separators the
        // caller included.
        xml.append("<試劑種類>").append(testType).append("</試劑種類>");
        xml.append("<檢驗日期>").append(resultDate).append("</檢驗日期>");
        xml.append("<篩檢結果>").append(quickTestResult).append("</篩檢結果>");
        // The institution code and name are constants, so every report names the same institution
        // regardless of the arguments.
        xml.append("<醫療機構代碼>EXM</醫療機構代碼>");
        xml.append("<醫療機構名稱>範例機構</醫療機構名稱>");

        xml.append("</快篩結果>");
        
        
        xml.append("<自覺症狀>");

        // Reads indices 0 through 10, so symptoms must hold at least eleven entries or an
        // ArrayIndexOutOfBoundsException is thrown. Extra entries are ignored, and a null array
        // throws NullPointerException.
        xml.append("<發燒>").append(symptoms[0]).append("</發燒>");
        xml.append("<頭痛>").append(symptoms[1]).append("</頭痛>");
        xml.append("<咳嗽>").append(symptoms[2]).append("</咳嗽>");
        xml.append("<喉嚨痛>").append(symptoms[3]).append("</喉嚨痛>");
        xml.append("<流鼻涕及鼻塞>").append(symptoms[4]).append("</流鼻涕及鼻塞>");
        xml.append("<肌肉痠痛>").append(symptoms[5]).append("</肌肉痠痛>");
        xml.append("<倦怠及全身無力>").append(symptoms[6]).append("</倦怠及全身無力>");
        xml.append("<噁心或嘔吐>").append(symptoms[7]).append("</噁心或嘔吐>");
        xml.append("<腹瀉以及腹痛>").append(symptoms[8]).append("</腹瀉以及腹痛>");
        xml.append("<嗅覺異常或味覺異常>").append(symptoms[9]).append("</嗅覺異常或味覺異常>");
        xml.append("<呼吸急促或呼吸困難>").append(symptoms[10]).append("</呼吸急促或呼吸困難>");
        // The light-signal element is always written empty, both here and in the measurement
        // block.
        xml.append("<燈號></燈號>");
        xml.append("<就醫狀態>").append(medicalStatus).append("</就醫狀態>");

        xml.append("</自覺症狀>");

        xml.append("<生理量測>");

        xml.append("<體溫>").append(bodyTemperature).append("</體溫>");
        xml.append("<體溫類型>").append(bodyTemperatureType).append("</體溫類型>");
        xml.append("<體溫量測時間>").append(bodyTemperatureTime).append("</體溫量測時間>");
        xml.append("<脈搏>").append(pulse).append("</脈搏>");
        xml.append("<血氧>").append(bloodOxygen).append("</血氧>");
        xml.append("<血氧量測時間>").append(bloodOxygenTime).append("</血氧量測時間>");
        xml.append("<呼吸次數>").append(respiration).append("</呼吸次數>");
        xml.append("<呼吸量測時間>").append(respirationTime).append("</呼吸量測時間>");
        xml.append("<燈號></燈號>");

        xml.append("</生理量測>");
        // The document number is "exm" followed by the cleaned date, so two reports built from the
        // same date string get the same number.
        xml.append("<單張單號>exm").append(docDate).append("</單張單號>");
        xml.append("<文件產生日期時間>").append(docDate).append("</文件產生日期時間>");
        xml.append("<資料來源>");
        xml.append("<來源代碼>").append(sourceCode).append("</來源代碼>");
        xml.append("<來源名稱>").append(sourceName).append("</來源名稱>");
        xml.append("</資料來源>");

        xml.append("<個人資訊>");
        // The lifestyle and chronic-history elements are always empty; no argument feeds them.
        xml.append("<生活型態></生活型態>");
        xml.append("<慢性病史></慢性病史>");
        xml.append("</個人資訊>");

        xml.append("<GPS>");
        xml.append("<經度>").append(longitude).append("</經度>");
        xml.append("<緯度>").append(latitude).append("</緯度>");
        xml.append("<時間>").append(gpsTime).append("</時間>");
        xml.append("</GPS>");
        
        // serialNumber goes directly under the report root, not wrapped in a user-info element as
        // in the measurement builders.
        xml.append("<SN>").append(serialNumber).append("</SN>");
        xml.append("<備註></備註>");
      
        xml.append("<疫苗接種紀錄>");

        xml.append("<疫苗種類>").append(vaccineType).append("</疫苗種類>");
        xml.append("<疫苗廠牌>").append(vaccineBrand).append("</疫苗廠牌>");
        xml.append("<劑次>").append(vaccineDose).append("</劑次>");
        xml.append("<接種日期>").append(vaccinationDate).append("</接種日期>");
        xml.append("<下次預約日期>").append(nextAppointmentDate).append("</下次預約日期>");
        xml.append("<接種單位>").append(vaccinationUnit).append("</接種單位>");
        xml.append("<接種單位代碼>").append(vaccinationUnitCode).append("</接種單位代碼>");

        xml.append("</疫苗接種紀錄>");

        xml.append("<UID>").append(uid).append("</UID>");
        // The closing root tag is followed by a single space, which becomes part of the returned
        // string.
        xml.append("</篩檢分析報告> ");
        return xml.toString();
}
    

    /**
     * Uses the same header as buildMeasurementXml: "exm" plus docNo, docNo as the generation time,
     * and "Google" as the source name. Two readings follow it.
     */
    public static String buildTemperatureAndPulseXml(String docNo, String sn, String recordId, String docDateStr,
            String bodyTemperature, String bodyTemperatureType, String pulse) {

        // The cleaned date is shared by both readings below.
        String docDate = docDateStr.replaceAll("[^0-9.]", "");

        StringBuilder xml = new StringBuilder();
        xml.append("<生理量測資料>");
        xml.append("<單張單號>exm").append(docNo).append("</單張單號>");
        xml.append("<文件產生日期時間>").append(docNo).append("</文件產生日期時間>");
        xml.append("<用戶資訊><SN>").append(sn).append("</SN></用戶資訊>");
        xml.append("<資料來源><來源代碼>").append(recordId).append("</來源代碼><來源名稱>Google</來源名稱></資料來源>");

        // 體溫
        xml.append("<體溫><量測日期時間>").append(docDate).append("</量測日期時間>");
        // The temperature unit is fixed to °C, and the temperature type is written into its own
        // type element after the value.
        xml.append("<結果值>").append(bodyTemperature).append("</結果值><單位>°C</單位>");
        xml.append("<類型>").append(bodyTemperatureType).append("</類型><備註></備註></體溫>");

        // 心率
        xml.append("<心率><量測日期時間>").append(docDate).append("</量測日期時間>");
        // The pulse argument is written under the heart-rate element with the fixed unit bpm.
        xml.append("<結果值>").append(pulse).append("</結果值><單位>bpm</單位>");
        xml.append("<備註></備註></心率>");

        xml.append("</生理量測資料>");
        return xml.toString();
    }
}
