package EvdeRia;

/**
 * Socket and file operations on JDK 1.2: the same calls as on JDK 1.4.
 */
public class SocketOpsJdk12 extends SocketOpsJdk14 {
}
