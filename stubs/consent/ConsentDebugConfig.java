/*
 * STAND-IN for the consent service's debug settings.
 */
package consent;

import android.content.Context;

public class ConsentDebugConfig {
    private final int debugGeography;

    private ConsentDebugConfig(int debugGeography) {
        this.debugGeography = debugGeography;
    }

    int getDebugGeography() {
        return debugGeography;
    }

    public static class Builder {
        private int debugGeography;

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        /** Every device counts as a test device here. */
        public Builder setTestDeviceId(String testDeviceId) {
            return this;
        }

        public ConsentDebugConfig build() {
            return new ConsentDebugConfig(debugGeography);
        }
    }
}
