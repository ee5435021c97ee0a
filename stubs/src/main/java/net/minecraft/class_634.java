// Stand-in for Minecraft's ClientPlayNetworkHandler (net.minecraft.client.network.ClientPlayNetworkHandler, intermediary class_634).
package net.minecraft;

public class class_634 {
    /** The server side of the connection. */
    public final class_3244 server;

    public class_634(class_3244 server) { this.server = server; }

    /** sendChatCommand: the command runs on the server as this connection's player. */
    public void method_45730(String command) { server.runCommand(command); }
}
