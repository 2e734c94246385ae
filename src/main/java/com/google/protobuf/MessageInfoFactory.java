package com.google.protobuf;

/**
 * Answers whether a class is handled and builds its MessageInfo.
 */
public interface MessageInfoFactory {
  boolean isSupported(Class<?> clazz);

  MessageInfo messageInfoFor(Class<?> clazz);
}
