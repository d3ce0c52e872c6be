package com.galvonex.app.phr.fragment.more.auth2;

/**
 * One shareable item of an institution: its id, name and status ("1" shared, "0" not).
 */
class AuthHospitalItem {
    String id;
    String name;
    String status;

    AuthHospitalItem(String id, String name, String status) {
        this.id = id;
        this.name = name;
        this.status = status;
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    String getStatus() {
        return status;
    }
}
