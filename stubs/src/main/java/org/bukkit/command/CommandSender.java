// Stand-in of the server API for this project: whoever runs a command and reads its replies.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);
}
