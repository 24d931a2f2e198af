/*
 * Holds an empty class that RequestManager creates alongside its builder.
 */
package com.bridetra.unrayo.request;

public final class RequestExtras {

}
