package com.ZenveLix.Game2048.web;

/**
 * Gson model of one entry of the cached weblinks.enc file (RemoteConfigLoader.loadWebLinks).
 */
public class WebLink {
}
