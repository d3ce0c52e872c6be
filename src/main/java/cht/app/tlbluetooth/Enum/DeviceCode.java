package cht.app.tlbluetooth.Enum;

/**
 * The meter families BleScanner can look for; each picks the scan filter and the name rule.
 */
public enum DeviceCode {
    acebio_code,
    roche_code,
    omron_code,
    northVision_code,
    aulisa_code,
    iWeeCareTempPal_code,
    WenXinWristband_code,
    fora_code,
    xenon_code,
    BC1_code,
    BCX_code,
    XSensDot_code,
    amor_Watch_code,
    amor_SpO2_code,
    InfoThink_code,
    ASUSVivoWatch_code,
    amor_SpO2_8D52_code,
    amor_ECG_8Z3CA_code
}
