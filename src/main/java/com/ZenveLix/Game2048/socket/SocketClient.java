package com.ZenveLix.Game2048.socket;

/**
 * Client of the app's socket connection, kept in AppContext.dataModel.
 */
public class SocketClient {
}
