// Stand-in for the ad library's request, which no registry here serves: it holds the test device
// ids that the pages add, and nothing asks an ad service for it.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

    private final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {

        private final List<String> testDevices = new ArrayList<>();

        // Adds a test device id.
        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        // Builds the request.
        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
