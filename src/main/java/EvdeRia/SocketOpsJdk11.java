package EvdeRia;

/**
 * Socket and file operations on JDK 1.1: the same calls as on JDK 1.2.
 */
public class SocketOpsJdk11 extends SocketOpsJdk12 {
}
