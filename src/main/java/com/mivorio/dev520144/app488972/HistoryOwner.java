package com.mivorio.dev520144.app488972;

/**
 * Marks the owner a Record is made for. Record keeps its owner and asks nothing of it, so the
 * interface declares no method.
 */
public interface HistoryOwner {
}
