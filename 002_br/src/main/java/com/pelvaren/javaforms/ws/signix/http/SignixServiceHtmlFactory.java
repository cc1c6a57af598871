package com.pelvaren.javaforms.ws.signix.http;

/**
 * Builds the requests that SignixService sends to Signix; they come with SignixService's calls.
 */
public class SignixServiceHtmlFactory {
}
