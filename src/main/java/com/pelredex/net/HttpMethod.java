/*
 * Names the two request kinds, GET and POST, passed to NetConnection.
 */
package com.pelredex.net;

/**
 * 为请求类型，GET和POST
 * 
 */
public enum HttpMethod {
	GET, POST
}
