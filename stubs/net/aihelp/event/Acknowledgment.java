// Stand-in for the AIHelp SDK (the served 4.2.6 lacks initialize, login, logout, registerAsyncEventListener): the acknowledgment passed with an event.
package net.aihelp.event;

public class Acknowledgment {
}
