// Stand-in for the AIHelp SDK (the served 4.2.6 lacks initialize, login, logout, registerAsyncEventListener): what the support screen opens with.
package net.aihelp.config;

public final class ApiConfig {
    private final String entranceId;
    private final String welcomeMessage;

    private ApiConfig(String entranceId, String welcomeMessage) {
        this.entranceId = entranceId;
        this.welcomeMessage = welcomeMessage;
    }

    @Override
    public String toString() {
        return "ApiConfig{entranceId=" + entranceId + ", welcomeMessage=" + welcomeMessage + "}";
    }

    public static class Builder {
        private String entranceId;
        private String welcomeMessage;

        public Builder setEntranceId(String entranceId) {
            this.entranceId = entranceId;
            return this;
        }

        public Builder setWelcomeMessage(String welcomeMessage) {
            this.welcomeMessage = welcomeMessage;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(entranceId, welcomeMessage);
        }
    }
}
