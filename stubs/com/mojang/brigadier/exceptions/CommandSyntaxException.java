// Stand-in for Brigadier's CommandSyntaxException: a command failed; the dispatcher reports its message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
	public CommandSyntaxException(String message) {
		super(message);
	}
}
