// Stand-in for the AIHelp SDK (the served 4.2.6 lacks initialize, login, logout, registerAsyncEventListener): event types.
package net.aihelp.event;

public enum EventType { INITIALIZATION }
