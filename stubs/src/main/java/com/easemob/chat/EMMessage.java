/*
 * Stand-in for the Easemob chat SDK's message (the real SDK is native and is not served).
 */
package com.easemob.chat;

/**
 * Empty, unlike the SDK's message, which has a body, type and sender.
 */
public class EMMessage {
}
