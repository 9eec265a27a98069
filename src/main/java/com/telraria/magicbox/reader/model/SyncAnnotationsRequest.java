package com.telraria.magicbox.reader.model;

/**
 * Annotation push (WS 24). Declared by its users only; the push itself posts the pending
 * annotations as a raw JSON array (ReaderWorkerTimer); the request carries the book id only.
 */
public class SyncAnnotationsRequest {
    /** The book whose annotations are pushed (query parameter content_id). */
    public String content_id;
}
