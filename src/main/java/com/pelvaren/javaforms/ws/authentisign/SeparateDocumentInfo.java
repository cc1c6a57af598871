/*
 * Empty class that declares no fields or methods of its own.
 */
package com.pelvaren.javaforms.ws.authentisign;

public class SeparateDocumentInfo {
}
