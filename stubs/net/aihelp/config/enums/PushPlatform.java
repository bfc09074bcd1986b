// Stand-in for the AIHelp SDK (the served 4.2.6 lacks initialize, login, logout, registerAsyncEventListener): push platforms.
package net.aihelp.config.enums;

public enum PushPlatform { FIREBASE }
