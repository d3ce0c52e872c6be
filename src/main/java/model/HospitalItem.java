/*
 * Has no setters: the constructor stores an institution's row id, institution id, name, state and
 * authorized count, and the getters hand back the stored strings.
 */
package model;

/**
 * One authorized institution row. getAuthStatus gives the count of authorized items, "0" when
 * none are.
 */
public class HospitalItem {
    private int id;
    private String hospitalId;
    private String hospitalName;
    private String state;
    private String authCount;

    public HospitalItem(int id, String hospitalId, String hospitalName, String state, String authCount) {
        this.id = id;
        this.hospitalId = hospitalId;
        this.hospitalName = hospitalName;
        this.state = state;
        this.authCount = authCount;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    /**
     * Returns authCount unchanged, so the "0" for none comes from the string the caller passed in.
     */
    public String getAuthStatus() {
        return authCount;
    }
}
