/*
 * Names each server environment and stores its soap and engage hosts as full https URLs.
 */
package com.weldaza.fma.server.utils;

/**
 * 
 * Enum of the server end points.
 * 
 */
public enum Endpoint {
	DEVELOPMENT("api.soap-service.example", "api.engage-service.example"),
	DISASTER_RECOVERY("api.soap-service.example", "api.engage-service.example"),
	PRODUCTION("api.soap-service.example", "api.engage-service.example"),
	STAGING("api.soap-service.example", "api.engage-service.example"),
	MOCK("api.soap-service.example", "api.engage-service.example");

	private final String PROTOCOL = "https://";
	public String soap;
	public String engage;

	private Endpoint(String soap, String engage) {
		this.soap = PROTOCOL + soap;
		this.engage = PROTOCOL + engage;
	}
}
