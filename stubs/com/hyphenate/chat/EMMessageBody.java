/*
 * Stand-in for the Hyphenate chat SDK's EMMessageBody (com.hyphenate.chat), which can't be had
 * here: the content of a message of the in-process chat server.
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
