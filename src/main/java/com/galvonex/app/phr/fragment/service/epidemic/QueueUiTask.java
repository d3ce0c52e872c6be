package com.galvonex.app.phr.fragment.service.epidemic;

import app.phr.response.UserProfile;

import com.galvonex.phr.connection.queue.QueueType;

/**
 * Applies a finished queue event to the fragment on the UI thread. Only user query and record
 * query events are handled; a failed record query only stops the refresh and the dialog.
 */
class QueueUiTask implements Runnable {
    final QueueCallback callback;

    QueueUiTask(final QueueCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.callback.event.queueType == QueueType.EPIDEMIC_USER_QUERY) {
            if (this.callback.event.success) {
                // A successful user query must carry a UserProfile, or this cast throws.
                UserProfile userProfile = (UserProfile) this.callback.event.data;

                this.callback.fragment.userId = userProfile.getUserId();
                this.callback.fragment.userUuid = userProfile.getUuid();
                this.callback.fragment.userName = userProfile.getName();
                this.callback.fragment.userBirthday = userProfile.getBirthday();
                this.callback.fragment.userPhone = userProfile.getPhone();

                this.callback.fragment.serviceTitle.setText(EpidemicHealthFragment2.maskName(this.callback.fragment.userName));
                // The status line shows userId masked with the phone rule.
                this.callback.fragment.serviceStatus.setText(EpidemicHealthFragment2.maskPhone(this.callback.fragment.userId));
            }
        } else if (this.callback.event.queueType == QueueType.ACCESS_PHR_DATA_QUANTITY_BY_DATE) {
            if (this.callback.event.success) {
                // Only a successful record request triggers the reload, so a failed one does not
                // reach onLoadFinished.
                this.callback.fragment.restartRecordLoader();
            } else {
                this.callback.fragment.stopRefreshing();
                this.callback.fragment.hideProgressDialog();
            }
        }
    }
}
