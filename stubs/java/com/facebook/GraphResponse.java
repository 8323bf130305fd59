package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph API response.
 */
public class GraphResponse {
}
