package com.ZenveLix.Game2048.socket;

/**
 * Type of AppContext.dataModel. Nothing creates or reads it yet.
 */
public class SocketClient {
}
