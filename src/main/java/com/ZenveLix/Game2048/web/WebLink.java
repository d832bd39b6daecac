package com.ZenveLix.Game2048.web;

/**
 * Gson model of one entry of the cached weblinks.enc file (RemoteConfigLoader.loadWebLinks).
 * Nothing reads its members yet.
 */
public class WebLink {
}
