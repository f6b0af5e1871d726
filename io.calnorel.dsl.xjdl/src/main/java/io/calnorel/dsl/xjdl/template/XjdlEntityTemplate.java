package io.calnorel.dsl.xjdl.template;

/**
 * Implemented by the classes that an Xjdl document lists as JVM transformers.
 */
@SuppressWarnings("all")
public interface XjdlEntityTemplate {
}
