/*
 * Declares no fields of its own, so only the shared status, message and responsetime keys are
 * read.
 */
package com.sybevex.usersinglebike.network.response;

public class RepAirsResponse extends Response {
}
