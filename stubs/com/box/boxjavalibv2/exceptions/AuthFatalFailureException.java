// Stand-in for the Box SDK exception (not the real library): the client is not authenticated. The stand-in never throws it.
package com.box.boxjavalibv2.exceptions;

public class AuthFatalFailureException extends Exception {
}
