/*
 * STAND-IN for the consent service's request parameters.
 */
package consent;

public class ConsentRequest {
    private final ConsentDebugConfig debugConfig;

    private ConsentRequest(ConsentDebugConfig debugConfig) {
        this.debugConfig = debugConfig;
    }

    ConsentDebugConfig getDebugConfig() {
        return debugConfig;
    }

    public static class Builder {
        private ConsentDebugConfig debugConfig;

        public Builder show(ConsentDebugConfig debugConfig) {
            this.debugConfig = debugConfig;
            return this;
        }

        public ConsentRequest getRequestParameters() {
            return new ConsentRequest(debugConfig);
        }
    }
}
