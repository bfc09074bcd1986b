// Stand-in for the AIHelp SDK (the served 4.2.6 lacks initialize, login, logout, registerAsyncEventListener): login settings.
package net.aihelp.config;

public final class LoginConfig {
    private final String userId;
    private final UserConfig userConfig;

    private LoginConfig(String userId, UserConfig userConfig) {
        this.userId = userId;
        this.userConfig = userConfig;
    }

    @Override
    public String toString() {
        return "LoginConfig{userId=" + userId + ", " + userConfig + "}";
    }

    public static class Builder {
        private String userId;
        private UserConfig userConfig;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserConfig(UserConfig userConfig) {
            this.userConfig = userConfig;
            return this;
        }

        public LoginConfig build() {
            return new LoginConfig(userId, userConfig);
        }
    }
}
