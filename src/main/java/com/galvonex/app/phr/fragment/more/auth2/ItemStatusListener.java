/*
 * Receives per-item toggles from AuthHospitalItemAdapter and applies them to the owning fragment's
 * items and pending-change map.
 */
package com.galvonex.app.phr.fragment.more.auth2;

class ItemStatusListener implements AuthHospitalItemAdapter.OnItemStatusChangedListener {
    final AuthHospitalItemFragment authHospitalItemFragment;

    ItemStatusListener(AuthHospitalItemFragment authHospitalItemFragment) {
        this.authHospitalItemFragment = authHospitalItemFragment;
    }

    @Override
    public void onStatusChanged(String id, String name, boolean isOn) {
        // Only the first item with this id is updated; the switch already shows the new state, so
        // no refresh is needed.
        for (int i = 0; i < this.authHospitalItemFragment.items.size(); i++) {
            if (((AuthHospitalItem) this.authHospitalItemFragment.items.get(i)).getId().equals(id)) {
                ((AuthHospitalItem) this.authHospitalItemFragment.items.get(i)).status = (isOn) ? "1" : "0";
                break;
            }
        }
        // A second change of the same id means it went back to its original state, so the entry is
        // dropped. For example, id "3" switched on gives {3=true}, and switched off again leaves
        // nothing.
        if (this.authHospitalItemFragment.changedStatuses.containsKey(id)) {
            this.authHospitalItemFragment.changedStatuses.remove(id);
        } else {
            this.authHospitalItemFragment.changedStatuses.put(id, isOn);
        }
    }
}
