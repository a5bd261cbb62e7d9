// Stand-in for the Google Mobile Ads SDK class RequestConfiguration: its builder keeps the test device ids it is given.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {

    private RequestConfiguration() {
    }

    public static class Builder {

        private final List<String> testDeviceIds = new ArrayList<String>();

        /**
         * The ids are stored but never read, and this builder has no build(), unlike the SDK's.
         */
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds.clear();
            if (testDeviceIds != null) {
                this.testDeviceIds.addAll(testDeviceIds);
            }
            return this;
        }
    }
}
