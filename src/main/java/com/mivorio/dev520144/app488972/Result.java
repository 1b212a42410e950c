/*
 * An immutable holder of one URL; empty() always returns the same shared instance, whose URL is
 * the empty string.
 */
package com.mivorio.dev520144.app488972;

/**
 * The outcome of a result check: the URL an item is published at. The empty result has none.
 */
public final class Result {

	private static final Result EMPTY = new Result("");

	private final String publishedUrl;

	Result(String publishedUrl) {
		this.publishedUrl = publishedUrl;
	}

	public static Result empty() {
		return EMPTY;
	}

	public final String getPublishedUrl() {
		return publishedUrl;
	}
}
