/*
 * Parses a drug license lookup into a single License record copied field by field from the first
 * DrugLicenseInfo entry. getLicense returns that record, or null when the array has no entries.
 * Every value is kept as a string, dates and barcode included.
 */
package app.phr.response;

import eu.amirs.JSON;

import com.galvonex.phr.connection.request.ApiResponse;

public class DrugLicenseResponse extends ApiResponse {
    private License license;

    public DrugLicenseResponse(String jsonData) {
        super(jsonData);
    }

    @Override
    protected void parseData(JSON json) {
        // Only index 0 is read, so any further entries in the array are ignored.
        JSON data = json.key("DrugLicenseInfo");
        if (data.count() > 0) {
            license = new DrugLicenseResponse.License();
            license.licenseNumber = data.index(0).key("LicenseNumber").stringValue();
            license.logoutStatus = data.index(0).key("LogoutStatus").stringValue();
            license.logoutDate = data.index(0).key("LogoutDate").stringValue();
            license.logoutReason = data.index(0).key("LogoutReason").stringValue();
            license.expirationDate = data.index(0).key("ExpirationDate").stringValue();
            license.issuingDate = data.index(0).key("IssuingDate").stringValue();
            license.licenseType = data.index(0).key("LicenseType").stringValue();
            license.oldNumber = data.index(0).key("OldNumber").stringValue();
            license.clearanceDocNo = data.index(0).key("ClearanceDocNo").stringValue();
            license.chineseName = data.index(0).key("ChineseName").stringValue();
            license.englishName = data.index(0).key("EnglishName").stringValue();
            license.indications = data.index(0).key("Indications").stringValue();
            license.dosageForm = data.index(0).key("DosageForm").stringValue();
            // The JSON key "Package" lands in packaging, because package is a reserved word in
            // Java.
            license.packaging = data.index(0).key("Package").stringValue();
            license.category = data.index(0).key("Category").stringValue();
            license.classificationLevel = data.index(0).key("ClassificationLevel").stringValue();
            license.mainIngredient = data.index(0).key("MainIngredient").stringValue();
            license.applicantName = data.index(0).key("ApplicantName").stringValue();
            license.applicantAddress = data.index(0).key("ApplicantAddress").stringValue();
            license.applicantUniformNo = data.index(0).key("ApplicantUniformNo").stringValue();
            license.changeDate = data.index(0).key("ChangeDate").stringValue();
            // The JSON key "Use" is stored as usage.
            license.usage = data.index(0).key("Use").stringValue();
            license.internationalBarcode = data.index(0).key("InternationalBarcode").stringValue();
            license.instructionsOfUseImg = data.index(0).key("InstructionsOfUseImg").stringValue();
            license.outerBoxImg = data.index(0).key("OuterBoxImg").stringValue();
            license.manufacturingPlant = data.index(0).key("ManufacturingPlant").stringValue();
        }

    }

    /**
     * Null when DrugLicenseInfo was empty; callers must check before reading fields.
     */
    public DrugLicenseResponse.License getLicense() {
        return license;
    }

    /**
     * Static nested class with public mutable fields, so it can be built or edited without a
     * response object.
     */
    public static class License {
        public String licenseNumber;
        public String logoutStatus;
        public String logoutDate;
        public String logoutReason;
        public String expirationDate;
        public String issuingDate;
        public String licenseType;
        public String oldNumber;
        public String clearanceDocNo;
        public String chineseName;
        public String englishName;
        public String indications;
        public String dosageForm;
        public String packaging;
        public String category;
        public String classificationLevel;
        public String mainIngredient;
        public String applicantName;
        public String applicantAddress;
        public String applicantUniformNo;
        public String changeDate;
        public String usage;
        public String internationalBarcode;
        public String instructionsOfUseImg;
        public String outerBoxImg;
        public String manufacturingPlant;
    }
}
