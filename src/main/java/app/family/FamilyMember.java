package app.family;

/**
 * One row of the family list: the nickname, the data type ("Main" or "Family"), the family state
 * ("0", "1" or "") and the family id.
 */
public class FamilyMember {
    private String name;
    private String dataType;
    private String state;
    private String familyId;

    public FamilyMember(String name, String dataType, String state, String familyId) {
        this.name = name;
        this.dataType = dataType;
        this.state = state;
        this.familyId = familyId;
    }

    public String getName() {
        return name;
    }

    public String getDataType() {
        return dataType;
    }

    public String getState() {
        return state;
    }

    public String getFamilyId() {
        return familyId;
    }
}
