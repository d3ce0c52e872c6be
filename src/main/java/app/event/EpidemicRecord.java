/*
 * Pairs a boolean flag with a DrugLicenseResponse.License record, which the constructor stores in
 * the public info field.
 */
package app.event;

import app.phr.response.DrugLicenseResponse;

public class EpidemicRecord {

    public boolean flag;
    public DrugLicenseResponse.License info;

    public EpidemicRecord(boolean flag, DrugLicenseResponse.License record) {
        this.flag = flag;
        this.info = record;
    }
}
