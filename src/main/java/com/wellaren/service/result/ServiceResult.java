/*
 * Plain mutable holder; success decides whether data or message is the meaningful field.
 */
package com.wellaren.service.result;

/** A forum call's answer: its data on success, else the forum's message. */
public final class ServiceResult<T> {
    public boolean success;
    public T data;
    public String message;
}
