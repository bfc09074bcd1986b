// Stand-in for the AIHelp SDK (the served 4.2.6 lacks initialize, login, logout, registerAsyncEventListener): user settings.
package net.aihelp.config;

public final class UserConfig {
    private final String userName;
    private final String serverId;
    private final String customData;

    private UserConfig(Builder b) {
        userName = b.userName;
        serverId = b.serverId;
        customData = b.customData;
    }

    @Override
    public String toString() {
        return "UserConfig{userName=" + userName + ", serverId=" + serverId + ", customData=" + customData + "}";
    }

    public static class Builder {
        private String userName;
        private String serverId;
        private String customData;

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
