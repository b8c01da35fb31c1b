/*
 * Holds the signed-in user's identity: name, mobile number, employee number, a type string, and
 * district, designation, charge and team values with their codes. Each constructor sets every
 * field and puts "" in any field the caller does not pass, so those getters give "" rather than
 * null. The type string alone decides isRevenue, isPatwari and isCitizen. mobile, empNo and type
 * are fixed once built, while the other fields can be replaced through setters. getBhuCode,
 * getHalkaNo, getRiCircleCode, getTehsil and getTehsilId return the empNo, charge, chargeId, team
 * and teamId fields under other names.
 */
package com.ixvivex.sderf.core;

public class Login {
    private String name;
    private final String mobile;
    private final String empNo;
    private final String type;
    private String district;
    private String districtCode;
    private String designation;
    private String designationId;
    private String charge;
    private String chargeId;
    private String team;
    private String teamId;

    //Patwari
    public Login(String name, String mobile, String empNo, String charge, String chargeId, String district, String districtCode, String team, String teamId) {
        this.name = name;
        this.mobile = mobile;
        this.empNo = empNo;
        // Type is fixed to "PATWARI" here, so isPatwari is true for every object built by this
        // constructor.
        this.type = "PATWARI";
        // Designation is never passed to this constructor, so it starts blank and can only be
        // filled in later through the setters.
        this.designation = "";
        this.designationId = "";
        this.charge = charge;
        this.chargeId = chargeId;
        this.district = district;
        this.districtCode = districtCode;
        this.team = team;
        this.teamId = teamId;
    }

    /**
     * The caller chooses the type, so passing "7" makes isRevenue true. The employee number and
     * every designation, charge and team field are left as "".
     */
    public Login(String name, String mobile, String type, String district, String districtCode) {
        this.name = name;
        this.mobile = mobile;
        this.empNo = "";
        this.type = type;
        this.district = district;
        this.districtCode = districtCode;
        this.designation = "";
        this.designationId = "";
        this.charge = "";
        this.chargeId = "";
        this.team = "";
        this.teamId = "";
    }

    //Citizen
    public Login(String name, String mobile) {
        this.name = name;
        this.mobile = mobile;
        this.empNo = "";
        this.type = "CITIZEN";
        this.district = "";
        this.districtCode = "";
        this.designation = "";
        this.designationId = "";
        this.charge = "";
        this.chargeId = "";
        this.team = "";
        this.teamId = "";
    }

    /**
     * Takes every field as given, including type, so the result may match one of the three type
     * checks or none of them.
     */
    public Login(String name, String mobile, String empNo, String type, String district, String districtCode, String designation, String designationId, String charge, String chargeId, String team, String teamId) {
        this.name = name;
        this.mobile = mobile;
        this.empNo = empNo;
        this.type = type;
        this.district = district;
        this.districtCode = districtCode;
        this.designation = designation;
        this.designationId = designationId;
        this.charge = charge;
        this.chargeId = chargeId;
        this.team = team;
        this.teamId = teamId;
    }

    /**
     * Returns the same field as getEmpNo, so the two getters always agree.
     */
    public String getBhuCode() {
        return empNo;
    }

    /**
     * Reads the charge field, so setCharge also changes what this returns. getRiCircleCode,
     * getTehsil and getTehsilId mirror chargeId, team and teamId in the same way.
     */
    public String getHalkaNo() {
        return charge;
    }

    public String getRiCircleCode() {
        return chargeId;
    }

    public String getTehsil() {
        return team;
    }

    public String getTehsilId() {
        return teamId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmpNo() {
        return empNo;
    }

    public String getType() {
        return type;
    }

    public String getDistrict() {
        return district;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public String getDesignation() {
        return designation;
    }

    public String getDesignationId() {
        return designationId;
    }

    public String getCharge() {
        return charge;
    }

    public String getChargeId() {
        return chargeId;
    }

    public String getTeam() {
        return team;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setDesignationId(String designationId) {
        this.designationId = designationId;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public void setChargeId(String chargeId) {
        this.chargeId = chargeId;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    /**
     * Compares type with the literal "7". Each check tests a different literal, so at most one of
     * the three can be true. A null type, which the two constructors that take a type allow, makes
     * these checks throw NullPointerException.
     */
    public boolean isRevenue() {
        return type.equals("7");
    }

    public boolean isPatwari() {
        return type.equals("PATWARI");
    }

    public boolean isCitizen() {
        return type.equals("CITIZEN");
    }
}
