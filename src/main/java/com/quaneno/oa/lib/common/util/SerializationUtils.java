/*
 * Makes an independent copy of an object graph by writing it into an in-memory byte array with
 * Java serialization and reading it straight back. References shared inside the graph stay shared
 * in the copy. A failure at either step comes back as an IllegalArgumentException.
 */
package com.quaneno.oa.lib.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies through Java serialization: the object and everything it holds must be
 * Serializable.
 */
public final class SerializationUtils {

    private SerializationUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T source) {
        if (source == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(source);
            }
            // The bytes are read only after the output stream has been closed, so everything it
            // buffered is already in the array.
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            // A NotSerializableException is an IOException, so a non-serializable member anywhere
            // in the graph ends up here, with the thrown exception kept as the cause.
            throw new IllegalArgumentException("not serializable: " + source.getClass().getName(), e);
        }
    }
}
