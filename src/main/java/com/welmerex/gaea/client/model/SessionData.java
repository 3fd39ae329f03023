package com.welmerex.gaea.client.model;

/** Data the gateway hands the client for the current session; AppConfig2 holds the current one. */
public class SessionData {
}
